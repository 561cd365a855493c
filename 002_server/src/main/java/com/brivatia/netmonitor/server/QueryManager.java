package com.brivatia.netmonitor.server;

import com.brivatia.netmonitor.server.auth.AuthenticationUser;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.to.AlertLogsDTO;
import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogAlertTO;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogTO;
import com.brivatia.netmonitor.shared.to.LogTrapFilter;
import com.brivatia.netmonitor.shared.to.LogTrapTO;
import com.brivatia.netmonitor.shared.to.SyslogLogsDTO;
import com.brivatia.netmonitor.shared.to.TrapLogsDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.context.SecurityContextHolder;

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

	private static final String FROM_LOG_ALERT = " FROM LOG_ALERT LEFT JOIN SERVERS ON SERVERS.NET_ID = LOG_ALERT.NET_ID WHERE 1 = 1";
	private static final String FROM_LOG_SYSLOG = " FROM LOG_SYSLOG LEFT JOIN SERVERS ON SERVERS.NET_ID = LOG_SYSLOG.NET_ID WHERE 1 = 1";
	private static final String FROM_LOG_TRAP = " FROM LOG_TRAP LEFT JOIN SERVERS ON SERVERS.NET_ID = LOG_TRAP.NET_ID WHERE 1 = 1";

	/**
	 * The alert log records the filter selects, newest first, of the nets (and maps) the user may
	 * see. A failed query is logged and gives what was read so far.
	 */
	public AlertLogsDTO getAlertLog(LogAlertFilter filter) throws ClassNotFoundException {
		AlertLogsDTO result = new AlertLogsDTO();
		List<Object> params = new ArrayList<>();
		StringBuilder access = new StringBuilder();
		appendAccess(access, params, "LOG_ALERT", true);
		List<Object> accessParams = new ArrayList<>(params);
		StringBuilder sql = new StringBuilder("SELECT LOG_ALERT.*, SERVERS.SERVER_NAME" + FROM_LOG_ALERT).append(access);
		appendRange(sql, params, "LOG_ALERT.DATE_TIME", filter.getDateFrom(), filter.getDateTo());
		appendEquals(sql, params, "LOG_ALERT.HOST_NAME", filter.getHostName());
		appendEquals(sql, params, "SERVERS.SERVER_NAME", filter.getServerName());
		appendContaining(sql, params, "LOG_ALERT.MESSAGE", filter.getMessage());
		sql.append(" ORDER BY LOG_ALERT.DATE_TIME DESC, LOG_ALERT.ID DESC");
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = prepare(connection, sql.toString(), params);
			resultSet = new SafeResultSet(statement.executeQuery());
			while (resultSet.next()) {
				LogAlertTO to = new LogAlertTO();
				to.setDateTime(new Date(resultSet.getTimestamp("DATE_TIME").getTime()));
				to.setHostName(resultSet.getString("HOST_NAME"));
				to.setHostAddr(resultSet.getString("HOST_ADDR"));
				to.setMessage(resultSet.getString("MESSAGE"));
				to.setServerName(resultSet.getString("SERVER_NAME"));
				to.setCheckTypeId(resultSet.getInt("CHECK_TYPE_ID"));
				result.getLogs().add(to);
			}
			result.getHosts().addAll(distinct(connection, "LOG_ALERT.HOST_NAME", FROM_LOG_ALERT + access, accessParams));
			result.getServers().addAll(distinct(connection, "SERVERS.SERVER_NAME", FROM_LOG_ALERT + access, accessParams));
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
			closeConnection(connection);
		}
		return result;
	}

	/**
	 * The syslog records the filter selects, newest first, of the nets the user may see.
	 */
	public SyslogLogsDTO getSyslogLog(LogSyslogFilter filter) throws ClassNotFoundException {
		SyslogLogsDTO result = new SyslogLogsDTO();
		List<Object> params = new ArrayList<>();
		StringBuilder access = new StringBuilder();
		appendAccess(access, params, "LOG_SYSLOG", false);
		List<Object> accessParams = new ArrayList<>(params);
		StringBuilder sql = new StringBuilder("SELECT LOG_SYSLOG.*, SERVERS.SERVER_NAME" + FROM_LOG_SYSLOG).append(access);
		appendRange(sql, params, "LOG_SYSLOG.DATE_TIME", filter.getDateFrom(), filter.getDateTo());
		appendEquals(sql, params, "LOG_SYSLOG.SENDER_IP", filter.getSenderIp());
		appendEquals(sql, params, "SERVERS.SERVER_NAME", filter.getServerName());
		if (filter.getSeverity() != null) {
			sql.append(" AND LOG_SYSLOG.SEVERITY = ?");
			params.add(filter.getSeverity());
		}
		appendContaining(sql, params, "LOG_SYSLOG.MESSAGE_TEXT", filter.getMessageText());
		sql.append(" ORDER BY LOG_SYSLOG.DATE_TIME DESC, LOG_SYSLOG.ID DESC");
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = prepare(connection, sql.toString(), params);
			resultSet = new SafeResultSet(statement.executeQuery());
			while (resultSet.next()) {
				LogSyslogTO to = new LogSyslogTO();
				to.setDateTime(new Date(resultSet.getTimestamp("DATE_TIME").getTime()));
				to.setSenderIp(resultSet.getString("SENDER_IP"));
				to.setSeverity(resultSet.getInt("SEVERITY"));
				to.setFacility(resultSet.getInt("FACILITY"));
				to.setSource(resultSet.getString("SOURCE"));
				to.setMessageText(resultSet.getString("MESSAGE_TEXT"));
				result.getLogs().add(to);
			}
			result.getHosts().addAll(distinct(connection, "LOG_SYSLOG.SENDER_IP", FROM_LOG_SYSLOG + access, accessParams));
			result.getServers().addAll(distinct(connection, "SERVERS.SERVER_NAME", FROM_LOG_SYSLOG + access, accessParams));
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
			closeConnection(connection);
		}
		return result;
	}

	/**
	 * The trap records the filter selects, newest first, of the nets the user may see.
	 */
	public TrapLogsDTO getTrapLog(LogTrapFilter filter) throws ClassNotFoundException {
		TrapLogsDTO result = new TrapLogsDTO();
		List<Object> params = new ArrayList<>();
		StringBuilder access = new StringBuilder();
		appendAccess(access, params, "LOG_TRAP", false);
		List<Object> accessParams = new ArrayList<>(params);
		StringBuilder sql = new StringBuilder("SELECT LOG_TRAP.*, SERVERS.SERVER_NAME" + FROM_LOG_TRAP).append(access);
		appendRange(sql, params, "LOG_TRAP.DATE_TIME", filter.getDateFrom(), filter.getDateTo());
		appendEquals(sql, params, "LOG_TRAP.SENDER_IP", filter.getSenderIp());
		appendEquals(sql, params, "SERVERS.SERVER_NAME", filter.getServerName());
		appendContaining(sql, params, "LOG_TRAP.VAR_LIST", filter.getVarList());
		sql.append(" ORDER BY LOG_TRAP.DATE_TIME DESC, LOG_TRAP.ID DESC");
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = prepare(connection, sql.toString(), params);
			resultSet = new SafeResultSet(statement.executeQuery());
			while (resultSet.next()) {
				LogTrapTO to = new LogTrapTO();
				to.setDateTime(new Date(resultSet.getTimestamp("DATE_TIME").getTime()));
				to.setDestIp(resultSet.getString("DEST_IP"));
				to.setSenderIp(resultSet.getString("SENDER_IP"));
				to.setEnterprise(resultSet.getString("ENTERPRISE"));
				to.setGeneric(resultSet.getInt("GENERIC_TRAP"));
				to.setSpecific(resultSet.getInt("SPECIFIC_TRAP"));
				to.setUptime(resultSet.getLong("UPTIME"));
				to.setVarList(resultSet.getString("VAR_LIST"));
				result.getLogs().add(to);
			}
			result.getHosts().addAll(distinct(connection, "LOG_TRAP.SENDER_IP", FROM_LOG_TRAP + access, accessParams));
			result.getServers().addAll(distinct(connection, "SERVERS.SERVER_NAME", FROM_LOG_TRAP + access, accessParams));
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
			closeConnection(connection);
		}
		return result;
	}

	/** The number of records in the whole alert log. */
	public Long logAlertCount() throws SQLException {
		Connection connection = null;
		Statement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.createStatement();
			resultSet = new SafeResultSet(statement.executeQuery("SELECT count(*) FROM LOG_ALERT"));
			resultSet.next();
			return resultSet.getLong(1);
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	public void clearLogAlert() throws SQLException {
		execute("DELETE FROM LOG_ALERT");
	}

	public void clearLogSyslog() throws SQLException {
		execute("DELETE FROM LOG_SYSLOG");
	}

	public void clearLogTrap() throws SQLException {
		execute("DELETE FROM LOG_TRAP");
	}

	private static void execute(String sql) throws SQLException {
		Connection connection = null;
		Statement statement = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.createStatement();
			statement.executeUpdate(sql);
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	/**
	 * The user's access lists, as AlertRepository applies them to ALERTS: the NET_IDs (rows of no
	 * net stay) and, for tables with a HOST_ID, the hosts on the user's maps.
	 */
	private static void appendAccess(StringBuilder sql, List<Object> params, String table, boolean byMaps) {
		AuthenticationUser authentication = (AuthenticationUser) SecurityContextHolder.getContext().getAuthentication();
		String access = authentication.getAccess();
		if (!access.isEmpty()) {
			sql.append(" AND (" + table + ".NET_ID IN (" + marks(access, params) + ") OR " + table + ".NET_ID IS NULL)");
		}
		String mapAccess = authentication.getMapAccess();
		if (byMaps && mapAccess != null && !mapAccess.isEmpty()) {
			sql.append(" AND (" + table + ".HOST_ID IS NULL OR " + table + ".HOST_ID = 0 OR " + table
					+ ".HOST_ID IN (SELECT DISTINCT MAP_OBJECTS.HOST_ID FROM MAP_OBJECTS"
					+ " WHERE NOT MAP_OBJECTS.HOST_ID IS NULL AND MAP_OBJECTS.MAPS_MAP_ID IN (" + marks(mapAccess, params) + ")))");
		}
	}

	/** One parameter mark a number of the comma-separated list. */
	private static String marks(String list, List<Object> params) {
		StringJoiner marks = new StringJoiner(", ");
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				params.add(Integer.valueOf(id.trim()));
				marks.add("?");
			}
		}
		return marks.toString();
	}

	private static void appendRange(StringBuilder sql, List<Object> params, String column, Date from, Date to) {
		if (from != null) {
			sql.append(" AND " + column + " >= ?");
			params.add(new Timestamp(from.getTime()));
		}
		if (to != null) {
			sql.append(" AND " + column + " <= ?");
			params.add(new Timestamp(to.getTime()));
		}
	}

	private static void appendEquals(StringBuilder sql, List<Object> params, String column, String value) {
		if (value != null && !value.isEmpty()) {
			sql.append(" AND " + column + " = ?");
			params.add(value);
		}
	}

	/** A part of the text, in any case. */
	private static void appendContaining(StringBuilder sql, List<Object> params, String column, String value) {
		if (value != null && !value.isEmpty()) {
			sql.append(" AND " + column + " CONTAINING ?");
			params.add(value);
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			statement.setObject(i + 1, params.get(i));
		}
		return statement;
	}

	/** The values of a column over the rows of a FROM ... WHERE clause, each once, in order. */
	private static List<String> distinct(Connection connection, String column, String from, List<Object> params) throws SQLException {
		List<String> values = new ArrayList<>();
		String query = "SELECT DISTINCT " + column + " AS NAME" + from + " AND " + column + " IS NOT NULL ORDER BY 1";
		try (PreparedStatement statement = prepare(connection, query, params);
				SafeResultSet resultSet = new SafeResultSet(statement.executeQuery())) {
			while (resultSet.next()) {
				values.add(resultSet.getString("NAME"));
			}
		}
		return values;
	}

	/* Settings, accounts and tasks */

	/* Network maps and netflow */
}
