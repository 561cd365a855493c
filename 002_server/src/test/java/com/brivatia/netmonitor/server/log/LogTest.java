/*
 * Covers the alert, syslog and trap readers of LogService with one pattern. First it inserts one
 * row that meets every filter field, plus rows that each miss one field: another server, host,
 * sender, severity, message or time. Next it reads as a user whose access covers only the tagged
 * server and expects exactly one record back. Last, it checks that the count call equals count(*)
 * on the table and falls to 0 after the clear call. The random tag keeps rows from other tests and
 * earlier runs out of the match.
 */
package com.brivatia.netmonitor.server.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.server.alert.AccessUser;
import com.brivatia.netmonitor.shared.services.LogService;
import com.brivatia.netmonitor.shared.to.AlertLogsDTO;
import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogAlertTO;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogTO;
import com.brivatia.netmonitor.shared.to.LogTrapFilter;
import com.brivatia.netmonitor.shared.to.LogTrapTO;
import com.brivatia.netmonitor.shared.to.SyslogLogsDTO;
import com.brivatia.netmonitor.shared.to.TrapLogsDTO;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Each log is read through every field of its filter and the user's access, counted and cleared. */
class LogTest {
	private final String tag = UUID.randomUUID().toString();
	/**
	 * A single clock reading used by ago() and by the filters' date limits, so the inserted times
	 * and the window are measured from the same instant.
	 */
	private final long now = System.currentTimeMillis();

	private Timestamp ago(long minutes) {
		// Minutes before now. A negative value lies in the future: ago(-120) is two hours ahead.
		return new Timestamp(now - minutes * 60_000);
	}

	/**
	 * count(*) read straight from the table, the number each count call must equal. The table name
	 * is joined into the SQL, and the tests only pass fixed names.
	 */
	private static long count(String table) throws Exception {
		return ((Number) Db.query("SELECT count(*) FROM " + table).get(0)[0]).longValue();
	}

	@Test
	void alertLogIsFilteredCountedAndCleared() throws Exception {
		int net = AccessUser.server("srv-" + tag);
		int otherNet = AccessUser.server("other-" + tag);
		// Ids for a map and a host from AccessUser.id(). The MAP_OBJECTS row puts this host on the
		// map that the login below can see.
		int map = AccessUser.id();
		int host = AccessUser.id();
		Db.exec("INSERT INTO MAP_OBJECTS (OBJECT_UUID, MAPS_MAP_ID, HOST_ID) VALUES (?, ?, ?)", UUID.randomUUID().toString(), map, host);
		String insert = "INSERT INTO LOG_ALERT (DATE_TIME, NET_ID, HOST_ID, HOST_NAME, HOST_ADDR, CHECK_TYPE_ID, MESSAGE)"
				+ " VALUES (?, ?, ?, ?, '10.7.1.1', 13, ?)";
		// This row meets every filter field. Each following row misses in one: another server, a
		// host id not on the map, host name db-, a message without the tag, and a time 120 minutes
		// back, which is outside the one-hour dateFrom.
		Db.exec(insert, ago(10), net, host, "web-" + tag, "down " + tag);
		Db.exec(insert, ago(10), otherNet, host, "web-" + tag, "down " + tag);
		Db.exec(insert, ago(10), net, AccessUser.id(), "web-" + tag, "down " + tag);
		Db.exec(insert, ago(10), net, host, "db-" + tag, "down " + tag);
		Db.exec(insert, ago(10), net, host, "web-" + tag, "up");
		Db.exec(insert, ago(120), net, host, "web-" + tag, "down " + tag);
		// Access lists are comma-terminated id lists: here one net and one map.
		WebApp app = AccessUser.login(net + ",", map + ",");

		LogAlertFilter filter = new LogAlertFilter();
		filter.setDateFrom(new Date(now - 3_600_000));
		filter.setHostName("web-" + tag);
		filter.setServerName("srv-" + tag);
		// The stored message is lower case, because UUID text is lower-case hex. Filtering with
		// the upper-case tag expects the match to ignore case.
		filter.setMessage(tag.toUpperCase());
		AlertLogsDTO log = app.rpc(LogService.class, "getAlertLog", filter);
		assertEquals(1, log.getLogs().size());
		LogAlertTO record = log.getLogs().get(0);
		assertEquals("10.7.1.1", record.getHostAddr());
		assertEquals("srv-" + tag, record.getServerName());
		assertEquals(13, record.getCheckTypeId());
		// The record time must come back to the millisecond.
		assertEquals(ago(10).getTime(), record.getDateTime().getTime());
		// db- is listed although the host name filter excludes it, so the host list is not
		// narrowed by the filter. The server list still leaves out the server the user has no
		// access to.
		assertTrue(log.getHosts().containsAll(List.of("web-" + tag, "db-" + tag)));
		assertTrue(log.getServers().contains("srv-" + tag) && !log.getServers().contains("other-" + tag));

		// The count call covers the whole table, not the filtered rows, so it is compared with
		// count(*) rather than with 1.
		assertEquals(count("LOG_ALERT"), app.<Long>rpc(LogService.class, "logAlertCount"));
		app.rpc(LogService.class, "clearLogAlert");
		assertEquals(0L, app.<Long>rpc(LogService.class, "logAlertCount"));
	}

	@Test
	void syslogIsFilteredCountedAndCleared() throws Exception {
		int net = AccessUser.server("srv-" + tag);
		int otherNet = AccessUser.server("other-" + tag);
		String insert = "INSERT INTO LOG_SYSLOG (DATE_TIME, NET_ID, SENDER_IP, SEVERITY, FACILITY, SOURCE, MESSAGE_TEXT)"
				+ " VALUES (?, ?, ?, ?, 4, 'sshd', ?)";
		Db.exec(insert, ago(10), net, "10.7.2.1", 3, "fail " + tag);
		Db.exec(insert, ago(10), otherNet, "10.7.2.1", 3, "fail " + tag);
		Db.exec(insert, ago(10), net, "10.7.2.2", 3, "fail " + tag);
		Db.exec(insert, ago(10), net, "10.7.2.1", 6, "fail " + tag);
		Db.exec(insert, ago(10), net, "10.7.2.1", 3, "fine");
		Db.exec(insert, ago(-120), net, "10.7.2.1", 3, "fail " + tag);
		// Access to the tagged net only. Syslog needs no map access.
		WebApp app = AccessUser.login(net + ",", "");

		LogSyslogFilter filter = new LogSyslogFilter();
		filter.setDateTo(new Date(now + 3_600_000));
		filter.setSenderIp("10.7.2.1");
		filter.setServerName("srv-" + tag);
		filter.setSeverity(3);
		filter.setMessageText(tag);
		SyslogLogsDTO log = app.rpc(LogService.class, "getSyslogLog", filter);
		assertEquals(1, log.getLogs().size());
		LogSyslogTO record = log.getLogs().get(0);
		assertEquals(4, record.getFacility());
		assertEquals("sshd", record.getSource());
		assertEquals("fail " + tag, record.getMessageText());
		assertTrue(log.getHosts().containsAll(List.of("10.7.2.1", "10.7.2.2")));
		assertTrue(log.getServers().contains("srv-" + tag) && !log.getServers().contains("other-" + tag));

		assertEquals(count("LOG_SYSLOG"), app.<Long>rpc(LogService.class, "syslogCount"));
		app.rpc(LogService.class, "clearLogSyslog");
		assertEquals(0L, app.<Long>rpc(LogService.class, "syslogCount"));
		// After clearing, even a filter with no fields set finds no rows.
		assertTrue(app.<SyslogLogsDTO>rpc(LogService.class, "getSyslogLog", new LogSyslogFilter()).getLogs().isEmpty());
	}

	@Test
	void trapLogIsFilteredCountedAndCleared() throws Exception {
		int net = AccessUser.server("srv-" + tag);
		int otherNet = AccessUser.server("other-" + tag);
		// UPTIME is larger than an int can hold, so the record must carry it as a long to match
		// 123456789012L.
		String insert = "INSERT INTO LOG_TRAP (DATE_TIME, NET_ID, DEST_IP, SENDER_IP, ENTERPRISE, GENERIC_TRAP, SPECIFIC_TRAP, UPTIME, VAR_LIST)"
				+ " VALUES (?, ?, '10.7.3.9', ?, '1.3.6.1.4.1.9', 6, 17, 123456789012, ?)";
		Db.exec(insert, ago(10), net, "10.7.3.1", "ifIndex=" + tag);
		Db.exec(insert, ago(10), otherNet, "10.7.3.1", "ifIndex=" + tag);
		Db.exec(insert, ago(10), net, "10.7.3.2", "ifIndex=" + tag);
		Db.exec(insert, ago(10), net, "10.7.3.1", "ifIndex=2");
		WebApp app = AccessUser.login(net + ",", "");

		LogTrapFilter filter = new LogTrapFilter();
		filter.setSenderIp("10.7.3.1");
		filter.setServerName("srv-" + tag);
		filter.setVarList(tag);
		TrapLogsDTO log = app.rpc(LogService.class, "getTrapLog", filter);
		assertEquals(1, log.getLogs().size());
		LogTrapTO record = log.getLogs().get(0);
		assertEquals("10.7.3.9", record.getDestIp());
		assertEquals("1.3.6.1.4.1.9", record.getEnterprise());
		assertEquals(6, record.getGeneric());
		assertEquals(17, record.getSpecific());
		assertEquals(123456789012L, record.getUptime());

		assertEquals(count("LOG_TRAP"), app.<Long>rpc(LogService.class, "trapLogCount"));
		app.rpc(LogService.class, "clearLogTrap");
		assertEquals(0L, app.<Long>rpc(LogService.class, "trapLogCount"));
	}
}
