/*
 * Exercises the check service over RPC as an administrator against a live database. Each test
 * inserts servers and hosts with direct SQL, calls service methods through WebApp.rpc, and
 * compares the answers with what NM_CHECKS, NM_CHECKS_DYN and ACTIONS hold. The static helpers
 * build the rows and transfer objects the tests share. check builds the same check every time, so
 * later assertions can expect its description, PORT parameter and SOUND alert. Tests insert fresh
 * rows and read them back by their generated ids, and they leave those rows in place.
 */
package com.brivatia.netmonitor.server.checks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.CheckService;
import com.brivatia.netmonitor.shared.to.CheckTO;
import com.brivatia.netmonitor.shared.to.ChecksInfoDTO;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.util.Pair;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CheckServiceTest {
	/**
	 * One administrator session per test instance; JUnit creates a new instance for each test
	 * method by default.
	 */
	private final WebApp app = WebApp.admin();

	/**
	 * Inserts a server row and returns the NET_ID the database generates for it, so each caller
	 * gets a net of its own.
	 */
	static int server() throws Exception {
		return (Integer) Db.query("INSERT INTO SERVERS (SERVER_NAME) VALUES ('checks') RETURNING NET_ID").get(0)[0];
	}

	/**
	 * Inserts a host and returns its generated HOST_ID. The nanoTime suffix keeps REMOTE_NAME
	 * distinct between calls, and a null group is stored as HIERARCHY -1. Every host gets
	 * DESCRIPTION 'pattern', which the pattern-host test expects to see copied to the new host.
	 */
	static int host(Integer netId, String ip, Integer group) throws Exception {
		return (Integer) Db.query("INSERT INTO NM_HOSTS (REMOTE_NAME, IP, MAP_NAME, NET_ID, HIERARCHY, DESCRIPTION) VALUES (?, ?, ?, ?, ?, 'pattern') RETURNING HOST_ID",
				"h" + System.nanoTime(), ip, "map", netId, group == null ? -1 : group).get(0)[0];
	}

	static HostTO hostTO(int id) {
		HostTO host = new HostTO();
		host.setHost_id(id);
		host.setIp("192.0.2." + (id % 250));
		return host;
	}

	/**
	 * Builds an unsaved check of type 3 that is switched on, with interval 60, one unique
	 * parameter PORT=80 and one alert SOUND=alarm.wav; the update test changes exactly these maps.
	 */
	static CheckTO check(String description) {
		CheckTO check = new CheckTO();
		check.setCheck_type(3);
		check.setDescription(description);
		check.setCheck_on(1);
		check.setCheck_interval(60);
		check.getUniqueParams().put("PORT", "80");
		check.getAlerts().put("SOUND", "alarm.wav");
		return check;
	}

	/**
	 * Keeps list order, so comparisons of these id lists also check the order the service answers
	 * in.
	 */
	static List<Integer> ids(List<CheckTO> checks) {
		return checks.stream().map(CheckTO::getCheck_id).collect(Collectors.toList());
	}

	/**
	 * Reads the ACTIONS rows of one check, oldest first by ID, as action id, net, check and host,
	 * in the order the tests compare them.
	 */
	static List<Object[]> actions(int checkId) throws Exception {
		return Db.query("SELECT ACTION_ID, NET_ID, CHECK_ID, HOST_ID FROM ACTIONS WHERE CHECK_ID = ? ORDER BY ID", checkId);
	}

	@Test
	void checksSavedForHostsAreReadPerHostPagedAndById() throws Exception {
		int netId = server();
		int h1 = host(netId, null, null), h2 = host(netId, null, null);
		// Saving one check for two hosts yields one saved check per host, in the order of the host
		// list.
		List<CheckTO> saved = app.rpc(CheckService.class, "saveChecksToDB", check("http"), new ArrayList<>(List.of(hostTO(h1), hostTO(h2))));
		assertEquals(List.of(h1, h2), saved.stream().map(CheckTO::getHost_id).collect(Collectors.toList()));
		// The address comes from the host object passed in, since the NM_HOSTS row was inserted
		// with a null IP.
		assertEquals(hostTO(h2).getIp(), saved.get(1).getAddress());
		// A new check starts with LastState -1, both in the answer and in its NM_CHECKS_DYN row,
		// and that row also takes the host's net.
		assertEquals(-1, saved.get(0).getLastState());
		List<Object[]> dyn = Db.query("SELECT NET_ID, LASTSTATE FROM NM_CHECKS_DYN WHERE CHECKS_CHECK_ID = ?", saved.get(0).getCheck_id());
		assertEquals(List.of(netId, -1), Arrays.asList(dyn.get(0)));
		// Saving queues an action with id 5 for the new check, carrying its net and host.
		assertEquals(List.of(5, netId, saved.get(0).getCheck_id(), h1), Arrays.asList(actions(saved.get(0).getCheck_id()).get(0)));

		ArrayList<Integer> hosts = new ArrayList<>(List.of(h1, h2));
		ChecksInfoDTO all = app.rpc(CheckService.class, "getChecksForHosts", hosts);
		assertEquals(ids(saved), ids(all.getChecks()));
		assertEquals(2, all.getTotalCount());
		// Start 1 and length 5 leave only the second check, while the total still counts both, so
		// the total does not depend on paging.
		ChecksInfoDTO page = app.rpc(CheckService.class, "getRangeChecksForHosts", hosts, 1, 5);
		assertEquals(List.of(saved.get(1).getCheck_id()), ids(page.getChecks()));
		assertEquals(2, page.getTotalCount());

		List<CheckTO> byId = app.rpc(CheckService.class, "getChecksByIds", new ArrayList<>(List.of(saved.get(1).getCheck_id())));
		assertEquals("http", byId.get(0).getDescription());
		// The form without arguments includes these checks among all others. The paged form with 0
		// and 1 returns one check, and its first value is the count of checks whose IS_DELETED is
		// null.
		assertTrue(ids(app.rpc(CheckService.class, "getAllChecks")).containsAll(ids(saved)));
		Pair<Integer, List<CheckTO>> first = app.rpc(CheckService.class, "getAllChecks", 0, 1);
		assertEquals(1, first.getSecond().size());
		assertEquals(((Number) Db.query("SELECT COUNT(*) FROM NM_CHECKS WHERE IS_DELETED IS NULL").get(0)[0]).intValue(), first.getFirst());
	}

	@Test
	void checkSavedUpdatedGivenOneParamAndRemoved() throws Exception {
		int h = host(server(), "192.0.2.7", null);
		CheckTO check = check("ping");
		check.setHost_id(h);
		// This single-check save takes the host from the check itself rather than from a host
		// list.
		CheckTO saved = app.rpc(CheckService.class, "saveCheckToDB", check);
		int id = saved.getCheck_id();
		// The full read returns the parameter and alert maps that the save stored from the check.
		CheckTO full = app.<List<CheckTO>>rpc(CheckService.class, "getFullChecksByIds", new ArrayList<>(List.of(id))).get(0);
		assertEquals(Map.of("PORT", "80"), full.getUniqueParams());
		assertEquals(Map.of("SOUND", "alarm.wav"), full.getAlerts());

		full.setDescription("ping 2");
		full.getUniqueParams().put("PORT", "8080");
		// Clearing the map makes the update remove the stored alert, as the empty map read back
		// below shows.
		full.getAlerts().clear();
		// The answer is the modification time the update stored, which must equal
		// NM_CHECKS.MODIFIED below.
		Timestamp modified = app.rpc(CheckService.class, "updateCheck", full);
		assertNotNull(modified);
		CheckTO read = app.rpc(CheckService.class, "getUniqueParamsAndAlertsForCheck", full);
		assertEquals(Map.of("PORT", "8080"), read.getUniqueParams());
		assertTrue(read.getAlerts().isEmpty());
		assertEquals(List.of("ping 2", modified), Arrays.asList(Db.query("SELECT DESCRIPTION, MODIFIED FROM NM_CHECKS WHERE CHECK_ID = ?", id).get(0)));

		ArrayList<Integer> ids = new ArrayList<>(List.of(id));
		// A name that is a check field, check_interval, changes that field; an unknown name, OID,
		// is added to the unique parameters beside PORT, as the read below shows.
		assertTrue(app.<Boolean>rpc(CheckService.class, "setChecksOneParam", "check_interval", "120", ids));
		assertTrue(app.<Boolean>rpc(CheckService.class, "setChecksOneParam", "OID", "1.3.6", ids));
		CheckTO one = app.<List<CheckTO>>rpc(CheckService.class, "getFullChecksByIds", ids).get(0);
		assertEquals(120, one.getCheck_interval());
		assertEquals(Map.of("PORT", "8080", "OID", "1.3.6"), one.getUniqueParams());

		// Removal is soft: the row stays with IS_DELETED 1, but getChecksByIds no longer returns
		// it.
		app.rpc(CheckService.class, "removeChecks", ids);
		assertTrue(app.<List<CheckTO>>rpc(CheckService.class, "getChecksByIds", ids).isEmpty());
		assertEquals(1, Db.query("SELECT IS_DELETED FROM NM_CHECKS WHERE CHECK_ID = ?", id).get(0)[0]);
	}

	@Test
	void patternChecksAndAPatternHostAreCreated() throws Exception {
		// A null net leaves NET_ID empty on all three hosts, and the new pattern host is expected
		// to copy that null.
		Integer netId = null;
		// The group is an ordinary host row; only its id is used, as the HIERARCHY of the pattern
		// host created below.
		int group = host(netId, null, null);
		int pattern = host(netId, "192.0.2.20", null), other = host(netId, null, null);
		CheckTO check = check("pattern");
		check.setHost_id(pattern);
		int patternCheck = app.<CheckTO>rpc(CheckService.class, "saveCheckToDB", check).getCheck_id();

		HashMap<Integer, String> target = new HashMap<>(Map.of(other, "192.0.2.21"));
		// Copies each listed pattern check to each host in the map, using the map value as the
		// copy's address. The copy keeps the description and the unique parameters.
		List<CheckTO> copies = app.rpc(CheckService.class, "createPatternChecksForHost", new ArrayList<>(List.of(patternCheck)), target);
		assertEquals(1, copies.size());
		CheckTO copy = app.<List<CheckTO>>rpc(CheckService.class, "getFullChecksByIds", new ArrayList<>(ids(copies))).get(0);
		assertEquals(List.of(other, "192.0.2.21", "pattern", Map.of("PORT", "80")),
				List.of(copy.getHost_id(), copy.getAddress(), copy.getDescription(), copy.getUniqueParams()));

		// Creates a host from the pattern host inside the group. The given address becomes both
		// REMOTE_NAME and IP and the name becomes MAP_NAME, while the description and the null net
		// come from the pattern host.
		List<HostTO> created = app.rpc(CheckService.class, "createPatternHostForGroup", group, pattern, "Cam", "192.0.2.22");
		int newHost = created.get(0).getHost_id();
		assertEquals(Arrays.asList("192.0.2.22", "192.0.2.22", "Cam", group, "pattern", null),
				Arrays.asList(Db.query("SELECT REMOTE_NAME, IP, MAP_NAME, HIERARCHY, DESCRIPTION, NET_ID FROM NM_HOSTS WHERE HOST_ID = ?", newHost).get(0)));
		// The new host also receives the pattern host's checks, addressed to its own IP.
		ChecksInfoDTO checks = app.rpc(CheckService.class, "getChecksForHosts", new ArrayList<>(List.of(newHost)));
		assertEquals("192.0.2.22", checks.getChecks().get(0).getAddress());
	}

	@Test
	void forcedChecksLeaveActionsAndRefreshedStatesComeBack() throws Exception {
		int netId = server();
		int h = host(netId, null, null);
		CheckTO check = check("forced");
		check.setHost_id(h);
		CheckTO saved = app.rpc(CheckService.class, "saveCheckToDB", check);
		// Forcing queues action 4. The last row is the one checked, because saving already left an
		// action 5 before it.
		assertTrue(app.<Boolean>rpc(CheckService.class, "forsedChecking", new ArrayList<>(List.of(saved))));
		List<Object[]> rows = actions(saved.getCheck_id());
		assertEquals(List.of(4, netId, saved.getCheck_id(), h), Arrays.asList(rows.get(rows.size() - 1)));

		// Truncated to whole seconds, so the comparison after the database round trip does not
		// depend on how many fractional digits the column keeps.
		Timestamp time = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
		// Writes a result into the dynamic row directly; refreshChecksStatus must then answer
		// these four fields for the check.
		Db.exec("UPDATE NM_CHECKS_DYN SET LASTSTATE = 0, LASTMESSAGE = 'timeout', LASTVALUE = '5', LASTCHECKTIME = ? WHERE CHECKS_CHECK_ID = ?", time, saved.getCheck_id());
		CheckTO state = app.<List<CheckTO>>rpc(CheckService.class, "refreshChecksStatus", new ArrayList<>(List.of(saved))).get(0);
		assertEquals(List.of(0, "timeout", "5", time), List.of(state.getLastState(), state.getLastMessage(), state.getLastValue(), state.getLastCheckTime()));
	}
}
