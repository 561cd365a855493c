/*
 * Tests the check service's charts and statistics. Each test creates a check with polls at chosen
 * second offsets from base, then asks for the window from one second before base to five minutes
 * after it. Polls are given as triples of offset, value and status, and status 1 counts as a good
 * poll and 0 as a failed one.
 */
package com.brivatia.netmonitor.server.checks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.CheckService;
import com.brivatia.netmonitor.shared.to.ChartTO;
import com.brivatia.netmonitor.shared.to.DownCheckTO;
import com.brivatia.netmonitor.shared.to.PollingStatsTO;
import com.brivatia.netmonitor.shared.to.ValueStateTO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Charts and statistics of a check from RT_STATS (and VAR_STATS) rows made here. */
class ChartsTest {
	private final WebApp app = WebApp.admin();
	// время опроса: секунды от начала
	private final long base = System.currentTimeMillis() / 1000 * 1000 - 3_600_000;

	private int checkWithPolls(Object... secondsValueStatus) throws Exception {
		// RETURNING hands back the new CHECK_ID as the first column of the single row.
		int id = (Integer) Db.query("INSERT INTO NM_CHECKS (DESCRIPTION) VALUES ('chart') RETURNING CHECK_ID").get(0)[0];
		for (int i = 0; i < secondsValueStatus.length; i += 3) {
			Db.exec("INSERT INTO RT_STATS (CHECKS_CHECK_ID, DATE_TIME, RT_VALUE, STATUS) VALUES (?, ?, ?, ?)", id,
					at((Integer) secondsValueStatus[i]), secondsValueStatus[i + 1], secondsValueStatus[i + 2]);
		}
		return id;
	}

	private Timestamp at(int seconds) {
		return new Timestamp(base + seconds * 1000L);
	}

	private <T> T call(String method, int checkId, Object... more) {
		Object[] args = new Object[3 + more.length];
		// A mutable ArrayList is sent because the RPC writer puts the runtime class of the list on
		// the wire.
		args[0] = new ArrayList<>(List.of(checkId));
		args[1] = new Date(base - 1000);
		args[2] = new Date(base + 300_000);
		System.arraycopy(more, 0, args, 3, more.length);
		return app.rpc(CheckService.class, method, args);
	}

	@Test
	void responseTimeAndValueChartsListThePointsOfThePeriodInOrder() throws Exception {
		// The poll at 400 seconds lies past the window's end and must not appear; the others come
		// back sorted by time.
		int id = checkWithPolls(60, 20.0, 1, 0, 10.0, 1, 400, 5.0, 1);
		Db.exec("INSERT INTO VAR_STATS (CHECKS_CHECK_ID, DATE_TIME, VAR_VALUE, STATUS) VALUES (?, ?, 512, 1)", id, at(30));
		List<ChartTO> rt = call("getChartResponseTimeValues", id);
		assertEquals(id, rt.get(0).getCheck_id());
		assertEquals(List.of(at(0), at(60)), rt.get(0).getValues().stream().map(ValueStateTO::getTimestamp).collect(Collectors.toList()));
		assertEquals(List.of(10.0, 20.0), rt.get(0).getValues().stream().map(ValueStateTO::getValue).collect(Collectors.toList()));
		List<ChartTO> values = call("getChartVarStatValues", id);
		assertEquals(512.0, values.get(0).getValues().get(0).getValue());
	}

	@Test
	void downtimeRunsFromTheFirstFailedPollToTheNextGoodOne() throws Exception {
		// Failed polls at 60 and 120 are followed by a good one at 180, so one downtime of 180 -
		// 60 = 120 seconds starts at 60; the status -1 poll at 240 adds none.
		int id = checkWithPolls(0, 10.0, 1, 60, 0.0, 0, 120, 0.0, 0, 180, 30.0, 1, 240, 0.0, -1);
		List<ChartTO> chart = call("getChartDownTimeValues", id);
		assertEquals(1, chart.get(0).getValues().size());
		assertEquals(at(60), chart.get(0).getValues().get(0).getTimestamp());
		assertEquals(120.0, chart.get(0).getValues().get(0).getValue());
		assertEquals(120, chart.get(0).getSumDate());

		// With a minimum of 100, the 120-second run is reported once; a minimum of 121 leaves
		// nothing.
		List<DownCheckTO> down = call("findDownChecks", id, 100);
		assertEquals(List.of(id, 1, 120L), List.of(down.get(0).getCheck_id(), down.get(0).getDownCount(), down.get(0).getDownTime()));
		assertTrue(app.<List<DownCheckTO>>rpc(CheckService.class, "findDownChecks", new ArrayList<>(List.of(id)),
				new Date(base - 1000), new Date(base + 300_000), 121).isEmpty());
	}

	@Test
	void downtimeEndsAtTheLastFailedPollBeforeAGapOrTheEnd() throws Exception {
		// Failures at 0 and 30 followed by a status -1 poll give 30 - 0 = 30; failures at 60 and
		// 100 with no later poll give 100 - 60 = 40.
		int gap = checkWithPolls(0, 0.0, 0, 30, 0.0, 0, 90, 0.0, -1);
		assertEquals(30, this.<List<ChartTO>>call("getChartDownTimeValues", gap).get(0).getSumDate());
		int last = checkWithPolls(0, 5.0, 1, 60, 0.0, 0, 100, 0.0, 0);
		assertEquals(40, this.<List<ChartTO>>call("getChartDownTimeValues", last).get(0).getSumDate());
	}

	@Test
	void aDowntimeQueryThatFailsAnswersNoChartRatherThanAnEmptyOne() {
		// An empty id list is answered with null, not with an empty list.
		assertEquals(null, app.<List<ChartTO>>rpc(CheckService.class, "getChartDownTimeValues", new ArrayList<Integer>(), new Date(base), new Date()));
	}

	@Test
	void pollingStatsCountPollsAndFailuresAndInFullTheResponseTimes() throws Exception {
		int id = checkWithPolls(0, 10.0, 1, 60, 0.0, 0, 120, 0.0, 0, 180, 30.0, 1, 240, 0.0, -1);
		PollingStatsTO full = this.<List<PollingStatsTO>>call("getPollingStats", id, true).get(0);
		// Four polls are counted, excluding the status -1 one. Two failures give 50.0
		// availability, and times 10 and 30 of the good polls give min 10, average 20 and max 30.
		assertEquals(List.of(id, 4, 2, 50.0, 10.0, 20.0, 30.0), List.of(full.getCheck_id(), full.getPollCount(), full.getFailCount(),
				full.getAvailability(), full.getMinTime(), full.getAvgTime(), full.getMaxTime()));
		PollingStatsTO brief = this.<List<PollingStatsTO>>call("getPollingStats", id, false).get(0);
		// Without the full flag the counts are still there, but the max time is 0.0.
		assertEquals(List.of(4, 0.0), List.of(brief.getPollCount(), brief.getMaxTime()));
	}
}
