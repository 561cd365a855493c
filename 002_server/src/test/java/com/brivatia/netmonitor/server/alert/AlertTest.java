/*
 * Tests the alert service against rows inserted straight into ALERTS. Each test tags its rows with
 * a fresh UUID and filters the answers by that tag, so rows from other tests or runs do not
 * disturb it. Times are written through day, which turns a moment into the stored day number in
 * the JVM's default time zone.
 */
package com.brivatia.netmonitor.server.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.alert.Alert;
import com.brivatia.netmonitor.shared.services.alert.AlertService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AlertTest {

	/** The day number ALERTS.DATE_TIME holds for a moment. */
	private static double day(long millis) {
		// Local milliseconds divided by a day's length, plus 25569: with a zero offset, moment 0
		// gives 25569.0 and twelve hours later gives 25569.5.
		return (millis + TimeZone.getDefault().getOffset(millis)) / 86400000.0 + 25569.0;
	}

	private static void alert(int action, Integer netId, Integer hostId, String text1, String text2, long millis) throws Exception {
		// INT_PARAM is fixed at 7 and BOOL_PARAM at -1, which the service later answers as 7 and
		// true.
		Db.exec("INSERT INTO ALERTS (ACTION_ID, NET_ID, HOST_ID, INT_PARAM, BOOL_PARAM, TEXT_PARAM1, TEXT_PARAM2, DATE_TIME)"
				+ " VALUES (?, ?, ?, 7, -1, ?, ?, ?)", action, netId, hostId, text1, text2, day(millis));
	}

	@Test
	void lineAlertsAreReadOnceWithTheirColoursAndGone() throws Exception {
		String tag = UUID.randomUUID().toString();
		long now = System.currentTimeMillis();
		alert(3, 1, null, tag + "bgr", "255", now);
		alert(4, 1, null, tag + "none", "-1", now);
		alert(5, 1, null, tag + "named", "red", now);
		WebApp app = WebApp.admin();

		Map<String, String> colours = app.<List<Alert>>rpc(AlertService.class, "getLineAlerts").stream()
				.filter(a -> a.getTextParam1().startsWith(tag))
				.collect(Collectors.toMap(Alert::getTextParam1, Alert::getTextParam2));
		// Colour 255 comes back as #ff0000, -1 as an empty string, and a colour name unchanged.
		assertEquals(Map.of(tag + "bgr", "#ff0000", tag + "none", "", tag + "named", "red"), colours);

		// A second read finds nothing and the rows are gone from ALERTS, so line alerts are
		// delivered once.
		assertTrue(app.<List<Alert>>rpc(AlertService.class, "getLineAlerts").isEmpty());
		assertEquals(0, Db.query("SELECT ID FROM ALERTS WHERE TEXT_PARAM1 STARTING WITH ?", tag).size());
	}

	@Test
	void audioEventAndTextAlertsAfterADateOfTheUsersNetsAndMaps() throws Exception {
		String tag = UUID.randomUUID().toString();
		String serverName = "srv-" + tag;
		int net = AccessUser.server(serverName);
		int otherNet = AccessUser.server("other-" + tag);
		int map = AccessUser.id();
		int hostOnMap = AccessUser.id();
		Db.exec("INSERT INTO MAP_OBJECTS (OBJECT_UUID, MAPS_MAP_ID, HOST_ID) VALUES (?, ?, ?)", UUID.randomUUID().toString(), map, hostOnMap);
		WebApp app = AccessUser.login(net + ",", map + ",");
		long now = System.currentTimeMillis();
		Date after = new Date(now - 60_000);

		// Action ids 1, 6 and 0 select the audio, event and text alerts.
		Map<Integer, String> methods = Map.of(1, "getAudioAlerts", 6, "getEventAlerts", 0, "getTextAlerts");
		for (Map.Entry<Integer, String> method : methods.entrySet()) {
			int action = method.getKey();
			// Five alerts per action: one the user may see, one without a net, one on a net
			// outside the access list, one on a host not on the user's map, and one from before
			// the cutoff.
			alert(action, net, hostOnMap, "C:\\sounds\\" + tag + "-seen.wav", "a", now);
			alert(action, null, null, tag + "-no-net.wav", "b", now);
			alert(action, otherNet, hostOnMap, tag + "-other-net.wav", "c", now);
			alert(action, net, AccessUser.id(), tag + "-off-map.wav", "d", now);
			alert(action, net, hostOnMap, tag + "-early.wav", "e", now - 3_600_000);

			List<Alert> alerts = app.<List<Alert>>rpc(AlertService.class, method.getValue(), after).stream()
					.filter(a -> a.getTextParam1().contains(tag)).toList();
			// Two of the five pass the filters, and the one on the user's own net must be the
			// visible one.
			assertEquals(2, alerts.size(), method.getValue());
			Alert seen = alerts.stream().filter(a -> a.getNetID() == net).findFirst().orElseThrow();
			assertEquals(action, seen.getActionID());
			assertTrue(Math.abs(now - seen.getTimeStamp().getTime()) < 1000);
			if (action == 1) {
				// a sound is named by its file name alone
				assertEquals(tag + "-seen.wav", seen.getTextParam1());
			} else {
				assertEquals("a", seen.getTextParam2());
				assertEquals(serverName, seen.getServerName());
				assertEquals(7, seen.getIntParam());
				assertTrue(seen.isBoolParam());
			}
		}
	}

	@Test
	void alertTimesInSummerTimeAreReadWithTheSummerOffset() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Jetty runs in this JVM, so the default zone also changes how the server reads DATE_TIME;
		// the finally block restores the zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			String tag = UUID.randomUUID().toString();
			long summer = 1_782_900_000_000L; // 1 July 2026, 10:00 UTC
			alert(6, null, null, tag, "", summer);
			// The earlier alert falls before the one-minute cutoff, so exactly one alert is
			// expected, read back within a second of its time.
			alert(6, null, null, tag, "", summer - 600_000);
			List<Alert> alerts = WebApp.admin().<List<Alert>>rpc(AlertService.class, "getEventAlerts", new Date(summer - 60_000))
					.stream().filter(a -> tag.equals(a.getTextParam1())).toList();
			assertEquals(1, alerts.size());
			assertTrue(Math.abs(summer - alerts.get(0).getTimeStamp().getTime()) < 1000);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void aSoundUploadedBehindLoginIsAnsweredAsADataUri() throws Exception {
		// The bytes include 0xff, LF and CR, so any text conversion of the upload would alter
		// them.
		byte[] sound = {'R', 'I', 'F', 'F', 0, (byte) 0xff, 10, 13};
		Path file = Files.createTempDirectory("snd").resolve("beep-" + UUID.randomUUID() + ".wav");
		Files.write(file, sound);

		// Without a login, the upload is answered with 401.
		assertEquals(401, new WebApp().postMultipart("UploadSoundFile", "file", file).statusCode());
		WebApp app = WebApp.admin();
		assertEquals(200, app.postMultipart("UploadSoundFile", "file", file).statusCode());

		// getAudioFile finds the sound by file name alone, whatever path precedes it, and answers
		// a base64 data URI of the stored bytes.
		assertEquals("data:audio/wav;base64," + Base64.getEncoder().encodeToString(sound),
				app.rpc(AlertService.class, "getAudioFile", "C:\\any\\" + file.getFileName()));
		// The upload lands in the sounds directory under jetty.base.
		assertTrue(Files.isRegularFile(WebApp.JETTY_BASE.resolve("sounds").resolve(file.getFileName())));
		// an alert may name the sound in another case and path: the stored file's name is answered
		assertEquals(file.getFileName().toString(),
				app.rpc(AlertService.class, "getAudioFileName", "D:\\Sounds\\" + file.getFileName().toString().toUpperCase()));
	}
}
