package com.brivatia.netmonitor.server;

import com.brivatia.netmonitor.server.auth.AuthenticationUser;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.Utils;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.ServerTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

	/* Settings, accounts and tasks */

	/* Network maps and netflow */
}
