package com.brivatia.netmonitor.server.maps;

import com.brivatia.netmonitor.server.Db;

import java.sql.SQLException;

/** Hosts and checks made by the tests, on net 1 (the test logins' access). */
final class MapChecks {
	private MapChecks() {
	}

	static int host(String name) throws SQLException {
		return ((Number) Db.query("insert into NM_HOSTS (REMOTE_NAME, MAP_NAME, NET_ID) values (?, ?, 1) returning HOST_ID",
				name, name).get(0)[0]).intValue();
	}

	/** A check of the host; with a state, also its NM_CHECKS_DYN row. */
	static int check(int hostId, int type, Integer state, String message, String value) throws SQLException {
		int id = ((Number) Db.query("insert into NM_CHECKS (HOSTS_HOST_ID, CHECK_TYPE, DESCRIPTION) values (?, ?, 'd') returning CHECK_ID",
				hostId, type).get(0)[0]).intValue();
		if (state != null) {
			Db.exec("insert into NM_CHECKS_DYN (CHECKS_CHECK_ID, NET_ID, LASTSTATE, LASTCHECKTIME, LASTMESSAGE, LASTVALUE)"
					+ " values (?, 1, ?, current_timestamp, ?, ?)", id, state, message, value);
		}
		return id;
	}
}
