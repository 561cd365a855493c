/*
 * Runs the monitoring server's database work for host trees, servers, checks and charts, the
 * alert, syslog and trap logs, and settings, through one shared instance. Most methods borrow a
 * pooled connection from DbConnection, bind values with setParams (using marks for IN lists), and
 * in a finally block close the result set and statement and hand the connection back through
 * closeConnection. Host and log reads narrow rows by the NET_ID and map access lists of the
 * AuthenticationUser in the Spring Security context, so those calls need a logged-in user.
 * Requests to the monitoring service are written as rows of the Actions table, coded by the DBA_*
 * constants.
 */
package com.brivatia.netmonitor.server;

import com.brivatia.netmonitor.server.auth.AuthenticationUser;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.server.db.DbRole;
import com.brivatia.netmonitor.server.services.chart.ChartRepository;
import com.brivatia.netmonitor.shared.Lang;
import com.brivatia.netmonitor.shared.SettingsKeysType;
import com.brivatia.netmonitor.shared.Utils;
import com.brivatia.netmonitor.shared.to.AlertLogsDTO;
import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.CheckTO;
import com.brivatia.netmonitor.shared.to.ChecksInfoDTO;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogAlertTO;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogTO;
import com.brivatia.netmonitor.shared.to.LogTrapFilter;
import com.brivatia.netmonitor.shared.to.LogTrapTO;
import com.brivatia.netmonitor.shared.to.MeterType;
import com.brivatia.netmonitor.shared.to.ServerTO;
import com.brivatia.netmonitor.shared.to.SettingsTO;
import com.brivatia.netmonitor.shared.to.SyslogLogsDTO;
import com.brivatia.netmonitor.shared.to.SyslogSettingsTO;
import com.brivatia.netmonitor.shared.to.TrapLogsDTO;
import com.brivatia.netmonitor.shared.to.TrapSettingsTO;
import com.brivatia.netmonitor.shared.to.ValueStateTO;
import com.brivatia.netmonitor.shared.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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

	/**
	 * Private so getInstance's INSTANCE is the only object; the class keeps no per-call state in
	 * fields, each method working on its own connection.
	 */
	private QueryManager() {
	}

	public static QueryManager getInstance() {
		return INSTANCE;
	}

	/** Hands the connection back to the pool of its user. */
	public static void closeConnection(Connection connection) {
		try {
			// Errors are logged and not thrown, so a finally block calling this cannot replace the
			// exception that ended the try.
			DbConnection.putConnection(connection);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	public static void closeStatement(Statement statement) {
		// Null when getConnection or prepareStatement threw before the assignment; the finally
		// blocks call this anyway.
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
	/**
	 * Twenty placeholders in the order setHostParams binds them; RETURNING HOST_ID turns the
	 * insert into a query, which is why saveHostToDB uses executeQuery to read the new id.
	 */
	private static final String INSERT_HOST_SQL = "INSERT INTO NM_HOSTS (REMOTE_NAME, IP, MAC_ADDR, MAP_NAME, DESCRIPTION, HOST_TYPES_TYPE_ID, NET_ID, HIERARCHY, IS_GROUP, RUNFIRSTONLY, FIRSTISPASSED, SNMP_AGENT, DT_DONOTALERT, DT1, DT2, DT3, DT4, DT5, DT6, DT7) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) RETURNING HOST_ID";
	/**
	 * The same twenty assignments as the insert, with HOST_ID as the twenty-first parameter bound
	 * by updateHostInDB.
	 */
	private static final String UPDATE_HOST_SQL = "UPDATE NM_HOSTS SET REMOTE_NAME=?, IP=?, MAC_ADDR=?, MAP_NAME=?, DESCRIPTION=?, HOST_TYPES_TYPE_ID=?, NET_ID=?, HIERARCHY=?, IS_GROUP=?, RUNFIRSTONLY=?, FIRSTISPASSED=?, SNMP_AGENT=?, DT_DONOTALERT=?, DT1=?, DT2=?, DT3=?, DT4=?, DT5=?, DT6=?, DT7=? WHERE HOST_ID=?";
	/**
	 * Six-column request row used by setMonitoringStatus and backupStat, which pass 0 and empty
	 * text where no check, host or parameter applies.
	 */
	private static final String INSERT_ACTION_SQL = "INSERT INTO Actions (action_id, net_id, check_id, host_id, param, param2) VALUES (?,?,?,?,?,?)";

	/** Root nodes of the host tree that the user may see. */
	public List<HostTO> getHostTreeFromDB() throws SQLException {
		// Roots are rows with HIERARCHY -1 or NULL, matching selectHosts, which reads a NULL
		// HIERARCHY as -1.
		return selectHosts("(HIERARCHY = -1 OR HIERARCHY IS NULL)", List.of());
	}

	/** Child nodes of a group. */
	public List<HostTO> getHostTreeFromDB(int nodeId) throws SQLException {
		return selectHosts("HIERARCHY = ?", List.of(nodeId));
	}

	/** Creates a group of that name under each of the parents; returns the new groups. */
	public List<HostTO> addNewGroup(String name, List<Integer> parentIds) throws SQLException {
		List<HostTO> groups = new ArrayList<>();
		// One new group per parent, all with the same name; for parents [3, 8] two groups are
		// inserted and both come back with their new ids.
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
		// The IS_GROUP guard leaves hosts untouched: for a host id nothing is renamed and the
		// read-back returns the host as stored; null comes back only when the id is missing,
		// removed or outside the user's access.
		update("UPDATE NM_HOSTS SET REMOTE_NAME = ?, MAP_NAME = ? WHERE HOST_ID = ? AND IS_GROUP <> 0", newName, newName, id);
		List<HostTO> groups = getHostByIds(List.of(id), false);
		return groups.isEmpty() ? null : groups.get(0);
	}

	/** Marks the groups and everything under them removed. */
	public boolean removeGroup(List<Integer> ids) throws SQLException {
		List<Integer> level = new ArrayList<>(ids);
		// Walks the tree one level at a time: removing group 5 that holds group 7 with host 9
		// marks 5 and finds 7, then marks 7 and finds 9, then marks 9, finds no children and
		// stops.
		while (!level.isEmpty()) {
			update("UPDATE NM_HOSTS SET IS_DELETED = 1 WHERE HOST_ID IN (" + marks(level.size()) + ")", level.toArray());
			List<Integer> children = new ArrayList<>();
			// Children are read without the access filter, so nodes under the group that the user
			// cannot see are removed as well.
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
			// Each HostTO passed in gets its new id set on it, whether or not withIds asks for the
			// list back.
			for (HostTO host : hosts) {
				setHostParams(statement, host);
				try (ResultSet rs = statement.executeQuery()) {
					// RETURNING yields exactly one row per inserted host, so next() is called once
					// without a check.
					rs.next();
					host.setHost_id(rs.getInt(1));
				}
				// Without withIds the method returns an empty list, though the ids are still set
				// on the caller's objects.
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
			// Parameters 1 to 20 come from setHostParams; the id goes last to match the WHERE of
			// UPDATE_HOST_SQL.
			statement.setInt(21, host.getHost_id());
			return statement.executeUpdate() > 0;
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	/** All servers, or with withAccess only those in the user's access list. */
	public List<ServerTO> getServersList(boolean withAccess) throws SQLException {
		// WHERE 1 = 1 lets the optional access clause start with AND whether or not it is
		// appended.
		StringBuilder sql = new StringBuilder("SELECT NET_ID, SERVER_NAME, DISABLE_ALERT FROM SERVERS WHERE 1 = 1");
		List<Object> params = new ArrayList<>();
		if (withAccess) {
			List<String> access = accessList(getAuthentication().getAccess());
			// An empty or missing access list adds no clause, so that user sees every server;
			// unlike selectHosts, servers get no NET_ID IS NULL exception.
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
			// One DELETE per server, each through update and so on its own pooled connection; a
			// failure stops the loop with the earlier servers already deleted.
			update("DELETE FROM SERVERS WHERE NET_ID = ?", server.getNetId());
		}
		return true;
	}

	/** Asks the monitoring service to check the hosts now: one ACTIONS row a host. */
	public boolean forsedHostsChecking(List<HostTO> hosts) throws SQLException {
		for (HostTO host : hosts) {
			// The INSERT ... SELECT takes NET_ID from the host row, so an unknown host id inserts
			// nothing and the method still returns true.
			update("INSERT INTO Actions (action_id, net_id, check_id, host_id, param, param2)"
					+ " SELECT ?, NET_ID, 0, HOST_ID, '', '' FROM NM_HOSTS WHERE HOST_ID = ?", DBA_CHECKHOST, host.getHost_id());
		}
		return true;
	}

	/** The whole tree the user may see under one root node; with groupsOnly without the hosts. */
	public HostTO getFullTree(boolean groupsOnly) throws SQLException {
		// The root's id -1 matches the HIERARCHY that selectHosts gives top-level nodes, so they
		// attach to it in the second pass.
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
		// Parents are looked up only after every group is in the map, so row order does not
		// matter; a node whose parent is not a returned group, such as one under a removed or
		// hidden group, is left out of the tree.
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
		// The new parent is bound first and the ids after it, in the order of the placeholders in
		// the SQL.
		List<Object> params = new ArrayList<>();
		params.add(parentId);
		params.addAll(ids);
		return update("UPDATE NM_HOSTS SET HIERARCHY = ? WHERE HOST_ID IN (" + marks(ids.size()) + ")", params.toArray());
	}

	public List<HostTO> getHostByIds(List<Integer> ids, boolean hostOnly) throws SQLException {
		// An empty ids list becomes IN (NULL), which matches nothing, so the result is empty
		// rather than a syntax error.
		return selectHosts("HOST_ID IN (" + marks(ids.size()) + ")" + (hostOnly ? " AND IS_GROUP = 0" : ""), ids);
	}

	public List<HostTO> getHostByServersIds(List<Integer> serverIds) throws SQLException {
		return selectHosts("IS_GROUP = 0 AND NET_ID IN (" + marks(serverIds.size()) + ")", serverIds);
	}

	/** Hands the monitoring status request to the service of each net: one ACTIONS row a net. */
	public boolean setMonitoringStatus(int actionId, List<Integer> netIds) throws SQLException {
		for (Integer netId : netIds) {
			// One request per net so the monitoring service of each net picks up its own row;
			// check and host are 0.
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
		// Callers pass a full condition that follows AND; their params are bound first and the
		// access values after, the same order in which the clauses are appended.
		StringBuilder sql = new StringBuilder("SELECT " + HOST_COLUMNS + " FROM NM_HOSTS WHERE (IS_DELETED <> 1 OR IS_DELETED IS NULL) AND " + where);
		List<Object> values = new ArrayList<>(params);
		if (withAccess) {
			AuthenticationUser authentication = getAuthentication();
			List<String> access = accessList(authentication.getAccess());
			// An empty access list adds no condition, so the user sees every net; rows with no
			// NET_ID pass in any case.
			if (!access.isEmpty()) {
				sql.append(" AND (NET_ID IN (").append(marks(access.size())).append(") OR NET_ID IS NULL)");
				values.addAll(access);
			}
			List<String> mapAccess = accessList(authentication.getMapAccess());
			// Groups pass the map filter whatever their maps, while a host must appear on one of
			// the user's maps.
			if (!mapAccess.isEmpty()) {
				sql.append(" AND (IS_GROUP <> 0 OR HOST_ID IN (SELECT DISTINCT map_objects.host_id FROM MAP_OBJECTS"
						+ " WHERE NOT map_objects.host_id is NULL AND map_objects.maps_map_id IN (").append(marks(mapAccess.size())).append(")))");
				values.addAll(mapAccess);
			}
		}
		// Rows are sorted by IS_GROUP, then MAP_NAME, then HOST_ID, and getFullTree adds children
		// in this order.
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
				// Read as text first to tell NULL apart, since getInt would give 0; NULL becomes
				// -1, the id of the tree root.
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
		// Binds positions 1 to 20 in the column order of both INSERT_HOST_SQL and UPDATE_HOST_SQL;
		// the flag strings are normalised through strToBool and boolToInt before writing.
		setParams(statement, host.getRemote_name(), host.getIp(), host.getMac_addr(), host.getMap_name(),
				host.getDescription(), host.getHost_types_type_id(), host.getNet_id(), host.getHierarchy(),
				Utils.boolToInt(host.isGroup()), flag(host.getRunfirstonly()), flag(host.getFirstispassed()),
				flag(host.getSnmp_agent()), flag(host.getDT_donotalert()), flag(host.getDT1()), flag(host.getDT2()),
				flag(host.getDT3()), flag(host.getDT4()), flag(host.getDT5()), flag(host.getDT6()), flag(host.getDT7()));
	}

	private static int flag(String value) {
		return Utils.boolToInt(Utils.strToBool(value));
	}

	/**
	 * Runs one statement on its own pooled connection and returns the row count from
	 * executeUpdate; the many callers in this class each pay for a separate borrow.
	 */
	public static int update(String sql, Object... params) throws SQLException {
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

	// первый столбец первой строки запроса, обычно COUNT(*)
	private static long count(String sql, Object... params) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet rs = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(sql);
			setParams(statement, params);
			rs = new SafeResultSet(statement.executeQuery());
			// A query that returns no row gives 0.
			return rs.next() ? rs.getLong(1) : 0;
		} finally {
			closeResultSet(rs);
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	public static void setParams(PreparedStatement statement, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			// JDBC positions start at 1; setObject leaves the SQL type to the driver, following
			// each value's Java type.
			statement.setObject(i + 1, params[i]);
		}
	}

	// "?,?,?" для списка IN; пустой список не совпадает ни с чем
	public static String marks(int count) {
		return count == 0 ? "NULL" : String.join(",", Collections.nCopies(count, "?"));
	}

	// список доступа пользователя ("1,2") по элементам
	private static List<String> accessList(String access) {
		List<String> list = new ArrayList<>();
		// Example: " 1, ,2" gives ["1", "2"]; a null list gives an empty list, which the callers
		// treat as no restriction.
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
		// Needs an authentication of type AuthenticationUser in the current security context; the
		// access-filtered queries and appendAccess read it.
		return (AuthenticationUser) SecurityContextHolder.getContext().getAuthentication();
	}

	/* Checks and charts */

	// коды запросов службе мониторинга: внеочередная проверка, перечитать проверку
	private static final int DBA_CHECKNOW = 4;
	/**
	 * Sent after a check is saved, updated or removed with notify set, so the monitoring service
	 * reads the check again.
	 */
	private static final int DBA_RELOADCHECK = 5;

	/**
	 * The LEFT JOIN keeps checks that have no state row, whose null state readState turns into -1;
	 * the text ends with a WHERE so the callers' fragments begin with " AND".
	 */
	private static final String CHECK_SELECT = "SELECT NM_CHECKS.*, NM_CHECKS_DYN.LASTSTATE, NM_CHECKS_DYN.LASTMESSAGE, NM_CHECKS_DYN.LASTVALUE, NM_CHECKS_DYN.LASTCHECKTIME"
			+ " FROM NM_CHECKS LEFT JOIN NM_CHECKS_DYN ON NM_CHECKS_DYN.CHECKS_CHECK_ID = NM_CHECKS.CHECK_ID"
			+ " WHERE NM_CHECKS.IS_DELETED IS NULL";
	/**
	 * Eighteen assignments whose order is a contract with checkValues; updateCheck uses the string
	 * as is for its SET list.
	 */
	private static final String CHECK_VALUES = "HOSTS_HOST_ID=?, CHECK_TYPE=?, ADDRESS=?, DESCRIPTION=?, CHECK_ON=?, CHECK_INTERVAL=?, TIMEOUT=?, CHECK_VALUE=?, LESS_MORE=?, INT_RANGE_MIN=?, INT_RANGE_MAX=?, PARAM_MODE=?, UNITS=?, MIN_VALUE=?, MAX_VALUE=?, FACTOR_VALUE=?, METER_TYPE=?, MODIFIED=?";
	/**
	 * Removing "=?" turns the SET list into a column list, e.g. "HOSTS_HOST_ID=?, CHECK_TYPE=?"
	 * into "HOSTS_HOST_ID, CHECK_TYPE"; a new column needs an entry in CHECK_VALUES, another "?"
	 * here and a value in checkValues.
	 */
	private static final String INSERT_CHECK_SQL = "INSERT INTO NM_CHECKS (" + CHECK_VALUES.replace("=?", "") + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) RETURNING CHECK_ID";
	// столбцы NM_CHECKS, которые setChecksOneParam меняет сам; прочие имена - уникальные параметры
	private static final Set<String> CHECK_COLUMNS = Set.of(CHECK_VALUES.replace("=?", "").split(", "));

	/** The checks of the hosts, and how many there are. */
	public ChecksInfoDTO getCheckList(List<Integer> hostIds) throws SQLException {
		// Integer.MAX_VALUE as the length means every check from the first.
		return getCheckList(hostIds, 0, Integer.MAX_VALUE);
	}

	/** length checks of the hosts from the start-th (from 0), and how many the hosts have in all. */
	public ChecksInfoDTO getCheckList(List<Integer> hostIds, int start, int length) throws SQLException {
		// The fragment starts with " AND" so it follows both CHECK_SELECT and the WHERE of
		// countChecks.
		String where = " AND NM_CHECKS.HOSTS_HOST_ID IN (" + marks(hostIds.size()) + ")";
		ChecksInfoDTO info = new ChecksInfoDTO();
		info.getChecks().addAll(selectChecks(where, hostIds, start, length));
		// The total counts all of the hosts' checks not removed, regardless of start and length,
		// so a caller can page through them.
		info.setTotalCount(countChecks(where, hostIds));
		return info;
	}

	public List<CheckTO> getCheckList() throws SQLException {
		return selectChecks("", List.of(), 0, Integer.MAX_VALUE);
	}

	/** The count of all checks and count checks from the start-th. */
	public Pair<Integer, List<CheckTO>> getCheckList(int start, int count) throws SQLException {
		return new Pair<>(countChecks("", List.of()), selectChecks("", List.of(), start, count));
	}

	public List<CheckTO> getCheckListById(List<Integer> ids) throws SQLException {
		return selectChecks(" AND NM_CHECKS.CHECK_ID IN (" + marks(ids.size()) + ")", ids, 0, Integer.MAX_VALUE);
	}

	/**
	 * Inserts the check with its state row, unique params and alerts; returns it with its id, or null
	 * if the database refused it. With notify the monitoring service is asked to read it.
	 */
	public CheckTO saveCheckToDB(CheckTO check, boolean notify) throws ClassNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// The timestamp is set on the object before the insert so the stored MODIFIED and the
			// returned check agree.
			check.setModified(new Timestamp(System.currentTimeMillis()));
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(INSERT_CHECK_SQL);
			setParams(statement, checkValues(check));
			try (ResultSet rs = statement.executeQuery()) {
				rs.next();
				check.setCheck_id(rs.getInt(1));
			}
			// The state row starts with LASTSTATE -1, the value readState also gives a check with
			// no state, and takes NET_ID from the host; an unknown host inserts no state row.
			update("INSERT INTO NM_CHECKS_DYN (CHECKS_CHECK_ID, NET_ID, LASTSTATE, LASTMESSAGE) SELECT ?, NET_ID, -1, '' FROM NM_HOSTS WHERE HOST_ID = ?",
					check.getCheck_id(), check.getHost_id());
			// Runs after the insert because the params and alerts are keyed by the new CHECK_ID.
			saveUniqueParamsAndAlerts(check);
			if (notify) {
				checkAction(DBA_RELOADCHECK, check.getCheck_id());
			}
			return check;
		} catch (SQLException e) {
			// Any SQLException is logged and the caller gets null instead of an exception.
			log.error(e.getMessage(), e);
			return null;
		} finally {
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	/**
	 * Saves a copy of the check for each host, with useHostAddress polling the host's address;
	 * returns the saved checks.
	 */
	public List<CheckTO> saveChecksToDB(CheckTO check, List<HostTO> hosts, boolean notify, boolean useHostAddress) throws ClassNotFoundException {
		List<Integer> ids = new ArrayList<>();
		for (HostTO host : hosts) {
			// The same CheckTO is reused for every host and saveCheckToDB overwrites its id, so
			// only the ids are kept and the checks are read back afterwards.
			check.setHost_id(host.getHost_id());
			if (useHostAddress) {
				// With useHostAddress the copy polls the host's IP, or its name when it has no IP.
				check.setAddress(hostAddress(host));
			}
			CheckTO saved = saveCheckToDB(check, notify);
			if (saved != null) {
				ids.add(saved.getCheck_id());
			}
		}
		try {
			return getCheckListById(ids);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return new ArrayList<>();
		}
	}

	/** Stores the check, its unique params and alerts; returns the time it was saved, or null. */
	public Timestamp updateCheck(CheckTO check, boolean notify) throws ClassNotFoundException {
		try {
			check.setModified(new Timestamp(System.currentTimeMillis()));
			List<Object> params = new ArrayList<>(Arrays.asList(checkValues(check)));
			params.add(check.getCheck_id());
			// The check id is the nineteenth parameter; when no row matches, null comes back and
			// the params and alerts are left alone.
			if (update("UPDATE NM_CHECKS SET " + CHECK_VALUES + " WHERE CHECK_ID = ?", params.toArray()) == 0) {
				return null;
			}
			saveUniqueParamsAndAlerts(check);
			if (notify) {
				checkAction(DBA_RELOADCHECK, check.getCheck_id());
			}
			return check.getModified();
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/** Marks the checks removed (IS_DELETED = 1); the monitoring service drops them. */
	public void removeChecksFromDB(List<Integer> ids, boolean notify) throws ClassNotFoundException {
		try {
			// Checks are only marked; CHECK_SELECT and countChecks keep rows with IS_DELETED NULL,
			// so these drop out of every check list.
			update("UPDATE NM_CHECKS SET IS_DELETED = 1 WHERE CHECK_ID IN (" + marks(ids.size()) + ")", ids.toArray());
			if (notify) {
				for (Integer id : ids) {
					checkAction(DBA_RELOADCHECK, id);
				}
			}
		} catch (SQLException e) {
			// Unlike the other check methods, a failure here reaches the caller as an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/** Fills the check's unique params and alerts from the database. */
	public CheckTO getUniqueParamsAndAlertsForCheck(CheckTO check) throws ClassNotFoundException {
		try {
			// The NAME and VAL aliases let readParams read both tables with the same code.
			check.setUniqueParams(readParams("SELECT PARAM_NAME AS NAME, PARAM_VALUE AS VAL FROM NM_CHECK_PARAMS WHERE CHECKS_CHECK_ID = ?", check.getCheck_id()));
			check.setAlerts(readParams("SELECT ALERT_NAME AS NAME, ALERT_VALUE AS VAL FROM NM_CHECK_ALERTS WHERE CHECKS_CHECK_ID = ?", check.getCheck_id()));
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return check;
	}

	/** Gives the checks one value: a column of NM_CHECKS by its name, else a unique param. */
	public boolean setChecksOneParam(String paramName, String paramValue, List<Integer> ids) throws ClassNotFoundException {
		try {
			// Upper-cased to match CHECK_COLUMNS: "timeout" becomes TIMEOUT and updates that
			// column, while a name such as "port" is not a column and goes to NM_CHECK_PARAMS
			// under its original case.
			String column = paramName.toUpperCase();
			for (Integer id : ids) {
				if (CHECK_COLUMNS.contains(column)) {
					// A name reaches the SQL text only after matching one of the fixed column
					// names in CHECK_COLUMNS; the value is still bound.
					update("UPDATE NM_CHECKS SET " + column + " = ?, MODIFIED = CURRENT_TIMESTAMP WHERE CHECK_ID = ?", paramValue, id);
				} else {
					// UPDATE OR INSERT ... MATCHING replaces the value when the check already has
					// the param and adds a row otherwise.
					update("UPDATE OR INSERT INTO NM_CHECK_PARAMS (CHECKS_CHECK_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?) MATCHING (CHECKS_CHECK_ID, PARAM_NAME)",
							id, paramName, paramValue);
					// MODIFIED is moved on here as well, as in the column branch.
					update("UPDATE NM_CHECKS SET MODIFIED = CURRENT_TIMESTAMP WHERE CHECK_ID = ?", id);
				}
			}
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Copies the pattern checks, with their unique params and alerts, to each host (id and the
	 * address to poll); returns the new checks.
	 */
	public List<CheckTO> createPatternChecksForHost(List<Integer> patternCheckIds, HashMap<Integer, String> hostIdsAddresses) throws ClassNotFoundException {
		List<CheckTO> created = new ArrayList<>();
		try {
			for (Map.Entry<Integer, String> host : hostIdsAddresses.entrySet()) {
				// The pattern checks are read again for every host, because saveCheckToDB
				// overwrites id, host and address on the objects it saves.
				for (CheckTO check : getCheckListById(patternCheckIds)) {
					// selectChecks fills no params or alerts, so they are loaded before the copy
					// is saved.
					getUniqueParamsAndAlertsForCheck(check);
					check.setHost_id(host.getKey());
					check.setAddress(host.getValue());
					CheckTO saved = saveCheckToDB(check, true);
					if (saved != null) {
						created.add(saved);
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return created;
	}

	/**
	 * Copies the pattern host into the group under the new map and remote names, with copies of its
	 * checks that poll the new host; returns the new host.
	 */
	public List<HostTO> createPatternHostForGroup(int groupId, int patternHostId, String mapName, String remoteName) throws ClassNotFoundException {
		List<HostTO> created = new ArrayList<>();
		try {
			List<HostTO> patterns = getHostByIds(List.of(patternHostId), true);
			if (patterns.isEmpty()) {
				return created;
			}
			HostTO host = patterns.get(0);
			host.setHierarchy(groupId);
			host.setMap_name(mapName);
			host.setRemote_name(remoteName);
			host.setIp(remoteName.split("\\.").length == 4 ? remoteName : null);
			// saveHostToDB sets the new id on this object, and the check copies below use that id.
			created = saveHostToDB(List.of(host), true);
			List<Integer> checkIds = new ArrayList<>();
			// The checks are read by the pattern's id, held in the parameter, not by the host
			// object that now carries the new id.
			for (CheckTO check : getCheckList(List.of(patternHostId)).getChecks()) {
				checkIds.add(check.getCheck_id());
			}
			HashMap<Integer, String> hostAddress = new HashMap<>();
			hostAddress.put(host.getHost_id(), hostAddress(host));
			createPatternChecksForHost(checkIds, hostAddress);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
		return created;
	}

	/** Asks the monitoring service to poll the checks now: one ACTIONS row a check. */
	public boolean forsedChecking(List<CheckTO> checks) throws ClassNotFoundException {
		try {
			for (CheckTO check : checks) {
				checkAction(DBA_CHECKNOW, check.getCheck_id());
			}
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/** The checks with their state as the monitoring service last wrote it. */
	public List<CheckTO> refreshChecksStatus(List<CheckTO> checks) throws ClassNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet rs = null;
		try {
			connection = DbConnection.getConnection();
			// One statement serves every check; only the parameter changes between runs.
			statement = connection.prepareStatement("SELECT LASTSTATE, LASTMESSAGE, LASTVALUE, LASTCHECKTIME FROM NM_CHECKS_DYN WHERE CHECKS_CHECK_ID = ?");
			for (CheckTO check : checks) {
				statement.setInt(1, check.getCheck_id());
				rs = new SafeResultSet(statement.executeQuery());
				// A check with no state row keeps the state it arrived with.
				if (rs.next()) {
					readState(check, rs);
				}
				closeResultSet(rs);
			}
		} catch (SQLException e) {
			// On an error the checks come back with what was refreshed before it.
			log.error(e.getMessage(), e);
		} finally {
			closeResultSet(rs);
			closeStatement(statement);
			closeConnection(connection);
		}
		return checks;
	}

	/** Response times of the checks in the period (RT_STATS). */
	public List<ChartTO> getChartResponseTimeValues(List<Integer> checkIds, Date since, Date till) throws ClassNotFoundException {
		return getChartValues("RT_STATS", "RT_VALUE", checkIds, since, till);
	}

	/** Values the checks read in the period (VAR_STATS). */
	public List<ChartTO> getChartVarStatValues(List<Integer> checkIds, Date since, Date till) throws ClassNotFoundException {
		return getChartValues("VAR_STATS", "VAR_VALUE", checkIds, since, till);
	}

	/** The values a new check of the host starts with: on, polling the host every minute. */
	public void setDefaultCommonCheckValues(CheckTO check, HostTO host) {
		check.setHost_id(host.getHost_id());
		check.setAddress(hostAddress(host));
		check.setCheck_on(1);
		check.setCheck_interval(60);
		check.setTimeOut(5000);
	}

	private List<ChartTO> getChartValues(String table, String column, List<Integer> checkIds, Date since, Date till) {
		List<ChartTO> charts = new ArrayList<>();
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet rs = null;
		try {
			connection = DbConnection.getConnection();
			// Both bounds are exclusive, unlike the log filters of appendRange, so a value stamped
			// exactly at since or till is left out.
			statement = connection.prepareStatement("SELECT CHECKS_CHECK_ID, DATE_TIME, " + column + ", STATUS FROM " + table
					+ " WHERE CHECKS_CHECK_ID IN (" + marks(checkIds.size()) + ") AND DATE_TIME > ? AND DATE_TIME < ? ORDER BY CHECKS_CHECK_ID, DATE_TIME");
			List<Object> params = new ArrayList<>(checkIds);
			params.add(new Timestamp(since.getTime()));
			params.add(new Timestamp(till.getTime()));
			setParams(statement, params.toArray());
			rs = new SafeResultSet(statement.executeQuery());
			while (rs.next()) {
				// Rows are grouped into one ChartTO per check; sorting by check then time puts
				// each chart's values in time order.
				ChartRepository.findOrCreateChartTOByCheckId(rs.getInt("CHECKS_CHECK_ID"), charts).getValues()
						.add(new ValueStateTO(rs.getTimestamp("DATE_TIME"), rs.getDouble(column), rs.getInt("STATUS")));
			}
		} catch (SQLException e) {
			// A failed query reaches the caller as an unchecked exception instead of an empty
			// list.
			throw new IllegalStateException(e);
		} finally {
			closeResultSet(rs);
			closeStatement(statement);
			closeConnection(connection);
		}
		return charts;
	}

	private List<CheckTO> selectChecks(String where, List<?> params, int start, int length) throws SQLException {
		List<Object> values = new ArrayList<>(params);
		// start and length go last to bind the OFFSET and FETCH NEXT placeholders that follow the
		// caller's conditions.
		values.add(start);
		values.add(length);
		List<CheckTO> checks = new ArrayList<>();
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet rs = null;
		try {
			connection = DbConnection.getConnection();
			// Sorting by host and check id gives every page a fixed order, so consecutive offsets
			// do not repeat or skip checks.
			statement = connection.prepareStatement(CHECK_SELECT + where + " ORDER BY NM_CHECKS.HOSTS_HOST_ID, NM_CHECKS.CHECK_ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
			setParams(statement, values.toArray());
			rs = new SafeResultSet(statement.executeQuery());
			while (rs.next()) {
				CheckTO check = new CheckTO();
				check.setCheck_id(rs.getInt("CHECK_ID"));
				check.setHost_id(rs.getInt("HOSTS_HOST_ID"));
				check.setCheck_type(rs.getInt("CHECK_TYPE"));
				check.setAddress(rs.getString("ADDRESS"));
				check.setDescription(rs.getString("DESCRIPTION"));
				check.setCheck_on(rs.getInt("CHECK_ON"));
				check.setCheck_interval(rs.getInt("CHECK_INTERVAL"));
				check.setTimeOut(rs.getInt("TIMEOUT"));
				check.setValue(rs.getString("CHECK_VALUE"));
				check.setLessMore(rs.getInt("LESS_MORE"));
				check.setIntRangeMin(rs.getInt("INT_RANGE_MIN"));
				check.setIntRangeMax(rs.getInt("INT_RANGE_MAX"));
				check.setParamMode(rs.getInt("PARAM_MODE"));
				check.setUnits(rs.getString("UNITS"));
				check.setMinValue(rs.getDouble("MIN_VALUE"));
				check.setMaxValue(rs.getDouble("MAX_VALUE"));
				check.setFactorValue(rs.getDouble("FACTOR_VALUE"));
				// The meter type is stored as the enum's ordinal, so reordering MeterType changes
				// the meaning of stored rows; NULL stays null.
				check.setMeterType(rs.getString("METER_TYPE") == null ? null : MeterType.values()[rs.getInt("METER_TYPE")]);
				check.setModified(rs.getTimestamp("MODIFIED"));
				readState(check, rs);
				checks.add(check);
			}
		} finally {
			closeResultSet(rs);
			closeStatement(statement);
			closeConnection(connection);
		}
		return checks;
	}

	private int countChecks(String where, List<?> params) throws SQLException {
		// Counts with the same fragment and params as selectChecks, without the state join, so the
		// total matches the rows a full listing would return.
		return (int) count("SELECT COUNT(*) FROM NM_CHECKS WHERE NM_CHECKS.IS_DELETED IS NULL" + where, params.toArray());
	}

	// состояние проверки из NM_CHECKS_DYN; без строки состояния - "не проверялась"
	private static void readState(CheckTO check, SafeResultSet rs) throws SQLException {
		// NULL, including a check with no state row, reads as -1.
		check.setLastState(rs.getString("LASTSTATE") == null ? -1 : rs.getInt("LASTSTATE"));
		check.setLastMessage(rs.getString("LASTMESSAGE"));
		check.setLastValue(rs.getString("LASTVALUE"));
		check.setLastCheckTime(rs.getTimestamp("LASTCHECKTIME"));
	}

	// значения CHECK_VALUES по порядку
	private static Object[] checkValues(CheckTO check) {
		// The array follows the column order of CHECK_VALUES; the meter type is written as its
		// ordinal.
		return new Object[] {check.getHost_id(), check.getCheck_type(), check.getAddress(), check.getDescription(),
				check.getCheck_on(), check.getCheck_interval(), check.getTimeOut(), check.getValue(), check.getLessMore(),
				check.getIntRangeMin(), check.getIntRangeMax(), check.getParamMode(), check.getUnits(), check.getMinValue(),
				check.getMaxValue(), check.getFactorValue(), check.getMeterType() == null ? null : check.getMeterType().ordinal(),
				check.getModified()};
	}

	private static void saveUniqueParamsAndAlerts(CheckTO check) throws SQLException {
		// Deleting first makes the stored params exactly the check's map: an empty map clears them
		// and a name left out of the map is dropped.
		update("DELETE FROM NM_CHECK_PARAMS WHERE CHECKS_CHECK_ID = ?", check.getCheck_id());
		for (Map.Entry<String, String> param : check.getUniqueParams().entrySet()) {
			update("INSERT INTO NM_CHECK_PARAMS (CHECKS_CHECK_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?)", check.getCheck_id(), param.getKey(), param.getValue());
		}
		update("DELETE FROM NM_CHECK_ALERTS WHERE CHECKS_CHECK_ID = ?", check.getCheck_id());
		for (Map.Entry<String, String> alert : check.getAlerts().entrySet()) {
			update("INSERT INTO NM_CHECK_ALERTS (CHECKS_CHECK_ID, ALERT_NAME, ALERT_VALUE) VALUES (?, ?, ?)", check.getCheck_id(), alert.getKey(), alert.getValue());
		}
	}

	private static HashMap<String, String> readParams(String sql, int checkId) throws SQLException {
		HashMap<String, String> params = new HashMap<>();
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet rs = null;
		try {
			connection = DbConnection.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setInt(1, checkId);
			rs = new SafeResultSet(statement.executeQuery());
			while (rs.next()) {
				// Keyed by NAME, so a name stored twice keeps the value of the last row read.
				params.put(rs.getString("NAME"), rs.getString("VAL"));
			}
		} finally {
			closeResultSet(rs);
			closeStatement(statement);
			closeConnection(connection);
		}
		return params;
	}

	// запрос службе мониторинга той сети, где хост проверки
	private static void checkAction(int actionId, int checkId) throws SQLException {
		// The LEFT JOIN still writes a request for a check whose host row is missing, with a null
		// net; an unknown check id writes nothing.
		update("INSERT INTO Actions (action_id, net_id, check_id, host_id, param, param2)"
				+ " SELECT ?, NM_HOSTS.NET_ID, CHECK_ID, HOSTS_HOST_ID, '', '' FROM NM_CHECKS LEFT JOIN NM_HOSTS ON NM_HOSTS.HOST_ID = NM_CHECKS.HOSTS_HOST_ID"
				+ " WHERE CHECK_ID = ?", actionId, checkId);
	}

	// адрес, который опрашивают проверки хоста: IP, иначе имя
	private static String hostAddress(HostTO host) {
		return host.getIp() != null && !host.getIp().isEmpty() ? host.getIp() : host.getRemote_name();
	}

	/* Alerts and logs */

	/**
	 * The alert log records the filter selects, newest first, of the nets (and maps) the user may
	 * see. A failed query is logged and gives what was read so far.
	 */
	public AlertLogsDTO getAlertLog(LogAlertFilter filter) throws ClassNotFoundException {
		AlertLogsDTO result = new AlertLogsDTO();
		StringBuilder where = new StringBuilder();
		List<Object> params = new ArrayList<>();
		// Every filter is optional and adds its condition and value only when set, so an empty
		// filter returns the whole visible log.
		appendRange(where, params, "LOG_ALERT.DATE_TIME", filter.getDateFrom(), filter.getDateTo());
		appendEquals(where, params, "LOG_ALERT.HOST_NAME", filter.getHostName());
		appendEquals(where, params, "SERVERS.SERVER_NAME", filter.getServerName());
		appendContaining(where, params, "LOG_ALERT.MESSAGE", filter.getMessage());
		// Only the alert log is filtered by maps, since byMaps adds conditions on a HOST_ID
		// column.
		readLog("LOG_ALERT", "LOG_ALERT.HOST_NAME", true, where, params, resultSet -> {
			LogAlertTO to = new LogAlertTO();
			to.setDateTime(new Date(resultSet.getTimestamp("DATE_TIME").getTime()));
			to.setHostName(resultSet.getString("HOST_NAME"));
			to.setHostAddr(resultSet.getString("HOST_ADDR"));
			to.setMessage(resultSet.getString("MESSAGE"));
			to.setServerName(resultSet.getString("SERVER_NAME"));
			to.setCheckTypeId(resultSet.getInt("CHECK_TYPE_ID"));
			return to;
		}, result.getLogs(), result.getHosts(), result.getServers());
		return result;
	}

	/**
	 * The syslog records the filter selects, newest first, of the nets the user may see.
	 */
	public SyslogLogsDTO getSyslogLog(LogSyslogFilter filter) throws ClassNotFoundException {
		SyslogLogsDTO result = new SyslogLogsDTO();
		StringBuilder where = new StringBuilder();
		List<Object> params = new ArrayList<>();
		appendRange(where, params, "LOG_SYSLOG.DATE_TIME", filter.getDateFrom(), filter.getDateTo());
		appendEquals(where, params, "LOG_SYSLOG.SENDER_IP", filter.getSenderIp());
		appendEquals(where, params, "SERVERS.SERVER_NAME", filter.getServerName());
		// A null severity skips the filter, while 0 is a real value and filters.
		if (filter.getSeverity() != null) {
			where.append(" AND LOG_SYSLOG.SEVERITY = ?");
			params.add(filter.getSeverity());
		}
		appendContaining(where, params, "LOG_SYSLOG.MESSAGE_TEXT", filter.getMessageText());
		readLog("LOG_SYSLOG", "LOG_SYSLOG.SENDER_IP", false, where, params, resultSet -> {
			LogSyslogTO to = new LogSyslogTO();
			to.setDateTime(new Date(resultSet.getTimestamp("DATE_TIME").getTime()));
			to.setSenderIp(resultSet.getString("SENDER_IP"));
			to.setSeverity(resultSet.getInt("SEVERITY"));
			to.setFacility(resultSet.getInt("FACILITY"));
			to.setSource(resultSet.getString("SOURCE"));
			to.setMessageText(resultSet.getString("MESSAGE_TEXT"));
			return to;
		}, result.getLogs(), result.getHosts(), result.getServers());
		return result;
	}

	/**
	 * The trap records the filter selects, newest first, of the nets the user may see.
	 */
	public TrapLogsDTO getTrapLog(LogTrapFilter filter) throws ClassNotFoundException {
		TrapLogsDTO result = new TrapLogsDTO();
		StringBuilder where = new StringBuilder();
		List<Object> params = new ArrayList<>();
		appendRange(where, params, "LOG_TRAP.DATE_TIME", filter.getDateFrom(), filter.getDateTo());
		appendEquals(where, params, "LOG_TRAP.SENDER_IP", filter.getSenderIp());
		appendEquals(where, params, "SERVERS.SERVER_NAME", filter.getServerName());
		appendContaining(where, params, "LOG_TRAP.VAR_LIST", filter.getVarList());
		readLog("LOG_TRAP", "LOG_TRAP.SENDER_IP", false, where, params, resultSet -> {
			LogTrapTO to = new LogTrapTO();
			to.setDateTime(new Date(resultSet.getTimestamp("DATE_TIME").getTime()));
			to.setDestIp(resultSet.getString("DEST_IP"));
			to.setSenderIp(resultSet.getString("SENDER_IP"));
			to.setEnterprise(resultSet.getString("ENTERPRISE"));
			to.setGeneric(resultSet.getInt("GENERIC_TRAP"));
			to.setSpecific(resultSet.getInt("SPECIFIC_TRAP"));
			to.setUptime(resultSet.getLong("UPTIME"));
			to.setVarList(resultSet.getString("VAR_LIST"));
			return to;
		}, result.getLogs(), result.getHosts(), result.getServers());
		return result;
	}

	/**
	 * Turns the current row into one record; the three log readers each pass their own mapping.
	 */
	private interface LogRow<T> {
		T read(SafeResultSet resultSet) throws SQLException;
	}

	/**
	 * The rows of a log table (with its server's name) that the user's access lists and the where
	 * conditions keep, newest first; hosts and servers get the values of hostColumn and of the
	 * server names over the whole log the user may see, each once.
	 */
	private static <T> void readLog(String table, String hostColumn, boolean byMaps, StringBuilder where,
			List<Object> whereParams, LogRow<T> row, List<T> logs, List<String> hosts, List<String> servers) {
		// WHERE 1 = 1 lets the access clause, the filter and distinct's own condition all start
		// with AND.
		String from = " FROM " + table + " LEFT JOIN SERVERS ON SERVERS.NET_ID = " + table + ".NET_ID WHERE 1 = 1";
		StringBuilder access = new StringBuilder();
		List<Object> accessParams = new ArrayList<>();
		appendAccess(access, accessParams, table, byMaps);
		// Access values come first and filter values after, matching the order of access and where
		// in the SQL.
		List<Object> params = new ArrayList<>(accessParams);
		params.addAll(whereParams);
		String sql = "SELECT " + table + ".*, SERVERS.SERVER_NAME" + from + access + where
				+ " ORDER BY " + table + ".DATE_TIME DESC, " + table + ".ID DESC";
		Connection connection = null;
		PreparedStatement statement = null;
		SafeResultSet resultSet = null;
		try {
			connection = DbConnection.getConnection();
			statement = prepare(connection, sql, params);
			resultSet = new SafeResultSet(statement.executeQuery());
			while (resultSet.next()) {
				logs.add(row.read(resultSet));
			}
			// Host and server choices use the access conditions only, not the filter, and run on
			// the same connection.
			hosts.addAll(distinct(connection, hostColumn, from + access, accessParams));
			servers.addAll(distinct(connection, "SERVERS.SERVER_NAME", from + access, accessParams));
		} catch (SQLException e) {
			// A failure is logged; the lists keep whatever was added before it.
			log.error(e.getMessage(), e);
		} finally {
			closeResultSet(resultSet);
			closeStatement(statement);
			closeConnection(connection);
		}
	}

	/** The number of records in the whole alert log. */
	public Long logAlertCount() throws SQLException {
		// Counts the whole table, without the user's access lists.
		return count("SELECT count(*) FROM LOG_ALERT");
	}

	public void clearLogAlert() throws SQLException {
		update("DELETE FROM LOG_ALERT");
	}

	public void clearLogSyslog() throws SQLException {
		update("DELETE FROM LOG_SYSLOG");
	}

	public void clearLogTrap() throws SQLException {
		update("DELETE FROM LOG_TRAP");
	}

	/**
	 * The user's access lists, as AlertRepository applies them to ALERTS: the NET_IDs (rows of no
	 * net stay) and, for tables with a HOST_ID, the hosts on the user's maps.
	 */
	private static void appendAccess(StringBuilder sql, List<Object> params, String table, boolean byMaps) {
		AuthenticationUser authentication = getAuthentication();
		String access = authentication.getAccess();
		// An empty access string adds no net condition, so that user sees every net.
		if (!access.isEmpty()) {
			sql.append(" AND (" + table + ".NET_ID IN (" + marks(access, params) + ") OR " + table + ".NET_ID IS NULL)");
		}
		String mapAccess = authentication.getMapAccess();
		if (byMaps && mapAccess != null && !mapAccess.isEmpty()) {
			// Rows with HOST_ID NULL or 0 are not tied to a host and pass the map filter.
			sql.append(" AND (" + table + ".HOST_ID IS NULL OR " + table + ".HOST_ID = 0 OR " + table
					+ ".HOST_ID IN (SELECT DISTINCT MAP_OBJECTS.HOST_ID FROM MAP_OBJECTS"
					+ " WHERE NOT MAP_OBJECTS.HOST_ID IS NULL AND MAP_OBJECTS.MAPS_MAP_ID IN (" + marks(mapAccess, params) + ")))");
		}
	}

	/** One parameter mark a number of the comma-separated list. */
	private static String marks(String list, List<Object> params) {
		List<String> ids = accessList(list);
		// Adds the ids to params as it builds the marks, so appendAccess must append clauses in
		// the order their values are bound.
		params.addAll(ids);
		return marks(ids.size());
	}

	private static void appendRange(StringBuilder sql, List<Object> params, String column, Date from, Date to) {
		if (from != null) {
			// Both bounds are inclusive here: a record stamped exactly at from or to is kept.
			sql.append(" AND " + column + " >= ?");
			params.add(new Timestamp(from.getTime()));
		}
		if (to != null) {
			sql.append(" AND " + column + " <= ?");
			params.add(new Timestamp(to.getTime()));
		}
	}

	private static void appendEquals(StringBuilder sql, List<Object> params, String column, String value) {
		// A null or empty value adds no condition.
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
		setParams(statement, params.toArray());
		return statement;
	}

	/** The values of a column over the rows of a FROM ... WHERE clause, each once, in order. */
	private static List<String> distinct(Connection connection, String column, String from, List<Object> params) throws SQLException {
		List<String> values = new ArrayList<>();
		// The appended AND needs the from text to end in a WHERE clause; null values are left out
		// and ORDER BY 1 sorts the names.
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
			// Settings live in the single row with ID 1; with no such row the caller gets a
			// SettingsTO with its defaults.
			statement = connection.prepareStatement("SELECT LANG, STAT_DAYS FROM SETTINGS WHERE ID = 1");
			resultSet = new SafeResultSet(statement.executeQuery());
			if (resultSet.next()) {
				// The language is stored by name(), as saveSettings writes it, so valueOf reads
				// back the same constant.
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
			// Three name and value pairs written as text; ENABLED is converted with boolToStr,
			// which strToBool reads back.
			String[][] params = {{"ENABLED", Utils.boolToStr(enabled)}, {"PORT", String.valueOf(port)},
					{"STORE_DAYS", String.valueOf(storeDays)}};
			for (String[] param : params) {
				// KEY_TYPE is bound again on each pass together with the name and value of that
				// pass.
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
		// Unsaved values fall back to port 162, the standard SNMP trap port, and 30 days; a stored
		// value that is not a number makes parseInt throw.
		settingsTO.setPort(Integer.parseInt(params.getOrDefault("PORT", "162")));
		settingsTO.setStoreDays(Integer.parseInt(params.getOrDefault("STORE_DAYS", "30")));
		return settingsTO;
	}

	public SyslogSettingsTO getSyslogSettings() throws SQLException {
		Map<String, String> params = getParams(SettingsKeysType.syslog);
		SyslogSettingsTO settingsTO = new SyslogSettingsTO();
		settingsTO.setEnabled(Utils.strToBool(params.get("ENABLED")));
		// Unsaved values fall back to port 514, the standard syslog port, and 30 days.
		settingsTO.setPort(Integer.parseInt(params.getOrDefault("PORT", "514")));
		settingsTO.setStoreDays(Integer.parseInt(params.getOrDefault("STORE_DAYS", "30")));
		return settingsTO;
	}

	/** Проверка пароля: true, если под этим логином и паролем открывается соединение с базой. */
	public Boolean auth(String login, String password) {
		// The connection uses the given login instead of the pool's user and is closed by
		// try-with-resources, not by putConnection; isValid(0) sets no timeout, and any
		// SQLException counts as a failed check.
		try (Connection connection = DbConnection.getConnection(login, password, DbRole.USER)) {
			return connection.isValid(0);
		} catch (SQLException e) {
			return false;
		}
	}

	/** Число записей статистики проверок (RT_STATS и VAR_STATS). */
	public Long statCount() throws SQLException {
		// The two counts are scalar subqueries selected from the one-row system table
		// RDB$DATABASE, so the sum comes back as a single row.
		return count("SELECT (SELECT COUNT(*) FROM RT_STATS) + (SELECT COUNT(*) FROM VAR_STATS) FROM RDB$DATABASE");
	}

	/** Удаляет статистику (RT_STATS и VAR_STATS) проверок узлов hostIds. */
	public void delStat(List<Integer> hostIds) throws SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DbConnection.getConnection();
			// Each table gets one prepared DELETE run once per host, and the statement is closed
			// before the next table's is prepared.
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
		update(INSERT_ACTION_SQL, DBA_BACKUPSTAT, 1, 0, 0, "", "");
	}

	public Lang getLang() throws SQLException {
		// Reads the whole settings row and returns only its language.
		return getSettings().getLang();
	}
}
