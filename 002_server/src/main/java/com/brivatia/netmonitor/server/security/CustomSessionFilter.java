/*
 * Turns away requests from sessions that should end and passes the rest along the chain. An
 * authenticated principal named anonymousUser, or any authenticated request while the cached
 * Firebird health check reports the database down, gets its security context cleared, its session
 * invalidated and a 401. Unauthenticated requests pass on, leaving access decisions to Spring
 * Security. The health check opens a connection through DbConnection about once per ten seconds
 * and shares its result between request threads through a volatile field.
 */
package com.brivatia.netmonitor.server.security;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.db.DbConnection;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Класс <code>CustomSessionFilter</code> проверяет аутентификацию запроса
 * и доступность БД. Для анонимного пользователя или недоступной БД
 * сессия завершается и возвращается 401.
 */
@Component("loggingFilter")
public class CustomSessionFilter implements Filter {
	private static Logger log = LogManager.getLogger(
			CustomSessionFilter.class.getName());

	/**
	 * Starts true, so requests are let through until a probe says otherwise.
	 */
	private volatile boolean isDbAlive = true;
	private static final long CHECK_INTERVAL_MS = 10_000; // 10 секунд
	/**
	 * Start time of the last probe in epoch milliseconds; zero makes the first call probe at once.
	 */
	private final AtomicLong lastChecked = new AtomicLong(0);
	// Замок для ограничения доступа одного потока при проверке FB
	private final ReentrantLock checkLock = new ReentrantLock();

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest servletRequest,
						 ServletResponse servletResponse,
						 FilterChain filterChain)
			throws IOException, ServletException {
		try {
			HttpServletResponse response = (HttpServletResponse) servletResponse;
			// Set first so that every outcome, including the 401 replies, carries the header.
			response.setHeader("X-Content-Type-Options", "nosniff");
			Authentication authentication = SecurityContextHolder.getContext()
					.getAuthentication();

			// A missing authentication is only logged here; Spring Security's own authorization
			// decides whether the request continues.
			if (authentication == null || !authentication.isAuthenticated()) {
				log.info("user is not authenticated");
			} else {
				String username = (String) authentication.getPrincipal();
				// The principal is cast to String, and a non-String principal throws into the 500
				// branch below.
				if ("anonymousUser".equals(username)) {
					log.info("user is anonymousUser");

					SecurityContextHolder.clearContext();
					HttpServletRequest req = (HttpServletRequest) servletRequest;

					// getSession(false) avoids creating a session only to invalidate it.
					if (req.getSession(false) != null) {
						req.getSession().invalidate();
					}

					response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "user is anonymousUser");
					return;
				}

				if (!checkDatabaseCached()) {
					log.error("Firebird DB is down! Invalidating session and forcing relogin.");

					SecurityContextHolder.clearContext();
					HttpServletRequest req = (HttpServletRequest) servletRequest;
					if (req.getSession(false) != null) {
						req.getSession().invalidate();
					}

					response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Database connection lost");
					return;
				}
			}
		} catch (Exception exc) {
			// Any exception from the checks above ends the request with a 500, and the chain is
			// not called.
			log.error("Filter error", exc);
			((HttpServletResponse) servletResponse).setHeader(
					"X-Content-Type-Options",
					"nosniff"
			);
			((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		filterChain.doFilter(servletRequest, servletResponse);
	}

	@Override
	public void destroy() {
	}

	/**
	 * Returns the last known database state and probes again only after CHECK_INTERVAL_MS has
	 * passed. Example: after a probe at t=0, calls at 5,000 or 10,000 ms return the cached value,
	 * and the first call after 10,000 ms probes.
	 */
	private boolean checkDatabaseCached() {
		long now = System.currentTimeMillis();
		long last = lastChecked.get();

		if (now - last > CHECK_INTERVAL_MS) {
			// Threads that lose tryLock return at once instead of waiting behind a probe that can
			// take up to the isValid timeout.
			if (!checkLock.tryLock()) {  // Пропускаем, если другой поток уже проверяет
				return isDbAlive;
			}

			// Stamped before the probe, so threads that arrive during a slow probe see a fresh
			// time.
			lastChecked.set(now);
			Connection conn = null;
			try {
				// Uses the current user's credentials and pool, so any SQLException for this user,
				// not only an unreachable server, marks the database down.
				conn = DbConnection.getConnection();

				if (conn != null) {
					isDbAlive = conn.isValid(2);
				} else {
					isDbAlive = false;
				}
			} catch (SQLException e) {
				log.error("Firebird health check failed: " + e.getMessage());
				isDbAlive = false;
			} finally {
				// Закрытие в finally
				if (conn != null) {
					try {
						QueryManager.closeConnection(conn);
					} catch (Exception e) {
						log.error("Failed to close check connection", e);
					}
				}

				// Reached only after a successful tryLock, so every unlock matches a lock that is
				// held.
				checkLock.unlock();
			}

		}

		return isDbAlive;
	}
}
