package com.brivatia.netmonitor.server.alert;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;

import java.sql.SQLException;
import java.util.concurrent.ThreadLocalRandom;

/** A login of role USER whose access lists the test sets, and fresh ids for the rows it makes. */
public final class AccessUser {
	private AccessUser() {
	}

	/** A number no other row uses. */
	public static int id() {
		return ThreadLocalRandom.current().nextInt(100_000, 1_000_000_000);
	}

	/** A monitoring server of this name; answers its NET_ID. */
	public static int server(String name) throws SQLException {
		int netId = id();
		Db.exec("INSERT INTO SERVERS (NET_ID, SERVER_NAME) VALUES (?, ?)", netId, name);
		return netId;
	}

	/** Logs in as "access7" with USER_ACCESS netIds and USER_MAP_ACCESS mapIds (lists ending in ","). */
	public static WebApp login(String netIds, String mapIds) throws SQLException {
		Db.exec("CREATE OR ALTER USER \"access7\" PASSWORD 'access7'");
		Db.exec("GRANT GUEST TO \"access7\"");
		Db.exec("UPDATE OR INSERT INTO USERS (USER_LOGIN, USER_NAME, USER_ROLE, USER_ACCESS, USER_MAP_ACCESS)"
				+ " VALUES ('access7', 'Access', 1, ?, ?) MATCHING (USER_LOGIN)", netIds, mapIds);
		return WebApp.login("access7", "access7");
	}
}
