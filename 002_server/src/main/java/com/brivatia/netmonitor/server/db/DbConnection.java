/*
 * Supplies Firebird JDBC connections and Spring JdbcTemplates to the server. The database name and
 * an optional fixed account are read once, when the class loads. They come from
 * WEB-INF/jdbc.properties under jetty.base when that file exists, and from the classpath
 * application.properties otherwise. When both a username and a password are configured, one shared
 * JdbcTemplate runs as that account with the ADMIN role; otherwise the logged-in user's
 * credentials and role are used. Raw connections come from per-username queues: getConnection
 * takes from them, putConnection returns to them, and DaemonComponent closes idle ones by their
 * "updated" timestamp.
 */
package com.brivatia.netmonitor.server.db;

import com.brivatia.netmonitor.server.auth.AppAuthenticationProvider;
import com.brivatia.netmonitor.shared.auth.Role;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.firebirdsql.ds.FBSimpleDataSource;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class DbConnection {
	private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager
			.getLogger(DbConnection.class.getName());
	/**
	 * Keyed by the unquoted user name, and each queue holds at most 10 connections. The field is
	 * package-private so that DaemonComponent can scan it.
	 */
	static Map<String, BlockingQueue<Connection>> mapConnections =
			new ConcurrentHashMap<>();
	/**
	 * Password that opened each user's pool; later callers must present the same password to get a
	 * pooled connection.
	 */
	private static final Map<String, String> poolPasswords = new ConcurrentHashMap<>();
	public static final String ROOT_USERNAME = "SYSDBA";

	private static final String DRIVER_NAME = "org.firebirdsql.jdbc.FBDriver";
	private static final String ENCODING = "WIN1251";
	/**
	 * Resolved against the jetty.base system property, or against the working directory when that
	 * property is unset.
	 */
	private static final Path PROPERTIES_FILE = Paths.get(
			System.getProperty("jetty.base", "./"), "webapps", "WEB-INF",
			"jdbc.properties"
	);
	private static final String PROPERTIES_RESOURCE = "/application.properties";
	private static final String DATABASE_NAME;
	private static final String DATABASE_USERNAME;
	private static final String DATABASE_PASSWORD;
	private static final String CONNECTION_URL;

	static {
		try {
			Class.forName(DRIVER_NAME);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Properties properties = new Properties();

		// The external file, when present, replaces the bundled resource entirely; the two are
		// never merged.
		if (Files.isRegularFile(PROPERTIES_FILE)) {
			try (InputStream is = Files.newInputStream(PROPERTIES_FILE)) {
				properties.load(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try (InputStream is = DbConnection.class.getResourceAsStream(
					PROPERTIES_RESOURCE)) {
				properties.load(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A missing key leaves its constant null, and a null db.name also leaves CONNECTION_URL
		// null.
		DATABASE_NAME = properties.getProperty("db.name");
		DATABASE_USERNAME = properties.getProperty("db.username");
		DATABASE_PASSWORD = properties.getProperty("db.password");

		// Формируем URL для FDB драйвера
		CONNECTION_URL = DATABASE_NAME == null ? null : "jdbc:firebirdsql:"
				+ DATABASE_NAME;
	}


	private static boolean isOk = true;

	/**
	 * Returns the lazily built shared template when a fixed account is configured. Otherwise it
	 * builds a new template on each call, bound to the current user's data source.
	 */
	@NotNull
	public static JdbcTemplate getJdbcTemplate() {
		// without a fixed account each call connects as the logged-in user
		return DATABASE_USERNAME != null && DATABASE_PASSWORD != null ? JdbcTemplateHolder.INSTANCE
				: new JdbcTemplate(getDataSource());
	}

	/**
	 * Builds an unpooled Firebird data source. Returns null when no fixed account is configured
	 * and the security context holds no authenticated user. The principal and credentials are cast
	 * to String, so they must be the plain user name and password.
	 */
	private static DataSource getDataSource() {
		String username = null;
		String password = null;
		DbRole role = null;
		if (DATABASE_USERNAME != null && DATABASE_PASSWORD != null) {
			username = DATABASE_USERNAME;
			password = DATABASE_PASSWORD;
			role = DbRole.ADMIN;
		} else {
			Authentication authentication = SecurityContextHolder.getContext()
					.getAuthentication();
			if (authentication == null || !authentication.isAuthenticated()) {
				return null;
			}

			username = (String) authentication.getPrincipal();
			password = (String) authentication.getCredentials();
			role = getDbRole(AppAuthenticationProvider.getRole(authentication
					.getAuthorities()));
		}

		FBSimpleDataSource dataSource = new FBSimpleDataSource();
		dataSource.setDatabaseName(DATABASE_NAME);
		dataSource.setEncoding(ENCODING);
		// A role that getDbRole does not map arrives here as null, so no role name is set.
		dataSource.setRoleName(role == null ? null : role.getRoleName());

		// Имя пользователя заключается в кавычки
		dataSource.setUserName("\"" + username + "\"");
		dataSource.setPassword(password);

		return dataSource;
	}

	/**
	 * Returns a connection for the given user and creates that user's pool on first use; role must
	 * not be null.
	 */
	public static Connection getConnection(
			String username,
			String password,
			DbRole role
	) throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("encoding", ENCODING);
		properties.setProperty("roleName", role.getRoleName());

		// Имя пользователя заключается в кавычки
		String quotedUsername = "\"" + username + "\"";
		properties.setProperty("user", quotedUsername); // Именно "user", не "username"!
		properties.setProperty("password", password);
		// ISO-8601 text from LocalDateTime.toString, which DaemonComponent parses back. It is also
		// sent to the driver as a connection property.
		properties.setProperty("updated", LocalDateTime.now().toString());

		BlockingQueue<Connection> pool;
		try {
			// The pool is created once per user. If opening any of its connections fails, the
			// exception leaves no mapping behind, so the next call tries again.
			pool = mapConnections.computeIfAbsent(username, k -> {
				BlockingQueue<Connection>
						connections = new ArrayBlockingQueue<>(10);
				try {
					// Three connections are opened up front; the queue can grow to ten as
					// connections come back through putConnection.
					for (int i = 0; i < 3; i++) {
						Connection connection = DriverManager.getConnection(
								CONNECTION_URL, properties);
						connection.setClientInfo("updated", properties.getProperty("updated"));
						connections.add(connection);
					}
					poolPasswords.put(username, password);
					return connections;
				} catch (SQLException e) {
					throw new RuntimeException(
							"Failed to create connection pool for " + username, e
					);
				}
			});
		} catch (RuntimeException e) {
			// Turns the wrapper back into an SQLException whose cause is the driver's exception.
			throw new SQLException(e.getMessage(), e.getCause());
		}

		// A pooled connection stands for the password it was opened with
		Connection connection = password.equals(poolPasswords.get(username)) ? pool.poll() : null;
		// A connection that DaemonComponent closed has already been removed by poll, so it is
		// simply dropped here.
		if (connection != null && !connection.isClosed()) {
			return connection;
		}

		// Reached on an empty pool, a closed connection or a different password. The new
		// connection joins the pool only if it is later handed to putConnection.
		return DriverManager.getConnection(CONNECTION_URL, properties);
	}

	/**
	 * Returns a connection to the queue of the user in the current security context, which need
	 * not be the user it was opened for. With no authenticated user the key is the empty string.
	 * When no queue exists for that key, or the queue already holds 10, the connection is closed.
	 */
	public static void putConnection(Connection connection) throws SQLException {
		if (connection == null) return;

		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		String username = "";
		if (authentication != null && authentication.isAuthenticated()) {
			username = (String) authentication.getPrincipal();
		}

		BlockingQueue<Connection> connections = mapConnections.get(username);
		if (connections != null) {
			Properties properties = new Properties();
			// Refreshes the idle timestamp, so DaemonComponent counts five minutes from this
			// return.
			properties.setProperty("updated", LocalDateTime.now().toString());

			connection.setClientInfo(properties);

			boolean added = connections.offer(connection);
			if (added) {
				// Puts the same queue back under its key, so the mapping does not change.
				mapConnections.put(username, connections);
			} else {
				log.info("close connection " + username);
				connection.close();
			}

		} else {
			log.info("close connection " + username);
			connection.close();
		}
	}

	/**
	 * Connects as the current user with the DB role matching their application role. Without
	 * authentication it passes empty credentials and the USER role.
	 */
	public static Connection getConnection() throws SQLException {
		Authentication authentication = SecurityContextHolder.getContext()
				.getAuthentication();

		String username = "";
		String password = "";
		DbRole dbRole = DbRole.USER;
		if (authentication != null && authentication.isAuthenticated()) {
			username = (String) authentication.getPrincipal();
			password = (String) authentication.getCredentials();
			Role role = AppAuthenticationProvider.getRole(authentication
					.getAuthorities());
			dbRole = getDbRole(role);
		}

		return getConnection(username, password, dbRole);
	}

	/**
	 * Connects as ROOT_USERNAME with the ADMIN role through the same pooling path, so it uses that
	 * user's own queue.
	 */
	public static Connection getTestConnection() throws SQLException {
		String username = ROOT_USERNAME;
		String password = "PASSWORD_PLACEHOLDER";
		DbRole dbRole = DbRole.ADMIN;
		return getConnection(username, password, dbRole);
	}

	@Contract(pure = true)
	private static DbRole getDbRole(Role role) {
		// USER maps to DbRole.USER, and ADMIN and ROOT both map to DbRole.ADMIN; any other
		// constant yields null.
		return switch (role) {
			case USER -> DbRole.USER;
			case ADMIN, ROOT -> DbRole.ADMIN;
			default -> null;
		};
	}

	private static class JdbcTemplateHolder {
		/**
		 * Built on the first read of INSTANCE. getJdbcTemplate reads it only when the fixed
		 * account is configured, so this data source always uses that account.
		 */
		public static final JdbcTemplate INSTANCE =
				new JdbcTemplate(DbConnection.getDataSource());
	}
}
