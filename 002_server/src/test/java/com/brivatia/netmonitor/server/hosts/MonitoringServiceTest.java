/*
 * Checks two MonitoringService calls made as admin over RPC. setMonitoringStatus with action 41
 * and two net ids should leave one ACTIONS row per net, with CHECK_ID and HOST_ID both 0.
 * setDisableMonitoring on a newly inserted server should set that server's DISABLE_ALERT to -1.
 */
package com.brivatia.netmonitor.server.hosts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.MonitoringService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MonitoringServiceTest {
	private final WebApp app = WebApp.admin();

	@Test
	void monitoringStatusLeavesOneActionRowANet() throws Exception {
		// A net id taken from the clock and shifted by 1,000,000, so a rerun against the same
		// database is unlikely to find ACTIONS rows for action 41 already on these nets; net + 1
		// is the second net.
		int net = (int) (System.nanoTime() % 1_000_000) + 1_000_000;
		assertTrue(app.<Boolean>rpc(MonitoringService.class, "setMonitoringStatus", 41, new ArrayList<>(List.of(net, net + 1))));
		List<Object[]> rows = Db.query("SELECT NET_ID, CHECK_ID, HOST_ID FROM ACTIONS WHERE ACTION_ID = 41 AND NET_ID IN (?, ?) ORDER BY NET_ID", net, net + 1);
		assertEquals(2, rows.size());
		// Only the row of the lower net, which comes first under ORDER BY, is compared cell by
		// cell. Each cell is turned into an int because the driver may return other Number types.
		assertEquals(List.of(net, 0, 0), List.of(rows.get(0)).stream().map(v -> ((Number) v).intValue()).toList());
	}

	@Test
	void disablingMonitoringSetsTheServersAlertFlag() throws Exception {
		String name = "disable" + System.nanoTime();
		Db.exec("INSERT INTO SERVERS (SERVER_NAME) VALUES (?)", name);
		// The insert sets only the name, so the NET_ID is read back by that unique name.
		int net = ((Number) Db.query("SELECT NET_ID FROM SERVERS WHERE SERVER_NAME = ?", name).get(0)[0]).intValue();
		assertTrue(app.<Boolean>rpc(MonitoringService.class, "setDisableMonitoring", net, true));
		assertEquals(-1, ((Number) Db.query("SELECT DISABLE_ALERT FROM SERVERS WHERE NET_ID = ?", net).get(0)[0]).intValue());
	}
}
