/*
 * Exercises the host service over RPC as the administrator: group tree operations, saving and
 * reading hosts, server records, forced host checks and the count of failing checks. Helpers build
 * host objects and reduce answers to id sets, and treeHas walks the full tree so a node is found
 * at any depth. Several assertions rely on the admin's access list holding only net 1, so hosts
 * and servers on other nets are filtered out of the access-limited calls.
 */
package com.brivatia.netmonitor.server.hosts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.HostService;
import com.brivatia.netmonitor.shared.to.HostTO;
import com.brivatia.netmonitor.shared.to.ServerTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class HostServiceTest {
	private final WebApp app = WebApp.admin();

	/**
	 * The nanoTime suffix keeps names distinct between tests and runs that share the database.
	 */
	static String unique(String prefix) {
		return prefix + System.nanoTime();
	}

	private static Set<Integer> ids(List<HostTO> hosts) {
		return hosts.stream().map(HostTO::getHost_id).collect(Collectors.toSet());
	}

	/**
	 * Depth-first search: true when this node or any descendant carries the id.
	 */
	private static boolean treeHas(HostTO node, int id) {
		return node.getHost_id() == id || node.getChildren().stream().anyMatch(c -> treeHas(c, id));
	}

	/**
	 * Uses the name as both remote and map name, with RUNFIRSTONLY "0" and DT1 "-1"; the read test
	 * expects DT1 back unchanged.
	 */
	static HostTO host(String name, String ip, String netId) {
		HostTO host = new HostTO();
		host.setRemote_name(name);
		host.setMap_name(name);
		host.setIp(ip);
		host.setNet_id(netId);
		host.setRunfirstonly("0");
		host.setDT1("-1");
		return host;
	}

	@Test
	void groupCreatedRenamedMovedAndRemovedAsTheTreeShowsIt() {
		String name = unique("group");
		// Parent -1 places the group at the root, where getRootNodes must list it.
		List<HostTO> created = app.rpc(HostService.class, "createGroup", name, new ArrayList<>(List.of(-1)));
		assertEquals(1, created.size());
		int groupId = created.get(0).getHost_id();
		assertTrue(ids(app.rpc(HostService.class, "getRootNodes")).contains(groupId));

		int childId = app.<List<HostTO>>rpc(HostService.class, "createGroup", "child", new ArrayList<>(List.of(groupId))).get(0).getHost_id();
		int otherId = app.<List<HostTO>>rpc(HostService.class, "createGroup", "other", new ArrayList<>(List.of(-1))).get(0).getHost_id();
		// Only direct children are listed, and the other group sits at the root, so the set is
		// exactly the child.
		assertEquals(Set.of(childId), ids(app.rpc(HostService.class, "getChildNodes", groupId)));

		HostTO renamed = app.rpc(HostService.class, "renameGroup", groupId, name + "-new");
		assertEquals(name + "-new", renamed.getMap_name());
		// Renaming changes MAP_NAME, and the node answered is still a group.
		assertTrue(renamed.isGroup());

		// moveGroup moves one group under another. moveGroups then moves a list back under the
		// first group, and the full tree must still contain the child.
		assertTrue(app.<Boolean>rpc(HostService.class, "moveGroup", childId, otherId));
		assertEquals(Set.of(childId), ids(app.rpc(HostService.class, "getChildNodes", otherId)));
		assertTrue(ids(app.rpc(HostService.class, "getChildNodes", groupId)).isEmpty());
		assertTrue(app.<Boolean>rpc(HostService.class, "moveGroups", new ArrayList<>(List.of(childId)), groupId));
		assertTrue(treeHas(app.rpc(HostService.class, "getFullTree"), childId));

		// the group goes with everything under it
		assertTrue(app.<Boolean>rpc(HostService.class, "removeGroup", new ArrayList<>(List.of(groupId))));
		assertFalse(ids(app.rpc(HostService.class, "getRootNodes")).contains(groupId));
		HostTO tree = app.rpc(HostService.class, "getFullTree");
		assertFalse(treeHas(tree, groupId) || treeHas(tree, childId));
		assertTrue(treeHas(tree, otherId));
		// Hosts removed with their group are gone even from a direct id lookup.
		assertTrue(app.<List<HostTO>>rpc(HostService.class, "getHostsByIds", new ArrayList<>(List.of(childId)), false).isEmpty());
	}

	@Test
	void hostsSavedUpdatedAndReadByIdsAndByServerWithinTheUsersNets() {
		String name = unique("host");
		List<HostTO> hosts = new ArrayList<>(List.of(host(name + "a", "192.0.2.1", "1"), host(name + "b", "192.0.2.2", "1"),
				host(name + "c", "192.0.2.3", "2")));
		// Answers the hosts in the order sent, each with a generated id.
		List<HostTO> saved = app.rpc(HostService.class, "saveHostToDB", hosts);
		assertEquals(List.of(name + "a", name + "b", name + "c"), saved.stream().map(HostTO::getRemote_name).toList());
		HostTO a = saved.get(0);
		assertTrue(a.getHost_id() > 0);

		a.setIp("192.0.2.9");
		a.setDescription("moved");
		assertTrue(app.<Boolean>rpc(HostService.class, "updateHostInDB", a));

		List<Integer> allIds = new ArrayList<>(saved.stream().map(HostTO::getHost_id).toList());
		// net 2 is not in the admin's access list (1)
		List<HostTO> read = app.rpc(HostService.class, "getHostsByIds", allIds, true);
		// Only the two hosts on net 1 come back; sorting makes the comparison ignore the order of
		// the answer.
		assertEquals(List.of(allIds.get(0), allIds.get(1)), read.stream().map(HostTO::getHost_id).sorted().toList());
		HostTO readA = read.stream().filter(h -> h.getHost_id() == a.getHost_id()).findFirst().orElseThrow();
		assertEquals("192.0.2.9", readA.getIp());
		assertEquals("moved", readA.getDescription());
		// Fields the update did not touch keep their saved values.
		assertEquals("-1", readA.getDT1());
		assertEquals("1", readA.getNet_id());

		// Server id 1 must include both saved hosts on net 1.
		Set<Integer> byServer = ids(app.rpc(HostService.class, "getHostsByServerIds", new ArrayList<>(List.of(1))));
		assertTrue(byServer.containsAll(allIds.subList(0, 2)));
		assertTrue(ids(app.rpc(HostService.class, "getAllHostsLazy")).contains(allIds.get(1)));
	}

	@Test
	void serverAddedEditedListedAndDeleted() throws Exception {
		ServerTO server = new ServerTO();
		server.setServerName(unique("srv"));
		ServerTO added = app.rpc(HostService.class, "addServer", server);
		// The answer carries the NET_ID the database generated for the new server.
		assertTrue(added.getNetId() > 0);

		added.setServerName(added.getServerName() + "-new");
		added.setDisableAlert(true);
		assertTrue(app.<Boolean>rpc(HostService.class, "editServer", added));
		// The call without access filtering lists every server, including the new one.
		ServerTO listed = app.<List<ServerTO>>rpc(HostService.class, "getServers", false).stream()
				.filter(s -> s.getNetId() == added.getNetId()).findFirst().orElseThrow();
		assertEquals(added.getServerName(), listed.getServerName());
		assertTrue(listed.isDisableAlert());
		// with access: only the nets of the admin's access list (1)
		assertTrue(app.<List<ServerTO>>rpc(HostService.class, "getServers", true).stream().allMatch(s -> s.getNetId() == 1));

		// deleteServer takes a set of servers and must remove the SERVERS row itself.
		assertTrue(app.<Boolean>rpc(HostService.class, "deleteServer", new HashSet<>(Set.of(added))));
		assertTrue(Db.query("SELECT 1 FROM SERVERS WHERE NET_ID = ?", added.getNetId()).isEmpty());
	}

	@Test
	void forcedHostCheckLeavesAnActionRowForTheHostAndItsNet() throws Exception {
		String name = unique("forced");
		Db.exec("INSERT INTO NM_HOSTS (REMOTE_NAME, NET_ID) VALUES (?, 7)", name);
		int hostId = ((Number) Db.query("SELECT HOST_ID FROM NM_HOSTS WHERE REMOTE_NAME = ?", name).get(0)[0]).intValue();
		HostTO host = new HostTO();
		host.setHost_id(hostId);
		// Forcing a host check queues one ACTIONS row for the host.
		assertTrue(app.<Boolean>rpc(HostService.class, "forsedHostsChecking", new ArrayList<>(List.of(host))));
		List<Object[]> rows = Db.query("SELECT ACTION_ID, NET_ID, CHECK_ID FROM ACTIONS WHERE HOST_ID = ?", hostId);
		assertEquals(1, rows.size());
		// Expects action 3, the host's net 7 and check id 0, since no check is named.
		assertEquals(List.of(3, 7, 0), List.of(rows.get(0)).stream().map(v -> ((Number) v).intValue()).toList());
	}

	@Test
	void redCheckCountTakesFailedFreshChecksOnly() throws Exception {
		// Counting before and after makes rows left by other tests irrelevant.
		int before = app.<Integer>rpc(HostService.class, "getCountRedCheck");
		String name = unique("red");
		Db.exec("INSERT INTO NM_HOSTS (REMOTE_NAME, NET_ID, RUNFIRSTONLY) VALUES (?, 1, 0)", name);
		Object hostId = Db.query("SELECT HOST_ID FROM NM_HOSTS WHERE REMOTE_NAME = ?", name).get(0)[0];
		// failed now, succeeded now, failed long ago
		int[][] states = {{0, 0}, {1, 0}, {0, 1}};
		for (int[] state : states) {
			Db.exec("INSERT INTO NM_CHECKS (HOSTS_HOST_ID, CHECK_ON, CHECK_INTERVAL, USE_TIME_TABLE) VALUES (?, 1, 60, 0)", hostId);
			Object checkId = Db.query("SELECT MAX(CHECK_ID) FROM NM_CHECKS WHERE HOSTS_HOST_ID = ?", hostId).get(0)[0];
			// DATEADD shifts the check time by minus state[1] days, so the third check's time lies
			// one day back; of the three, only the first is both failed, state 0, and recent.
			Db.exec("INSERT INTO NM_CHECKS_DYN (CHECKS_CHECK_ID, NET_ID, LASTSTATE, LASTCHECKTIME) VALUES (?, 1, ?, DATEADD(? DAY TO CURRENT_TIMESTAMP))",
					checkId, state[0], -state[1]);
		}
		// Only the check failed now adds to the count.
		assertEquals(before + 1, app.<Integer>rpc(HostService.class, "getCountRedCheck"));
	}
}
