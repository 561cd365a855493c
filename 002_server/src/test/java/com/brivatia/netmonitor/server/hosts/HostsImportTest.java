/*
 * Tests the hosts import: a multipart upload of a semicolon-separated text file that answers the
 * ids of the created hosts. Each line holds a name, then an optional IP, MAC, map name and
 * description. With existsHosts set to no, a line naming a host that already exists is not
 * imported again.
 */
package com.brivatia.netmonitor.server.hosts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.to.HostType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HostsImportTest {

	private static Path file(String text) throws Exception {
		Path file = Files.createTempFile("hosts", ".txt");
		Files.writeString(file, text, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Ensures a server exists, then uploads into the root with the English locale.
	 */
	private static String upload(Path file, String existsHosts) throws Exception {
		Db.exec("INSERT INTO SERVERS (SERVER_NAME) SELECT 'import' FROM RDB$DATABASE WHERE NOT EXISTS (SELECT 1 FROM SERVERS)");
		return WebApp.admin().postMultipart("netmonitor/hostsImport", "hierarchy", "-1", "locale", "en",
				"existsHosts", existsHosts, "file", file).body().trim();
	}

	@Test
	void uploadWithoutExistingHostsAnswersTheNewIdsAndSkipsAHostAlreadyThere() throws Exception {
		String name = "import" + System.nanoTime();
		Db.exec("INSERT INTO NM_HOSTS (REMOTE_NAME, IP) VALUES (?, '192.0.2.10')", name + "old");
		// Of the lines after the byte-order mark, only the full line and the bare name make hosts:
		// the first names an existing host and the second has an empty name.
		String answer = upload(file("\uFEFF" + name + "old;192.0.2.10\n;skipped\n" + name + "a;192.0.2.11;aa:bb;Map A;Door\n"
				+ name + "b\n"), "no");

		List<Object[]> rows = Db.query("SELECT HOST_ID, REMOTE_NAME, IP, MAC_ADDR, MAP_NAME, DESCRIPTION, HOST_TYPES_TYPE_ID, HIERARCHY"
				+ " FROM NM_HOSTS WHERE REMOTE_NAME IN (?, ?) ORDER BY HOST_ID", name + "a", name + "b");
		// The answer is the two new ids joined by a comma, in creation order.
		assertEquals(rows.get(0)[0] + "," + rows.get(1)[0], answer);
		assertEquals(List.of(name + "a", "192.0.2.11", "aa:bb", "Map A", "Door", HostType.Computer.ordinal(), -1),
				Arrays.asList(rows.get(0)).subList(1, 8));
		// A bare name is used as REMOTE_NAME, IP and MAP_NAME, and the MAC stays null.
		assertEquals(Arrays.asList(name + "b", name + "b", null, name + "b"), Arrays.asList(rows.get(1)).subList(1, 5));
		// The existing host is still there exactly once, so no duplicate was made.
		assertEquals(1, Db.query("SELECT 1 FROM NM_HOSTS WHERE REMOTE_NAME = ?", name + "old").size());
	}

	@Test
	void uploadWithNoUsableLineAnswersError() throws Exception {
		// With no line giving a name, nothing is created and the answer is Error.
		assertEquals("Error", upload(file(";no name\n;\n"), "yes"));
	}
}
