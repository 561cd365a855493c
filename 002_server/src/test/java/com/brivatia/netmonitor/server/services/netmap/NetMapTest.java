/*
 * Tests NetMapService and two GET endpoints as admin. Maps inserted straight into MAPS are listed
 * and read, and a user's map access narrows the list. Map objects keyed by UUID are saved,
 * resized, retyped, updated and deleted, singly and in lists. A host's map is found through the
 * host's object. Background images and map documents are downloaded, or answered with 404.
 * objects() returns a map's objects in the order the service gives, and the tests index them in
 * the order they were saved.
 */
package com.brivatia.netmonitor.server.services.netmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.Db;
import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.netmap.NetMap;
import com.brivatia.netmonitor.shared.services.netmap.NetMapBase;
import com.brivatia.netmonitor.shared.services.netmap.NetMapObject;
import com.brivatia.netmonitor.shared.services.netmap.NetMapObject.AreaType;
import com.brivatia.netmonitor.shared.services.netmap.NetMapObject.LineType;
import com.brivatia.netmonitor.shared.services.netmap.NetMapService;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

class NetMapTest {
	private final WebApp app = WebApp.admin();

	private static int newMap(String name, byte[] image) throws Exception {
		// An 800x600 map whose image may be null. The RETURNING id is expected as an Integer.
		return (Integer) Db.query("INSERT INTO MAPS (MAP_NAME, MAP_WIDTH, MAP_HEIGHT, BACKGROUND_IMAGE)"
				+ " VALUES (?, 800, 600, ?) RETURNING MAP_ID", name, image).get(0)[0];
	}

	/**
	 * Any of host id, area type and line type may be null. Position and size are fixed at 10, 20,
	 * 30 and 40.
	 */
	private static NetMapObject object(Integer hostId, AreaType areaType, LineType lineType) {
		NetMapObject object = new NetMapObject();
		object.setUuid(UUID.randomUUID().toString());
		object.setHostId(hostId);
		object.setCaption("caption");
		object.setLeft(10);
		object.setTop(20);
		object.setWidth(30);
		object.setHeight(40);
		object.setAreaType(areaType);
		object.setLineType(lineType);
		return object;
	}

	private List<NetMapObject> objects(int mapId) {
		return app.rpc(NetMapService.class, "findObjectsByMapId", mapId);
	}

	@Test
	void mapsListedAndRead() throws Exception {
		String name = "map " + UUID.randomUUID();
		// Any stored bytes make isBackgroundImage true. A null image makes it false.
		int mapId = newMap(name, "BM image".getBytes());

		List<NetMapBase> maps = app.rpc(NetMapService.class, "getAllMapBase");
		assertTrue(maps.stream().anyMatch(m -> m.getId() == mapId && m.getName().equals(name)));

		NetMap map = app.rpc(NetMapService.class, "findMapById", mapId);
		assertEquals(name, map.getName());
		assertEquals(800, map.getWidth());
		assertEquals(600, map.getHeight());
		assertTrue(map.isBackgroundImage());
		assertFalse(app.<NetMap>rpc(NetMapService.class, "findMapById", newMap("plain", null)).isBackgroundImage());
		// An id with no map gives null.
		assertNull(app.rpc(NetMapService.class, "findMapById", -1));
	}

	@Test
	void userWithMapAccessListsOnlyThoseMaps() throws Exception {
		int allowed = newMap("allowed", null);
		int other = newMap("other", null);
		// A database login granted GUEST, with a USERS row for net 1 and the single allowed map.
		// CREATE OR ALTER and UPDATE OR INSERT ... MATCHING let reruns reuse the same login.
		Db.exec("CREATE OR ALTER USER \"mapuser\" PASSWORD 'mapuser'");
		Db.exec("GRANT GUEST TO \"mapuser\"");
		Db.exec("UPDATE OR INSERT INTO USERS (USER_LOGIN, USER_NAME, USER_ROLE, USER_ACCESS, USER_MAP_ACCESS)"
				+ " VALUES ('mapuser', 'Map user', 1, '1,', ?) MATCHING (USER_LOGIN)", allowed + ",");

		List<NetMapBase> maps = WebApp.login("mapuser", "mapuser").rpc(NetMapService.class, "getAllMapBase");
		// The user sees only the allowed map, while admin still sees the other one.
		assertEquals(List.of(allowed), maps.stream().map(NetMapBase::getId).toList());
		assertTrue(app.<List<NetMapBase>>rpc(NetMapService.class, "getAllMapBase").stream()
				.anyMatch(m -> m.getId() == other));
	}

	@Test
	void mapObjectSavedResizedRetypedUpdatedAndDeleted() throws Exception {
		int mapId = newMap("objects", null);
		NetMapObject area = object(null, AreaType.RECTANGLE, null);
		NetMapObject line = object(null, null, LineType.SOLID);
		assertTrue(app.<Boolean>rpc(NetMapService.class, "saveMapObject", mapId, area));
		assertTrue(app.<Boolean>rpc(NetMapService.class, "saveMapObject", mapId, line));
		// A second save with a UUID already stored returns false.
		assertFalse(app.<Boolean>rpc(NetMapService.class, "saveMapObject", mapId, area), "uuid already used");

		// The seven numbers come back as left, top, width, height, icon width, icon height and
		// line direction, as the read-back below shows.
		assertTrue(app.<Boolean>rpc(NetMapService.class, "setChangeSizeObject", area.getUuid(), 1, 2, 3, 4, 5, 6, 7));
		assertTrue(app.<Boolean>rpc(NetMapService.class, "changeAreaType", area.getUuid(), AreaType.ELLIPSE));
		assertTrue(app.<Boolean>rpc(NetMapService.class, "changeLineType", line.getUuid(), LineType.DOTTED));
		NetMapObject read = objects(mapId).get(0);
		assertEquals(List.of(area.getUuid(), 1, 2, 3, 4, 5, 6, 7, AreaType.ELLIPSE),
				List.of(read.getUuid(), read.getLeft(), read.getTop(), read.getWidth(), read.getHeight(),
						read.getWidthIcon(), read.getHeightIcon(), read.getLineDirection(), read.getAreaType()));
		// Changing the area type leaves host id and line type null.
		assertNull(read.getHostId());
		assertNull(read.getLineType());
		assertEquals(LineType.DOTTED, objects(mapId).get(1).getLineType());

		// The update finds the object by UUID and replaces its host, caption and line type, so a
		// null line type clears the stored one.
		line.setHostId(77);
		line.setCaption("renamed");
		line.setLineType(null);
		assertTrue(app.<Boolean>rpc(NetMapService.class, "updateMapObject", line));
		read = objects(mapId).get(1);
		assertEquals(77, read.getHostId());
		assertEquals("renamed", read.getCaption());
		assertNull(read.getLineType());

		assertTrue(app.<Boolean>rpc(NetMapService.class, "deleteMapObject", area.getUuid()));
		// A second delete of the same UUID returns false, as does resizing a deleted object.
		assertFalse(app.<Boolean>rpc(NetMapService.class, "deleteMapObject", area.getUuid()));
		assertFalse(app.<Boolean>rpc(NetMapService.class, "setChangeSizeObject", area.getUuid(), 1, 2, 3, 4, 5, 6, 7));
		assertEquals(List.of(line.getUuid()), objects(mapId).stream().map(NetMapObject::getUuid).toList());
	}

	@Test
	void mapObjectsSavedAndDeletedInListsStopAtTheFirstFailure() throws Exception {
		int mapId = newMap("lists", null);
		NetMapObject a = object(null, AreaType.RECTANGLE, null);
		NetMapObject b = object(null, null, LineType.DASHED);
		NetMapObject c = object(5, null, null);
		NetMapObject d = object(6, null, null);
		assertTrue(app.<Boolean>rpc(NetMapService.class, "saveMapObjects", mapId, new ArrayList<>(List.of(a, b))));
		// c is saved, the repeated a fails, and d is then never tried. The read-back shows a, b
		// and c.
		assertFalse(app.<Boolean>rpc(NetMapService.class, "saveMapObjects", mapId, new ArrayList<>(List.of(c, a, d))));
		assertEquals(List.of(a.getUuid(), b.getUuid(), c.getUuid()),
				objects(mapId).stream().map(NetMapObject::getUuid).toList());

		// a is deleted and d is not found, so the call returns false before it reaches b. b is
		// still stored, which is why the next call can delete it together with c.
		assertFalse(app.<Boolean>rpc(NetMapService.class, "deleteMapObjects", new ArrayList<>(List.of(a.getUuid(), d.getUuid(), b.getUuid()))));
		assertTrue(app.<Boolean>rpc(NetMapService.class, "deleteMapObjects", new ArrayList<>(List.of(b.getUuid(), c.getUuid()))));
		assertTrue(objects(mapId).isEmpty());
	}

	@Test
	void mapOfAHostFound() throws Exception {
		// A random high host id, so other objects are unlikely to use it. hostId - 1 is expected
		// to be on no map.
		int hostId = ThreadLocalRandom.current().nextInt(1_000_000, Integer.MAX_VALUE);
		int mapId = newMap("host", null);
		assertTrue(app.<Boolean>rpc(NetMapService.class, "saveMapObject", mapId, object(hostId, null, null)));
		assertEquals(mapId, app.<Integer>rpc(NetMapService.class, "findMapIdByHostId", hostId));
		assertNull(app.rpc(NetMapService.class, "findMapIdByHostId", hostId - 1));
	}

	@Test
	void backgroundImageServedAsBmpOr404() throws Exception {
		int mapId = newMap("background", "BM background".getBytes());
		// The stored bytes are served unchanged, as image/bmp.
		HttpResponse<String> answer = app.get("netmonitor/netMapBackgroundImage?id=" + mapId);
		assertEquals(200, answer.statusCode());
		assertEquals("image/bmp", answer.headers().firstValue("Content-Type").orElseThrow());
		assertEquals("BM background", answer.body());

		// A map without an image gives 404.
		assertEquals(404, app.get("netmonitor/netMapBackgroundImage?id=" + newMap("none", null)).statusCode());
	}

	/** The GET of a map document: its name GWT-serialized as the client writes it (module base, policy, name). */
	private static String fileMapGet(String fileName) {
		// The query value is URL-encoded because the payload holds '|' and the module base URL.
		return "netmonitor/fileMap?fileName=" + URLEncoder.encode("7|0|3|" + WebApp.url("netmonitor/") + "|0|"
				+ fileName + "|1|2|3|", StandardCharsets.UTF_8);
	}

	@Test
	void mapDocumentDownloadedByGetOr404() throws Exception {
		String name = "doc-" + UUID.randomUUID() + ".txt";
		// Map documents are read from the docs folder under JETTY_BASE.
		Path docs = Files.createDirectories(WebApp.JETTY_BASE.resolve("docs"));
		Files.writeString(docs.resolve(name), "map document");
		// Only the last path segment is looked up: the "any/folder/" prefix here and "sub/" in the
		// GET still find the file.
		assertTrue(app.<Boolean>rpc(NetMapService.class, "mapFileIsExist", "any/folder/" + name));

		HttpResponse<String> answer = app.get(fileMapGet("sub/" + name));
		assertEquals(200, answer.statusCode());
		assertEquals("map document", answer.body());
		// The file is sent as an attachment under its own quoted name.
		assertEquals("attachment; filename=\"" + name + "\"",
				answer.headers().firstValue("Content-Disposition").orElseThrow());

		assertFalse(app.<Boolean>rpc(NetMapService.class, "mapFileIsExist", "missing-" + name));
		// A missing document gives false from mapFileIsExist and 404 from the GET.
		assertEquals(404, app.get(fileMapGet("missing-" + name)).statusCode());
	}
}
