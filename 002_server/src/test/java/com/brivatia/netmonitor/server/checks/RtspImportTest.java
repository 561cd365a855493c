/*
 * Tests the RTSP camera import. It takes a text file uploaded as a multipart POST and answers the
 * new host ids joined by commas. Each line holds a URL or a bare name, then an optional map name
 * and an optional description, separated by semicolons. The test reads the created hosts, their
 * bitrate check and its parameters straight from the database.
 */
package com.brivatia.netmonitor.server.checks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.to.HostType;
import com.brivatia.netmonitor.shared.to.RTSPCheckTO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RtspImportTest {

	@Test
	void uploadedListCreatesCameraHostsEachWithItsBitrateCheck() throws Exception {
		// Inserts a server only when none exists, because the imported host is expected to take
		// the net of the first server.
		Db.exec("INSERT INTO SERVERS (SERVER_NAME) SELECT 'rtsp' FROM RDB$DATABASE WHERE NOT EXISTS (SELECT 1 FROM SERVERS)");
		String name = "cam" + System.nanoTime();
		Path file = Files.createTempFile("cameras", ".txt");
		// The leading byte-order mark must be ignored and the line with an empty first field
		// skipped, while a bare name without a URL still makes a host.
		Files.writeString(file, "\uFEFFrtsp://192.0.2.30:554/live;Gate cam;Gate\n;skipped\n" + name + "\n", StandardCharsets.UTF_8);
		String answer = WebApp.admin().postMultipart("netmonitor/rtspImport", "hierarchy", "-1", "locale", "en", "file", file).body().trim();

		// Two ids are expected, one for the URL line and one for the bare name.
		String[] ids = answer.split(",");
		assertEquals(2, ids.length, answer);
		List<Object[]> hosts = Db.query("SELECT REMOTE_NAME, IP, MAP_NAME, DESCRIPTION, HOST_TYPES_TYPE_ID, NET_ID FROM NM_HOSTS WHERE HOST_ID IN (?, ?) ORDER BY HOST_ID",
				Integer.valueOf(ids[0]), Integer.valueOf(ids[1]));
		// The host from the URL is used as both REMOTE_NAME and IP, the second field becomes
		// MAP_NAME, the third the description, and the type is Video.
		assertEquals(Arrays.asList("192.0.2.30", "192.0.2.30", "Gate cam", "Gate", HostType.Video.ordinal()), Arrays.asList(hosts.get(0)).subList(0, 5));
		// A bare name has no IP and no description, and the name is also used as the map name.
		assertEquals(Arrays.asList(name, null, name, null), Arrays.asList(hosts.get(1)).subList(0, 4));
		assertEquals(Db.query("SELECT FIRST 1 NET_ID FROM SERVERS").get(0)[0], hosts.get(0)[5]);

		List<Object[]> check = Db.query("SELECT CHECK_ID, CHECK_TYPE, ADDRESS, DESCRIPTION, UNITS, CHECK_VALUE, METER_TYPE, CHECK_ON FROM NM_CHECKS WHERE HOSTS_HOST_ID = ?",
				Integer.valueOf(ids[0]));
		// The check gets the RTSP type and the camera address. Its description is built from the
		// word and the host description in brackets, with units kbit/s, value 20 and meter type 0,
		// and it is switched on.
		assertEquals(Arrays.asList(RTSPCheckTO.TYPE, "192.0.2.30", "Video bitrate (Gate)", "kbit/s", "20", 0, 1), Arrays.asList(check.get(0)).subList(1, 8));
		Map<Object, Object> params = new HashMap<>();
		for (Object[] row : Db.query("SELECT PARAM_NAME, PARAM_VALUE FROM NM_CHECK_PARAMS WHERE CHECKS_CHECK_ID = ?", check.get(0)[0])) {
			params.put(row[0], row[1]);
		}
		// Exactly these four parameters are stored, with the full URL kept as RTSP_URL.
		assertEquals(Map.of("RTSP_URL", "rtsp://192.0.2.30:554/live", "RTSP_TIME", "5", "USE_FFMPEG", "0", "GET_IMAGE", "-1"), params);
		// Without a host description, the check description has no bracket part.
		assertEquals("Video bitrate", Db.query("SELECT DESCRIPTION FROM NM_CHECKS WHERE HOSTS_HOST_ID = ?", Integer.valueOf(ids[1])).get(0)[0]);
	}

	@Test
	void uploadOfAFileThatIsNotPlainTextAnswersError() throws Exception {
		// The content is valid text and only the .bin name differs, and that alone must make the
		// import answer Error.
		Path file = Files.createTempFile("cameras", ".bin");
		Files.writeString(file, "rtsp://192.0.2.31/live\n", StandardCharsets.UTF_8);
		assertEquals("Error", WebApp.admin().postMultipart("netmonitor/rtspImport", "hierarchy", "-1", "locale", "en", "file", file).body().trim());
	}
}
