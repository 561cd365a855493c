/*
 * Checks the scheduled connection cleanup. The running web application must register
 * DaemonComponent.closeConnection as a five-minute cron task. A call must close pooled connections
 * older than five minutes and keep the one just returned. The second test ages pool entries by
 * rewriting their "updated" client info, whose time the cleanup compares with the present.
 */
package com.brivatia.netmonitor.server.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.support.WebApplicationContextUtils;

class DaemonComponentTest {

	@Test
	void theWebAppRunsItEveryFiveMinutes() {
		ScheduledTaskHolder scheduler = WebApplicationContextUtils
				.getRequiredWebApplicationContext(WebApp.CONTEXT.getServletContext())
				.getBean(ScheduledTaskHolder.class);
		// Spring cron expressions have six fields with seconds first, so this fires at second 0 of
		// every fifth minute.
		assertTrue(scheduler.getScheduledTasks().stream()
				.map(task -> task.getTask())
				.anyMatch(task -> task instanceof CronTask cron
						&& cron.getExpression().equals("0 */5 * * * *")
						&& cron.toString().contains("DaemonComponent.closeConnection")));
	}

	@Test
	void closesPoolConnectionsIdleForOverFiveMinutesAndKeepsRecentOnes() throws Exception {
		String username = DbConnection.ROOT_USERNAME;
		Connection used = DbConnection.getConnection(username, Db.PASSWORD, DbRole.ADMIN);
		// The copy is taken while the first connection is handed out, so it lists only pool
		// connections that were never given to a caller.
		List<Connection> neverHandedOut = List.copyOf(DbConnection.mapConnections.get(username));
		try {
			// As if the pool had opened them six minutes ago
			for (Connection connection : neverHandedOut) {
				String opened = connection.getClientInfo("updated");
				// Moves each timestamp six minutes back, past the five-minute limit.
				connection.setClientInfo("updated", LocalDateTime.parse(opened).minusMinutes(6).toString());
			}
			// Authenticates as the pool's user before the connection goes back into the pool.
			SecurityContextHolder.getContext().setAuthentication(
					UsernamePasswordAuthenticationToken.authenticated(username, Db.PASSWORD, List.of()));
			// Returning the connection keeps it recent, so the cleanup below must leave it open.
			DbConnection.putConnection(used);

			new DaemonComponent().closeConnection();
			for (Connection connection : neverHandedOut) {
				assertTrue(connection.isClosed());
			}
			assertFalse(used.isClosed());
			// After the cleanup the pool still hands out a working connection.
			try (Connection later = DbConnection.getConnection(username, Db.PASSWORD, DbRole.ADMIN)) {
				assertTrue(later.createStatement().executeQuery("SELECT 1 FROM RDB$DATABASE").next());
			}
		} finally {
			SecurityContextHolder.clearContext();
			// Drops this user's pool so later tests start from a fresh one.
			DbConnection.mapConnections.remove(username);
			used.close();
		}
	}
}
