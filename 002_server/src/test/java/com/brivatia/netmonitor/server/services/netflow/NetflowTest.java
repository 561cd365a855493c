/*
 * Tests NetflowService as admin against NETFLOW rows written by row(). Each test uses its own
 * exporter name, so tests do not see each other's rows. The one exception is the count test, which
 * empties the table first. Record times are t0 plus seconds, and at() makes the matching Date
 * bounds for the calls.
 */
package com.brivatia.netmonitor.server.services.netflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.netflow.NetflowService;
import com.brivatia.netmonitor.shared.to.netflow.NetflowSrcProTO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class NetflowTest {
	private final WebApp app = WebApp.admin();
	// a whole second an hour ago, so that rows fall in the last 24 hours
	private final long t0 = (System.currentTimeMillis() / 1000 - 3600) * 1000;

	private static String newHost() {
		// "src-" and the first 8 characters of a random UUID.
		return "src-" + UUID.randomUUID().toString().substring(0, 8);
	}

	/** A record of the exporter at t0 + seconds: addresses, protocol, source AS and byte counters. */
	private void row(String srcHost, long seconds, String srcAddr, int protocol, int srcAs, long inBytes, long outBytes)
			throws Exception {
		Db.exec("INSERT INTO NETFLOW (REC_DATE, SRC_HOST, IPV4_SRC_ADDR, IPV4_DST_ADDR, PROTOCOL, SRC_AS, DST_AS,"
				+ " IN_BYTES, OUT_BYTES, IN_PKTS, OUT_PKTS) VALUES (?, ?, ?, '10.0.0.1', ?, ?, 0, ?, ?, 1, 1)",
				new Timestamp(t0 + seconds * 1000), srcHost, srcAddr, protocol, srcAs, inBytes, outBytes);
	}

	/** Three records 0, 10 and 30 s after t0: 10000 bytes in 30 s once the first record's 1000 are left out. */
	private String threeRecords() throws Exception {
		String host = newHost();
		// Worked through: inbound 2000 + 8000 = 10000 bytes over 30 s from the first to the last
		// timestamp. Outbound after the first record is 200 + 800 = 1000.
		row(host, 0, "10.1.1.1", 6, 0, 1000, 100);
		row(host, 10, "10.1.1.1", 6, 0, 2000, 200);
		row(host, 30, "10.1.1.1", 6, 0, 8000, 800);
		return host;
	}

	private Date at(long seconds) {
		return new Date(t0 + seconds * 1000);
	}

	@Test
	void recordsCountedThenCleared() throws Exception {
		// The count covers the whole table, so it is emptied to make the expected 3 exact.
		Db.exec("DELETE FROM NETFLOW");
		threeRecords();
		assertEquals(3L, app.<Long>rpc(NetflowService.class, "getRecordsCount"));
		// clearRecords returns the number of rows it deleted.
		assertEquals(3, app.<Integer>rpc(NetflowService.class, "clearRecords"));
		assertEquals(0L, app.<Long>rpc(NetflowService.class, "getRecordsCount"));
	}

	@Test
	void sourcesAndProtocolsOfTheLast24HoursListed() throws Exception {
		String recent = newHost();
		String old = newHost();
		row(recent, 0, "10.2.2.2", 17, 0, 1, 1);
		// 25 hours before t0, and t0 is an hour ago, so this row lies 26 hours back, outside the
		// last 24 hours.
		row(old, -25 * 3600, "10.2.2.2", 1, 0, 1, 1);
		row(newHost(), 0, "10.2.2.2", 200, 0, 1, 1);

		NetflowSrcProTO sources = app.rpc(NetflowService.class, "getNetflowSrcHosts");
		assertTrue(sources.getSrcHosts().contains(recent));
		assertFalse(sources.getSrcHosts().contains(old));
		assertTrue(sources.getProtocols().contains(17));
		assertFalse(sources.getProtocols().contains(200), "no name in PROTO_TYPES");
	}

	@Test
	void topsByVolumeWithAsNamesFromAsnamesTxt() throws Exception {
		String host = newHost();
		row(host, 0, "10.3.3.3", 6, 15169, 500, 0);
		row(host, 5, "10.3.3.3", 6, 15169, 700, 0);
		row(host, 5, "10.3.3.4", 17, 64999, 300, 0);

		// Groups IN_BYTES by SRC_AS for this exporter, with no address filter and protocol -1
		// meaning any, from 0 s to 10 s. Worked through: AS 15169 sums 500 + 700 = 1200 and AS
		// 64999 gives 300. The keys come largest first, and an AS missing from the AS name list
		// keeps its number.
		Map<String, Long> tops = app.rpc(NetflowService.class, "makeNetflowTops",
				0, host, "", "SRC_AS", "IN_BYTES", -1, at(0), at(10));
		assertEquals(List.of("Google", "64999"), new ArrayList<>(tops.keySet()));
		assertEquals(List.of(1200L, 300L), new ArrayList<>(tops.values()));

		// A first argument of 1 keeps only the largest entry, where 0 kept both.
		assertEquals(Map.of("Google", 1200L), app.rpc(NetflowService.class, "makeNetflowTops",
				1, host, "", "SRC_AS", "IN_BYTES", -1, at(0), at(10)));
		assertEquals(Map.of("10.3.3.4", 300L), app.rpc(NetflowService.class, "makeNetflowTops",
				0, host, "10.3.3.4", "IPV4_SRC_ADDR", "IN_BYTES", 17, at(0), at(10)));
		// A group column that is more than a column name must be refused with
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> app.rpc(NetflowService.class, "makeNetflowTops",
				0, host, "", "SRC_AS FROM NETFLOW --", "IN_BYTES", -1, at(0), at(10)));
	}

	@Test
	void trafficPerSecondLeavesTheFirstRecordOut() throws Exception {
		String host = threeRecords();
		// Last argument 0 rates inbound bytes: 10000 / 30 s. With 1, plus address and protocol 6,
		// it rates outbound bytes: 1000 / 30 s.
		assertEquals(10000.0 / 30, app.<Double>rpc(NetflowService.class, "calcNetflowTraf",
				host, "", -1, 0, at(0), at(31)), 1e-9);
		assertEquals(1000.0 / 30, app.<Double>rpc(NetflowService.class, "calcNetflowTraf",
				host, "10.1.1.1", 6, 1, at(0), at(31)), 1e-9);
		assertEquals(-1.0, app.<Double>rpc(NetflowService.class, "calcNetflowTraf",
				host, "", -1, 0, at(0), at(10)), "one timestamp left: no rate");
	}

	@Test
	void trafficPerPeriodInFiftySlices() throws Exception {
		String host = threeRecords();
		// 5000 s in 50 slices of 100 s, keyed by slice end. The slice ending at 100 s holds all
		// three records, giving 10000 / 30. The slice ending at 5000 s holds none, giving -1.
		Map<Date, Double> period = app.rpc(NetflowService.class, "calcPeriodTraf",
				host, "", -1, 0, at(0), at(5000));
		assertEquals(50, period.size());
		assertEquals(10000.0 / 30, period.get(at(100)), 1e-9);
		assertEquals(-1.0, period.get(at(5000)));
	}
}
