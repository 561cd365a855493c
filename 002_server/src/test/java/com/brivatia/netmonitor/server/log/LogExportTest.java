/*
 * Exercises the CSV log export, which is a plain HTTP GET. Each test inserts log rows tagged with
 * a random UUID and builds a filter on that tag. export() GWT-serializes the filter and the locale
 * string "default" into query parameters. The whole body is then compared with a header built from
 * the English CSVText bundle plus one line per matching record. The syslog case also expects a
 * WebApp without login to be refused with 401. The alert case logs in with access to just the
 * server it created.
 */
package com.brivatia.netmonitor.server.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.GwtRpc;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.server.alert.AccessUser;
import com.brivatia.netmonitor.shared.to.LogAlertFilter;
import com.brivatia.netmonitor.shared.to.LogSyslogFilter;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The CSV export: a GET whose filter and locale are GWT-serialized values. */
class LogExportTest {
	/**
	 * The expected header texts come from this bundle, so a changed key or text in CSVText changes
	 * the expected body.
	 */
	private static final ResourceBundle TEXT = ResourceBundle.getBundle("CSVText", Locale.ENGLISH);
	private final String tag = UUID.randomUUID().toString();
	/**
	 * Whole seconds, in step with the dd.MM.yyyy HH:mm:ss cells. earlier is one second before, and
	 * the syslog body expects the record at time first, so the export is expected to list the
	 * newest record first.
	 */
	private final Timestamp time = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
	private final Timestamp earlier = new Timestamp(time.getTime() - 1000);
	private final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * Each parameter is a full GWT-RPC payload built against the module base netmonitor/, then
	 * URL-encoded, because payloads contain characters such as '|' that must not break the query
	 * string.
	 */
	private static HttpResponse<String> export(WebApp app, Object filter) {
		return app.get("netmonitor/logExporter?filter="
				+ URLEncoder.encode(GwtRpc.payload(WebApp.url("netmonitor/"), filter), StandardCharsets.UTF_8)
				+ "&locale=" + URLEncoder.encode(GwtRpc.payload(WebApp.url("netmonitor/"), "default"), StandardCharsets.UTF_8));
	}

	/** A CSV line: each cell followed by the separator. */
	private static String line(String... cells) {
		// For example, line("a", "b") gives "a;b;\n": the separator follows every cell, the last
		// one included.
		return Stream.of(cells).map(c -> c + ";").collect(Collectors.joining()) + "\n";
	}

	private static String header(String... keys) {
		// Turns bundle keys into their English texts, then into one CSV line.
		return line(Stream.of(keys).map(TEXT::getString).toArray(String[]::new));
	}

	@Test
	void syslogIsExportedAsCsvWithTheBundlesHeaderAndALineARecord() throws Exception {
		String insert = "INSERT INTO LOG_SYSLOG (DATE_TIME, SENDER_IP, SEVERITY, FACILITY, SOURCE, MESSAGE_TEXT) VALUES (?, '10.7.4.1', ?, ?, 'cron', ?)";
		// Raw severity 0 and facility -2 are expected in the body as Emergency and Unknown. The
		// next row's 7 and 23 are expected as Debug and Local use 7.
		Db.exec(insert, time, 0, -2, "first " + tag);
		// The message holds the separator and quotes. The expected cell is wrapped in quotes, and
		// each inner quote is doubled.
		Db.exec(insert, earlier, 7, 23, "second; \"quoted\" " + tag);
		LogSyslogFilter filter = new LogSyslogFilter();
		filter.setMessageText(tag);

		HttpResponse<String> answer = export(WebApp.admin(), filter);
		assertEquals("attachment; filename=syslog.csv", answer.headers().firstValue("Content-Disposition").orElse(""));
		assertEquals(header("logTab_table_dateColumn", "logSyslogTable_colums_senderIPColumn",
				"logSyslogTable_colums_severityColumn", "logSyslogTable_colums_facilityColumn",
				"logSyslogTable_colums_sourceColumn", "logSyslogTable_colums_messageTextColumn")
				+ line(format.format(time), "10.7.4.1", "Emergency", "Unknown", "cron", "first " + tag)
				+ line(format.format(earlier), "10.7.4.1", "Debug", "Local use 7", "cron", "\"second; \"\"quoted\"\" " + tag + "\""), answer.body());

		// The same request from a WebApp that never logged in must get 401.
		assertEquals(401, export(new WebApp(), filter).statusCode());
	}

	@Test
	void alertLogIsExportedAsCsvWithTheBundlesHeaderAndALineARecord() throws Exception {
		// AccessUser.server returns the new server's net id. The login below grants that net
		// alone, written as "net," with empty map access.
		int net = AccessUser.server("srv-" + tag);
		Db.exec("INSERT INTO LOG_ALERT (DATE_TIME, NET_ID, HOST_NAME, HOST_ADDR, CHECK_TYPE_ID, MESSAGE) VALUES (?, ?, 'gw', '10.7.5.1', 0, ?)",
				time, net, "lost " + tag);
		LogAlertFilter filter = new LogAlertFilter();
		filter.setMessage(tag);

		HttpResponse<String> answer = export(AccessUser.login(net + ",", ""), filter);
		assertEquals("attachment; filename=alertLog.csv", answer.headers().firstValue("Content-Disposition").orElse(""));
		// The alert export uses a different column order from the syslog export. The NET_ID cell
		// shows the server's name, and CHECK_TYPE_ID 0 shows as ICMP ping.
		assertEquals(header("logAlertTable_colums_hostId", "logTab_table_dateColumn", "alertLogTab_filter_hostCheckName",
				"logAlertTable_colums_message", "logAlertTable_colums_netId", "logAlertTable_colums_checkId")
				+ line("gw", format.format(time), "10.7.5.1", "lost " + tag, "srv-" + tag, "ICMP ping"), answer.body());
	}
}
