/*
 * Wraps one JDBC ResultSet and forwards the cursor moves, the column reads by name or index, and
 * close to it unchanged. The repositories can therefore close it in their finally blocks along
 * with the statement and connection. As with plain JDBC, the int, long, double and boolean getters
 * give 0 or false for SQL NULL, so callers test getString for null before reading a number.
 */
package com.brivatia.netmonitor.server;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A ResultSet with the getters the repositories read by column name.
 */
public class SafeResultSet implements AutoCloseable {
	/**
	 * Every getter reads the current row of this cursor, so next() must have returned true first.
	 */
	private final ResultSet resultSet;

	public SafeResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	public String getString(String column) throws SQLException {
		return resultSet.getString(column);
	}

	public int getInt(String column) throws SQLException {
		return resultSet.getInt(column);
	}

	public int getInt(int column) throws SQLException {
		return resultSet.getInt(column);
	}

	public long getLong(String column) throws SQLException {
		return resultSet.getLong(column);
	}

	public long getLong(int column) throws SQLException {
		return resultSet.getLong(column);
	}

	public double getDouble(String column) throws SQLException {
		return resultSet.getDouble(column);
	}

	public boolean getBoolean(String column) throws SQLException {
		return resultSet.getBoolean(column);
	}

	public byte[] getBytes(String column) throws SQLException {
		return resultSet.getBytes(column);
	}

	public Timestamp getTimestamp(String column) throws SQLException {
		return resultSet.getTimestamp(column);
	}

	@Override
	public void close() throws SQLException {
		resultSet.close();
	}
}
