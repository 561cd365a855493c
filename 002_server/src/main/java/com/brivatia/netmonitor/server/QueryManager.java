package com.brivatia.netmonitor.server;

import com.brivatia.netmonitor.server.auth.AuthenticationUser;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.server.db.DbRole;
import com.brivatia.netmonitor.shared.Lang;
import com.brivatia.netmonitor.shared.SettingsKeysType;
import com.brivatia.netmonitor.shared.Utils;
import com.brivatia.netmonitor.shared.to.AlertLogsDTO;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogAlertTO;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogTO;
import com.brivatia.netmonitor.shared.to.LogTrapFilter;
import com.brivatia.netmonitor.shared.to.LogTrapTO;
import com.brivatia.netmonitor.shared.to.ServerTO;
import com.brivatia.netmonitor.shared.to.SettingsTO;
import com.brivatia.netmonitor.shared.to.SyslogLogsDTO;
import com.brivatia.netmonitor.shared.to.SyslogSettingsTO;
import com.brivatia.netmonitor.shared.to.TrapLogsDTO;
import com.brivatia.netmonitor.shared.to.TrapSettingsTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

	// код запроса службе мониторинга: внеочередная проверка хоста
	private static final int DBA_CHECKHOST = 3;

	private static final String HOST_COLUMNS = "HOST_ID, REMOTE_NAME, IP, MAC_ADDR, MAP_NAME, DESCRIPTION, HOST_TYPES_TYPE_ID, NET_ID, HIERARCHY, IS_GROUP, RUNFIRSTONLY, FIRSTISPASSED, SNMP_AGENT, DT_DONOTALERT, DT1, DT2, DT3, DT4, DT5, DT6, DT7";
	private static final String INSERT_HOST_SQL = "INSERT INTO NM_HOSTS (REMOTE_NAME, IP, MAC_ADDR, MAP_NAME, DESCRIPTION, HOST_TYPES_TYPE_ID, NET_ID, HIERARCHY, IS_GROUP, RUNFIRSTONLY, FIRSTISPASSED, SNMP_AGENT, DT_DONOTALERT, DT1, DT2, DT3, DT4, DT5, DT6, DT7) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) RETURNING HOST_ID";
	private static final String UPDATE_HOST_SQL = "UPDATE NM_HOSTS SET REMOTE_NAME=?, IP=?, MAC_ADDR=?, MAP_NAME=?, DESCRIPTION=?, HOST_TYPES_TYPE_ID=?, NET_ID=?, HIERARCHY=?, IS_GROUP=?, RUNFIRSTONLY=?, FIRSTISPASSED=?, SNMP_AGENT=?, DT_DONOTALERT=?, DT1=?, DT2=?, DT3=?, DT4=?, DT5=?, DT6=?, DT7=? WHERE HOST_ID=?";
	private static final String INSERT_ACTION_SQL = "INSERT INTO Actions (action_id, net_id, check_id, host_id, param, param2) VALUES (?,?,?,?,?,?)";

	/** Root nodes of the host tree that the user may see. */
	public List<HostTO> getHostTreeFromDB() throws SQLException {
		return selectHosts("(HIERARCHY = -1 OR HIERARCHY IS NULL)", List.of());
	}

	/** Child nodes of a group. */
	public List<HostTO> getHostTreeFromDB(int nodeId) throws SQLException {
		return selectHosts("HIERARCHY = ?", List.of(nodeId));
	}

	/** Creates a group of that name under each of the parents; returns the new groups. */
	public List<HostTO> addNewGroup(String name, List<Integer> parentIds) throws SQLException {
		List<HostTO> groups = new ArrayList<>();
		for (Integer parentId : parentIds) {
			HostTO group = new HostTO();
			group.setGroup(true);
			group.setRemote_name(name);
			group.setMap_name(name);
			group.setHierarchy(parentId);
			groups.add(group);
		}
		return saveHostToDB(groups, true);
	}

	/** Renames a group; returns it as it is now stored. */
	public HostTO renameGroup(int id, String newName) throws SQLException {
		update("UPDATE NM_HOSTS SET REMOTE_NAME = ?, MAP_NAME = ? WHERE HOST_ID = ? AND IS_GROUP <> 0", newName, newName, id);
		List<HostTO> groups = getHostByIds(List.of(id), false);
		return groups.isEmpty() ? null : groups.get(0);
	}

	/** Marks the groups and everything under them removed. */
	public boolean removeGroup(List<Integer> ids) throws SQLException {
		List<Integer> level = new ArrayList<>(ids);
		while (!level.isEmpty()) {
			update("UPDATE NM_HOSTS SET IS_DELETED = 1 WHERE HOST_ID IN (" + marks(level.size()) + ")", level.toArray());
			List<Integer> children = new ArrayList<>();
			for (HostTO child : selectHosts("HIERARCHY IN (" + marks(level.size()) + ")", level, false)) {
				children.add(child.getHost_id());
			}
			level = children;
		}
		return true;
	}

	/**
	 * Inserts the hosts (or groups). With withIds the saved hosts come back with their new ids, in
	 * the order given.
	 */
	public List<HostTO> saveHostToDB(List<HostTO> hosts, boolean withIds) throws SQLException {
		List<HostTO> saved = new ArrayList<>();
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(INSERT_HOST_SQL);
			for (HostTO host : hosts) {
				setHostParams(statement, host);
				try (ResultSet rs = statement.executeQuery()) {
					rs.next();
					host.setHost_id(rs.getInt(1));
				}
				if (withIds) {
					saved.add(host);
				}
			}
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
		return saved;
	}

	/** true if a stored host was updated. */
	public boolean updateHostInDB(HostTO host) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(UPDATE_HOST_SQL);
			setHostParams(statement, host);
			statement.setInt(21, host.getHost_id());
			return statement.executeUpdate() > 0;
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	/** All servers, or with withAccess only those in the user's access list. */
	public List<ServerTO> getServersList(boolean withAccess) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT NET_ID, SERVER_NAME, DISABLE_ALERT FROM SERVERS WHERE 1 = 1");
		List<Object> params = new ArrayList<>();
		if (withAccess) {
			List<String> access = accessList(getAuthentication().getAccess());
			if (!access.isEmpty()) {
				sql.append(" AND NET_ID IN (").append(marks(access.size())).append(")");
				params.addAll(access);
			}
		}
		sql.append(" ORDER BY NET_ID");
		List<ServerTO> servers = new ArrayList<>();
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet rs = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(sql.toString());
			setParams(statement, params.toArray());
			rs = new SafeResultSet(statement.executeQuery());
			while (rs.next()) {
				ServerTO server = new ServerTO();
				server.setNetId(rs.getInt("NET_ID"));
				server.setServerName(rs.getString("SERVER_NAME"));
				server.setDisableAlert(Utils.strToBool(rs.getString("DISABLE_ALERT")));
				servers.add(server);
			}
		} finally {
			closeResultSet(rs);
			closeStatement(statement);
			closeConnection(connection);
		}
		return servers;
	}

	/** Adds a server; returns it with its new NET_ID. */
	public ServerTO addServer(ServerTO server) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement("INSERT INTO SERVERS (SERVER_NAME, DISABLE_ALERT) VALUES (?, ?) RETURNING NET_ID");
			setParams(statement, server.getServerName(), Utils.boolToInt(server.isDisableAlert()));
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				server.setNetId(rs.getInt(1));
			}
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
		return server;
	}

	public boolean editServer(ServerTO server) throws SQLException {
		return update("UPDATE SERVERS SET SERVER_NAME = ?, DISABLE_ALERT = ? WHERE NET_ID = ?",
				server.getServerName(), Utils.boolToInt(server.isDisableAlert()), server.getNetId()) > 0;
	}

	public boolean deleteServer(Set<ServerTO> servers) throws SQLException {
		for (ServerTO server : servers) {
			update("DELETE FROM SERVERS WHERE NET_ID = ?", server.getNetId());
		}
		return true;
	}

	/** Asks the monitoring service to check the hosts now: one ACTIONS row a host. */
	public boolean forsedHostsChecking(List<HostTO> hosts) throws SQLException {
		for (HostTO host : hosts) {
			update("INSERT INTO Actions (action_id, net_id, check_id, host_id, param, param2)"
					+ " SELECT ?, NET_ID, 0, HOST_ID, '', '' FROM NM_HOSTS WHERE HOST_ID = ?", DBA_CHECKHOST, host.getHost_id());
		}
		return true;
	}

	/** The whole tree the user may see under one root node; with groupsOnly without the hosts. */
	public HostTO getFullTree(boolean groupsOnly) throws SQLException {
		HostTO root = new HostTO();
		root.setGroup(true);
		root.setHost_id(-1);
		Map<Integer, HostTO> groups = new HashMap<>();
		groups.put(-1, root);
		List<HostTO> nodes = selectHosts(groupsOnly ? "IS_GROUP <> 0" : "1 = 1", List.of());
		for (HostTO node : nodes) {
			if (node.isGroup()) {
				groups.put(node.getHost_id(), node);
			}
		}
		for (HostTO node : nodes) {
			HostTO parent = groups.get(node.getHierarchy());
			if (parent != null) {
				parent.getChildren().add(node);
			}
		}
		return root;
	}

	/** Every host the user may see, as a flat list. */
	public List<HostTO> getAllHostsLazy() throws SQLException {
		return selectHosts("IS_GROUP = 0", List.of());
	}

	/** Moves the nodes under another group; returns how many moved. */
	public int moveGroups(List<Integer> ids, int parentId) throws SQLException {
		List<Object> params = new ArrayList<>();
		params.add(parentId);
		params.addAll(ids);
		return update("UPDATE NM_HOSTS SET HIERARCHY = ? WHERE HOST_ID IN (" + marks(ids.size()) + ")", params.toArray());
	}

	public List<HostTO> getHostByIds(List<Integer> ids, boolean hostOnly) throws SQLException {
		return selectHosts("HOST_ID IN (" + marks(ids.size()) + ")" + (hostOnly ? " AND IS_GROUP = 0" : ""), ids);
	}

	public List<HostTO> getHostByServersIds(List<Integer> serverIds) throws SQLException {
		return selectHosts("IS_GROUP = 0 AND NET_ID IN (" + marks(serverIds.size()) + ")", serverIds);
	}

	/** Hands the monitoring status request to the service of each net: one ACTIONS row a net. */
	public boolean setMonitoringStatus(int actionId, List<Integer> netIds) throws SQLException {
		for (Integer netId : netIds) {
			update(INSERT_ACTION_SQL, actionId, netId, 0, 0, "", "");
		}
		return true;
	}

	private List<HostTO> selectHosts(String where, List<?> params) throws SQLException {
		return selectHosts(where, params, true);
	}

	/**
	 * Nodes not removed; withAccess keeps, as AlertRepository does, the nets of the user's access
	 * list (and nodes with no net) and the hosts on the maps of the user's map access list.
	 */
	private List<HostTO> selectHosts(String where, List<?> params, boolean withAccess) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT " + HOST_COLUMNS + " FROM NM_HOSTS WHERE (IS_DELETED <> 1 OR IS_DELETED IS NULL) AND " + where);
		List<Object> values = new ArrayList<>(params);
		if (withAccess) {
			AuthenticationUser authentication = getAuthentication();
			List<String> access = accessList(authentication.getAccess());
			if (!access.isEmpty()) {
				sql.append(" AND (NET_ID IN (").append(marks(access.size())).append(") OR NET_ID IS NULL)");
				values.addAll(access);
			}
			List<String> mapAccess = accessList(authentication.getMapAccess());
			if (!mapAccess.isEmpty()) {
				sql.append(" AND (IS_GROUP <> 0 OR HOST_ID IN (SELECT DISTINCT map_objects.host_id FROM MAP_OBJECTS"
						+ " WHERE NOT map_objects.host_id is NULL AND map_objects.maps_map_id IN (").append(marks(mapAccess.size())).append(")))");
				values.addAll(mapAccess);
			}
		}
		sql.append(" ORDER BY IS_GROUP, MAP_NAME, HOST_ID");
		List<HostTO> hosts = new ArrayList<>();
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet rs = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(sql.toString());
			setParams(statement, values.toArray());
			rs = new SafeResultSet(statement.executeQuery());
			while (rs.next()) {
				HostTO host = new HostTO();
				host.setHost_id(rs.getInt("HOST_ID"));
				host.setRemote_name(rs.getString("REMOTE_NAME"));
				host.setIp(rs.getString("IP"));
				host.setMac_addr(rs.getString("MAC_ADDR"));
				host.setMap_name(rs.getString("MAP_NAME"));
				host.setDescription(rs.getString("DESCRIPTION"));
				host.setHost_types_type_id(rs.getInt("HOST_TYPES_TYPE_ID"));
				host.setNet_id(rs.getString("NET_ID"));
				host.setHierarchy(rs.getString("HIERARCHY") == null ? -1 : rs.getInt("HIERARCHY"));
				host.setGroup(Utils.strToBool(rs.getString("IS_GROUP")));
				host.setRunfirstonly(rs.getString("RUNFIRSTONLY"));
				host.setFirstispassed(rs.getString("FIRSTISPASSED"));
				host.setSnmp_agent(rs.getString("SNMP_AGENT"));
				host.setDT_donotalert(rs.getString("DT_DONOTALERT"));
				host.setDT1(rs.getString("DT1"));
				host.setDT2(rs.getString("DT2"));
				host.setDT3(rs.getString("DT3"));
				host.setDT4(rs.getString("DT4"));
				host.setDT5(rs.getString("DT5"));
				host.setDT6(rs.getString("DT6"));
				host.setDT7(rs.getString("DT7"));
				hosts.add(host);
			}
		} finally {
			closeResultSet(rs);
			closeStatement(statement);
			closeConnection(connection);
		}
		return hosts;
	}

	// параметры 1..20 запросов INSERT_HOST_SQL и UPDATE_HOST_SQL; флаги пишутся как есть ("-1"/"0")
	private static void setHostParams(PreparedStatement statement, HostTO host) throws SQLException {
		setParams(statement, host.getRemote_name(), host.getIp(), host.getMac_addr(), host.getMap_name(),
				host.getDescription(), host.getHost_types_type_id(), host.getNet_id(), host.getHierarchy(),
				Utils.boolToInt(host.isGroup()), flag(host.getRunfirstonly()), flag(host.getFirstispassed()),
				flag(host.getSnmp_agent()), flag(host.getDT_donotalert()), flag(host.getDT1()), flag(host.getDT2()),
				flag(host.getDT3()), flag(host.getDT4()), flag(host.getDT5()), flag(host.getDT6()), flag(host.getDT7()));
	}

	private static int flag(String value) {
		return Utils.boolToInt(Utils.strToBool(value));
	}

	private static int update(String sql, Object... params) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(sql);
			setParams(statement, params);
			return statement.executeUpdate();
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	private static void setParams(PreparedStatement statement, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
	}

	// "?,?,?" для списка IN; пустой список не совпадает ни с чем
	private static String marks(int count) {
		return count == 0 ? "NULL" : String.join(",", Collections.nCopies(count, "?"));
	}

	// список доступа пользователя ("1,2") по элементам
	private static List<String> accessList(String access) {
		List<String> list = new ArrayList<>();
		if (access != null) {
			for (String item : access.split(",")) {
				if (!item.trim().isEmpty()) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	private static AuthenticationUser getAuthentication() {
		return (AuthenticationUser) SecurityContextHolder.getContext().getAuthentication();
	}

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

	/** Код запроса службе мониторинга: сделать резервную копию статистики. */
	private static final int DBA_BACKUPSTAT = 35;

	public SettingsTO getSettings() throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		SettingsTO settingsTO = new SettingsTO();
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement("SELECT LANG, STAT_DAYS FROM SETTINGS WHERE ID = 1");
			resultSet = new SafeResultSet(statement.executeQuery());
			if (resultSet.next()) {
				settingsTO.setLang(Lang.valueOf(resultSet.getString("LANG")));
				settingsTO.setStatDays(resultSet.getInt("STAT_DAYS"));
			}
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
			closeConnection(connection);
		}
		return settingsTO;
	}

	public Boolean saveSettings(SettingsTO settings) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(
					"UPDATE OR INSERT INTO SETTINGS (ID, LANG, STAT_DAYS) VALUES (1, ?, ?) MATCHING (ID)");
			statement.setString(1, settings.getLang().name());
			statement.setInt(2, settings.getStatDays());
			return statement.executeUpdate() > 0;
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	public Boolean saveParamsSettings(TrapSettingsTO settings, SettingsKeysType keysType) throws SQLException {
		return saveParams(keysType, settings.isEnabled(), settings.getPort(), settings.getStoreDays());
	}

	public Boolean saveParamsSettings(SyslogSettingsTO settings, SettingsKeysType keysType) throws SQLException {
		return saveParams(keysType, settings.isEnabled(), settings.getPort(), settings.getStoreDays());
	}

	/** Пишет параметры приёмника (ENABLED, PORT, STORE_DAYS) под ключом keysType. */
	private Boolean saveParams(SettingsKeysType keysType, boolean enabled, int port, int storeDays) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement("UPDATE OR INSERT INTO SETTINGS_PARAMS (KEY_TYPE, PARAM_NAME, PARAM_VALUE)"
					+ " VALUES (?, ?, ?) MATCHING (KEY_TYPE, PARAM_NAME)");
			String[][] params = {{"ENABLED", Utils.boolToStr(enabled)}, {"PORT", String.valueOf(port)},
					{"STORE_DAYS", String.valueOf(storeDays)}};
			for (String[] param : params) {
				statement.setString(1, keysType.name());
				statement.setString(2, param[0]);
				statement.setString(3, param[1]);
				statement.executeUpdate();
			}
			return true;
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	/** Параметры приёмника под ключом keysType: имя -> значение. */
	private Map<String, String> getParams(SettingsKeysType keysType) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		Map<String, String> params = new HashMap<>();
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement("SELECT PARAM_NAME, PARAM_VALUE FROM SETTINGS_PARAMS WHERE KEY_TYPE = ?");
			statement.setString(1, keysType.name());
			resultSet = new SafeResultSet(statement.executeQuery());
			while (resultSet.next()) {
				params.put(resultSet.getString("PARAM_NAME"), resultSet.getString("PARAM_VALUE"));
			}
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
			closeConnection(connection);
		}
		return params;
	}

	public TrapSettingsTO getSnmpTrapSettings() throws SQLException {
		Map<String, String> params = getParams(SettingsKeysType.trap);
		TrapSettingsTO settingsTO = new TrapSettingsTO();
		settingsTO.setEnabled(Utils.strToBool(params.get("ENABLED")));
		settingsTO.setPort(Integer.parseInt(params.getOrDefault("PORT", "162")));
		settingsTO.setStoreDays(Integer.parseInt(params.getOrDefault("STORE_DAYS", "30")));
		return settingsTO;
	}

	public SyslogSettingsTO getSyslogSettings() throws SQLException {
		Map<String, String> params = getParams(SettingsKeysType.syslog);
		SyslogSettingsTO settingsTO = new SyslogSettingsTO();
		settingsTO.setEnabled(Utils.strToBool(params.get("ENABLED")));
		settingsTO.setPort(Integer.parseInt(params.getOrDefault("PORT", "514")));
		settingsTO.setStoreDays(Integer.parseInt(params.getOrDefault("STORE_DAYS", "30")));
		return settingsTO;
	}

	/** Проверка пароля: true, если под этим логином и паролем открывается соединение с базой. */
	public Boolean auth(String login, String password) {
		try (Connection connection = DbConnection.getConnection(login, password, DbRole.USER)) {
			return connection.isValid(0);
		} catch (SQLException e) {
			return false;
		}
	}

	/** Число записей статистики проверок (RT_STATS и VAR_STATS). */
	public Long statCount() throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement("SELECT (SELECT COUNT(*) FROM RT_STATS) + (SELECT COUNT(*) FROM VAR_STATS)"
					+ " FROM RDB$DATABASE");
			resultSet = new SafeResultSet(statement.executeQuery());
			return resultSet.next() ? resultSet.getLong(1) : 0L;
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	/** Удаляет статистику (RT_STATS и VAR_STATS) проверок узлов hostIds. */
	public void delStat(List<Integer> hostIds) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			for (String table : new String[] {"RT_STATS", "VAR_STATS"}) {
				statement = connection.prepareStatement("DELETE FROM " + table
						+ " WHERE CHECKS_CHECK_ID IN (SELECT CHECK_ID FROM NM_CHECKS WHERE HOSTS_HOST_ID = ?)");
				for (Integer hostId : hostIds) {
					statement.setInt(1, hostId);
					statement.executeUpdate();
				}
				closeStatement(statement);
			}
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	/** Запрос службе мониторинга (сеть 1) сделать резервную копию статистики. */
	public void backupStat() throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(
					"INSERT INTO ACTIONS (ACTION_ID, NET_ID, CHECK_ID, HOST_ID, PARAM, PARAM2) VALUES (?, 1, 0, 0, '', '')");
			statement.setInt(1, DBA_BACKUPSTAT);
			statement.executeUpdate();
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	public Lang getLang() throws SQLException {
		return getSettings().getLang();
	}

	/* Network maps and netflow */
}
