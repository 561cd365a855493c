/*
 * Tests the read calls of MapCheckService, logged in as user, against hosts and checks that
 * MapChecks inserts on net 1. It covers host states and tooltips built from a host's checks, paged
 * checks, line colours, dashboard checks, RTSP checks with their pictures, and a check's chart.
 * Each test makes its own hosts and looks results up by the ids it got. hostChecks() turns the
 * list from findHostChecksByHostIds into a map keyed by host id.
 */
package com.brivatia.netmonitor.server.maps;

import static com.brivatia.netmonitor.server.maps.MapChecks.check;
import static com.brivatia.netmonitor.server.maps.MapChecks.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.check.Check;
import com.brivatia.netmonitor.shared.services.check.DashboardCheck;
import com.brivatia.netmonitor.shared.services.check.HostCheck;
import com.brivatia.netmonitor.shared.services.check.MapCheck;
import com.brivatia.netmonitor.shared.services.check.MapCheckService;
import com.brivatia.netmonitor.shared.services.check.RTSPCheck;
import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.MeterType;
import com.brivatia.netmonitor.shared.to.ValueStateTO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MapCheckServiceTest {
	/**
	 * The first four are raw LASTSTATE values written into NM_CHECKS_DYN. RTSP is a check type,
	 * used here for checks that carry values, pictures or charts.
	 */
	private static final int SUCCESSFUL = 1, FAILED = 0, BY_DEPENDENCY = 2, BY_DYNAMIC_IP = 3, RTSP = 41;

	private final WebApp app = WebApp.login("user", "user");

	private Map<Integer, HostCheck> hostChecks(int... hostIds) {
		List<Integer> ids = new ArrayList<>();
		for (int id : hostIds) {
			ids.add(id);
		}
		List<HostCheck> answer = app.rpc(MapCheckService.class, "findHostChecksByHostIds", ids);
		// Collectors.toMap throws on a repeated key, so this also expects at most one HostCheck
		// per host.
		return answer.stream().collect(Collectors.toMap(HostCheck::getHostId, Function.identity()));
	}

	@Test
	void hostStatesAndToolTipsSumUpTheirChecks() throws Exception {
		int allGood = host("good"), oneFailed = host("warn"), byDependency = host("dep"), byDynamicIp = host("dyn"),
				allFailed = host("bad");
		// Both checks succeed and both carry values. Only good1 adds a tooltip line, because an
		// empty message adds none, while both values appear in getCheckValues.
		int good1 = check(allGood, 1, SUCCESSFUL, "ping 2 ms", "2");
		int good2 = check(allGood, 2, SUCCESSFUL, "", "80");
		// removed and disabled checks don't count
		Db.exec("update NM_CHECKS set IS_DELETED = 1 where CHECK_ID = ?", check(allGood, 1, FAILED, "gone", null));
		Db.exec("update NM_CHECKS set CHECK_ON = 0 where CHECK_ID = ?", check(allGood, 1, FAILED, "off", null));
		// One success and one failure make WARNING. The failed line is red and marked (!).
		check(oneFailed, 1, SUCCESSFUL, "up", "1");
		check(oneFailed, 2, FAILED, "port closed", null);
		// A success plus a failure by dependency makes WARNING_BY_DEPENDENCY. Its line is the
		// placeholder text %%7%%: %%FailedByDependency%%, built from check type 7.
		check(byDependency, 1, SUCCESSFUL, "", null);
		check(byDependency, 7, BY_DEPENDENCY, "not reached", null);
		// Failures by dependency and by dynamic IP together make WARNING_BY_DYNAMIC_IP, so dynamic
		// IP outranks dependency. Its line is blue.
		check(byDynamicIp, 1, SUCCESSFUL, "", null);
		check(byDynamicIp, 1, BY_DEPENDENCY, "", null);
		check(byDynamicIp, 9, BY_DYNAMIC_IP, "", null);
		// No check succeeds, with one plain failure and one by dependency, so the host is FAILED.
		check(allFailed, 1, FAILED, "down", null);
		check(allFailed, 1, BY_DEPENDENCY, "", null);

		Map<Integer, HostCheck> states = hostChecks(allGood, oneFailed, byDependency, byDynamicIp, allFailed);

		assertEquals(HostCheck.State.SUCCESSFUL, states.get(allGood).getState());
		assertEquals("* ping 2 ms\n", states.get(allGood).getToolTip());
		assertEquals(Map.of(good1, "2", good2, "80"), states.get(allGood).getCheckValues());
		assertEquals(HostCheck.State.WARNING, states.get(oneFailed).getState());
		assertEquals("* up\n<span style='color: red;'>* (!) port closed</span>\n", states.get(oneFailed).getToolTip());
		assertEquals(HostCheck.State.WARNING_BY_DEPENDENCY, states.get(byDependency).getState());
		assertEquals("<span style='color: red;'>* (!) %%7%%: %%FailedByDependency%%</span>\n", states.get(byDependency).getToolTip());
		assertEquals(HostCheck.State.WARNING_BY_DYNAMIC_IP, states.get(byDynamicIp).getState());
		assertTrue(states.get(byDynamicIp).getToolTip().endsWith("<span style='color: blue;'>* (!) %%9%%: %%FailedByDynamicIP%%</span>\n"));
		assertEquals(HostCheck.State.FAILED, states.get(allFailed).getState());
		// A host without RTSP pictures has no image.
		assertNull(states.get(allGood).getImage());
	}

	@Test
	void aPageOfChecksAndHostsPartlyNotCheckedOrWithoutChecks() throws Exception {
		int host = host("paged"), empty = host("empty");
		int first = check(host, 1, SUCCESSFUL, "", "a");
		// With a null state no NM_CHECKS_DYN row is made, so this check was never checked.
		int second = check(host, 1, null, "", null);
		check(host, 1, FAILED, "", "c");

		// The host without checks is left out of the answer. Success, never checked and failure
		// together give WARNING.
		List<HostCheck> all = app.rpc(MapCheckService.class, "findHostChecksByHostIds", new ArrayList<>(List.of(host, empty)));
		assertEquals(1, all.size());
		assertEquals(HostCheck.State.WARNING, all.get(0).getState());

		// The two extra arguments pick a start and a size among the host's checks. The first page
		// holds the successful check and the unchecked one, and gives NOT_CHECKED. The page from 2
		// holds only the failed check.
		List<HostCheck> page = app.rpc(MapCheckService.class, "findHostChecksByHostIds", new ArrayList<>(List.of(host)), 0, 2);
		assertEquals(HostCheck.State.NOT_CHECKED, page.get(0).getState());
		// The unchecked check is a key even though it has no value. The keys are sorted because
		// the map's order is not fixed.
		assertEquals(List.of(first, second), new ArrayList<>(new TreeSet<>(page.get(0).getCheckValues().keySet())));
		page = app.rpc(MapCheckService.class, "findHostChecksByHostIds", new ArrayList<>(List.of(host)), 2, 2);
		assertEquals(HostCheck.State.FAILED, page.get(0).getState());
	}

	@Test
	void lineColoursOfTheChecksNotRemoved() throws Exception {
		int host = host("lines");
		int red = check(host, 1, FAILED, "", null), removed = check(host, 1, SUCCESSFUL, "", null);
		// Both checks get a colour, then one is marked deleted. Only the colour of the check not
		// deleted may come back.
		Db.exec("insert into LINE_COLORS (CHECKS_CHECK_ID, LINE_COLOR) values (?, '#ff0000')", red);
		Db.exec("insert into LINE_COLORS (CHECKS_CHECK_ID, LINE_COLOR) values (?, '#00ff00')", removed);
		Db.exec("update NM_CHECKS set IS_DELETED = 1 where CHECK_ID = ?", removed);

		Map<Integer, String> colours = app.<List<MapCheck>>rpc(MapCheckService.class, "getCurrentLineColors").stream()
				.collect(Collectors.toMap(MapCheck::getCheckId, MapCheck::getColor));
		assertEquals("#ff0000", colours.get(red));
		assertTrue(!colours.containsKey(removed));
	}

	@Test
	void dashboardChecksByHostHaveAMeterAndByCheckAreThoseAsked() throws Exception {
		int host = host("dashboard");
		// METER_TYPE 0 is expected as MeterType.CHART. The plain check has no meter, so the call
		// by host skips it, while the call by check id still returns it, with a null meter type.
		int meter = check(host, RTSP, SUCCESSFUL, "", "512");
		int plain = check(host, 1, FAILED, "", null);
		Db.exec("update NM_CHECKS set METER_TYPE = 0, UNITS = 'kb', MAX_VALUE = 1000 where CHECK_ID = ?", meter);

		List<DashboardCheck> byHost = app.rpc(MapCheckService.class, "findDashboardChecksByHostId", new ArrayList<>(List.of(host)));
		assertEquals(1, byHost.size());
		DashboardCheck check = byHost.get(0);
		assertEquals(meter, check.getId());
		assertEquals(MeterType.CHART, check.getMeterType());
		assertEquals("kb", check.getUnits());
		assertEquals(1000.0, check.getMaxValue());
		assertEquals("512", check.getLastValue());
		assertEquals(Check.State.SUCCESSFUL, check.getState());

		List<DashboardCheck> byId = app.rpc(MapCheckService.class, "findDashboardChecksByCheckId", new ArrayList<>(List.of(plain)));
		assertEquals(1, byId.size());
		assertEquals(Check.State.FAILED, byId.get(0).getState());
		assertNull(byId.get(0).getMeterType());
	}

	@Test
	void rtspChecksWithTheirPictureAlsoOnTheHostState() throws Exception {
		int host = host("camera");
		int camera = check(host, RTSP, SUCCESSFUL, "", "900");
		int ping = check(host, 1, SUCCESSFUL, "", null);
		// The URL comes from the RTSP_URL parameter. The picture bytes are expected back
		// Base64-encoded.
		Db.exec("insert into NM_CHECK_PARAMS (CHECKS_CHECK_ID, PARAM_NAME, PARAM_VALUE) values (?, 'RTSP_URL', 'rtsp://cam/1')", camera);
		Db.exec("insert into RTSP_IMAGES (CHECKS_CHECK_ID, IMAGE_BIN) values (?, ?)", camera, new byte[] {1, 2, 3});
		String image = Base64.getEncoder().encodeToString(new byte[] {1, 2, 3});

		List<RTSPCheck> byHost = app.rpc(MapCheckService.class, "findRTSPChecksByHosts", new ArrayList<>(List.of(host)));
		assertEquals(1, byHost.size());
		assertEquals(camera, byHost.get(0).getId());
		assertEquals("rtsp://cam/1", byHost.get(0).getRtspUrl());
		assertEquals(image, byHost.get(0).getImage());
		// Asked for an RTSP check and a ping check, the call returns only the RTSP check.
		List<RTSPCheck> byId = app.rpc(MapCheckService.class, "findRTSPChecksByCheckId", new ArrayList<>(List.of(camera, ping)));
		assertEquals(List.of(camera), byId.stream().map(RTSPCheck::getId).toList());

		// The host's state carries the camera picture too, so the image is not null here, unlike
		// hosts without pictures.
		assertEquals(image, hostChecks(host).get(host).getImage());
	}

	@Test
	void aChecksChartHoldsItsValuesOfTheLastDayInOrder() throws Exception {
		int check = check(host("chart"), RTSP, SUCCESSFUL, "", null);
		long now = System.currentTimeMillis();
		String insert = "insert into VAR_STATS (CHECKS_CHECK_ID, DATE_TIME, VAR_VALUE, STATUS) values (?, ?, ?, ?)";
		// Rows are 1 minute, 10 minutes and 2 days old. The 2-day row is outside the last day, and
		// the other two are expected oldest first, giving 10.0 then 20.0. The row with STATUS 0 is
		// drawn black.
		Db.exec(insert, check, new Timestamp(now - 60_000), 20.0, 1);
		Db.exec(insert, check, new Timestamp(now - 600_000), 10.0, 0);
		Db.exec(insert, check, new Timestamp(now - 2 * 86_400_000L), 5.0, 1);

		ChartTO chart = app.rpc(MapCheckService.class, "findChartTOByCheckId", check);
		assertEquals(check, chart.getCheck_id());
		assertEquals(List.of(10.0, 20.0), chart.getValues().stream().map(ValueStateTO::getValue).toList());
		assertTrue(chart.getValues().get(0).isBlack());
	}
}
