/*
 * Gives tests direct SQL access to the project database. Each call opens a fresh JDBC connection
 * as SYSDBA, binds the parameters in order, runs the statement and closes everything before
 * returning. The JDBC URL is built once, when the class loads, from the db.name property of
 * application.properties.
 */
package com.brivatia.netmonitor.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Rows made and read by hand in the database firebird.sh creates, as SYSDBA.
 */
public final class Db {
	private static final String URL;
	/**
	 * Read from the FB_SYSDBA_PASSWORD environment variable, with a built-in fallback when it is
	 * unset.
	 */
	public static final String PASSWORD = System.getenv().getOrDefault("FB_SYSDBA_PASSWORD", "masterkey");

	static {
		Properties application = new Properties();
		try (var in = Db.class.getResourceAsStream("/application.properties")) {
			application.load(in);
		} catch (java.io.IOException e) {
			// A read failure stops class initialization, so Db cannot be used at all afterwards.
			throw new ExceptionInInitializerError(e);
		}
		URL = "jdbc:firebirdsql:" + application.getProperty("db.name");
	}

	private Db() {
	}

	public static Connection connect() throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("user", "SYSDBA");
		properties.setProperty("password", PASSWORD);
		properties.setProperty("encoding", "WIN1251");
		return DriverManager.getConnection(URL, properties);
	}

	/** Runs an update with its parameters; answers the count of rows. */
	public static int exec(String sql, Object... params) throws SQLException {
		try (Connection c = connect(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based, so params[0] binds the first ?.
				s.setObject(i + 1, params[i]);
			}
			return s.executeUpdate();
		}
	}

	/** The rows of a query, each an array of its columns. */
	public static List<Object[]> query(String sql, Object... params) throws SQLException {
		try (Connection c = connect(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				s.setObject(i + 1, params[i]);
			}
			List<Object[]> rows = new ArrayList<>();
			try (ResultSet r = s.executeQuery()) {
				while (r.next()) {
					// Each row becomes an array as wide as the result's column count; a query with
					// no rows gives an empty list.
					Object[] row = new Object[r.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = r.getObject(i + 1);
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}
}
