package com.brivatia.netmonitor.server;

import com.brivatia.netmonitor.server.db.DbConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The queries of the services, over the connection of the logged-in user.
 */
public class QueryManager {
	private static final Logger log = LogManager.getLogger(QueryManager.class.getName());
	private static final QueryManager INSTANCE = new QueryManager();

	private QueryManager() {
	}

	public static QueryManager getInstance() {
		return INSTANCE;
	}

	/** Hands the connection back to the pool of its user. */
	public static void closeConnection(Connection connection) {
		try {
			DbConnection.putConnection(connection);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	public static void closeStatement(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public static void closeResultSet(SafeResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/* Hosts, groups and servers */

	/* Checks and charts */

	/* Check states on maps */

	/* Alerts and logs */

	/* Settings, accounts and tasks */

	/* Network maps and netflow */
}
