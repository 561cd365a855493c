/*
 * Checks GeoMapService.saveHost as admin. A MapChecks host with one failed check is saved under a
 * new name. The call should update MAP_NAME in NM_HOSTS and return that host's HostCheck with the
 * FAILED state. A host with no checks, and an id with no host row, both return null.
 */
package com.brivatia.netmonitor.server.maps;

import static com.brivatia.netmonitor.server.maps.MapChecks.check;
import static com.brivatia.netmonitor.server.maps.MapChecks.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.check.HostCheck;
import com.brivatia.netmonitor.shared.services.geomap.GeoMapService;
import com.brivatia.netmonitor.shared.to.HostTO;

import org.junit.jupiter.api.Test;

class GeoMapServiceTest {
	private final WebApp app = WebApp.admin();

	/**
	 * A HostTO that uses the same name for remote and map name, with a fixed address. Net and
	 * runfirstonly are set as strings.
	 */
	private static HostTO hostTO(int id, String name) {
		HostTO host = new HostTO();
		host.setHost_id(id);
		host.setRemote_name(name);
		host.setMap_name(name);
		host.setIp("10.0.0.9");
		host.setNet_id("1");
		host.setRunfirstonly("0");
		return host;
	}

	@Test
	void savedHostIsUpdatedAndAnswersItsState() throws Exception {
		int id = host("geo");
		// State 0 is the failed value in NM_CHECKS_DYN, so the single check leaves the host
		// FAILED.
		check(id, 1, 0, "down", null);

		HostCheck state = app.rpc(GeoMapService.class, "saveHost", hostTO(id, "geo-moved"));
		assertEquals(id, state.getHostId());
		assertEquals(HostCheck.State.FAILED, state.getState());
		assertEquals("geo-moved", Db.query("select MAP_NAME from NM_HOSTS where HOST_ID = ?", id).get(0)[0]);

		// a host without checks has no state, one not in the database is not saved
		assertNull(app.rpc(GeoMapService.class, "saveHost", hostTO(host("geo-empty"), "x")));
		assertNull(app.rpc(GeoMapService.class, "saveHost", hostTO(-5, "x")));
	}
}
