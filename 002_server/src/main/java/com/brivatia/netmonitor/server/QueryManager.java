package com.brivatia.netmonitor.server;

import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.server.db.DbRole;
import com.brivatia.netmonitor.shared.Lang;
import com.brivatia.netmonitor.shared.SettingsKeysType;
import com.brivatia.netmonitor.shared.Utils;
import com.brivatia.netmonitor.shared.to.SettingsTO;
import com.brivatia.netmonitor.shared.to.SyslogSettingsTO;
import com.brivatia.netmonitor.shared.to.TrapSettingsTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
