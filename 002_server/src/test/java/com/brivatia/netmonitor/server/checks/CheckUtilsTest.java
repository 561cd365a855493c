/*
 * Tests fetching JSON from a URL through CheckUtilsService against a local HTTP server that echoes
 * the request method, the body and the Authorization header back inside a JSON string. The check
 * helper fills JsonCheckTO fields by reflection using their declared names, and every check gets a
 * 3000 timeout. A second test takes a port that nothing listens on and expects an error answer.
 */
package com.brivatia.netmonitor.server.checks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivatia.netmonitor.server.WebApp;
import com.brivatia.netmonitor.shared.services.check.CheckUtilsService;
import com.brivatia.netmonitor.shared.to.JsonCheckTO;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class CheckUtilsTest {
	private final WebApp app = WebApp.admin();

	/**
	 * Takes the URL, then name/value pairs. Each name must be a declared field of JsonCheckTO and
	 * each value of that field's type, or reflection throws; the extras must come in pairs.
	 */
	private static JsonCheckTO check(String url, Object... fieldsAndValues) throws Exception {
		JsonCheckTO check = new JsonCheckTO();
		check.setTimeOut(3000);
		var field = JsonCheckTO.class.getDeclaredField("URL");
		field.setAccessible(true);
		field.set(check, url);
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			field = JsonCheckTO.class.getDeclaredField((String) fieldsAndValues[i]);
			field.setAccessible(true);
			field.set(check, fieldsAndValues[i + 1]);
		}
		return check;
	}

	@Test
	void jsonIsFetchedByGetAndByPostWithBasicAuthAndOtherStatusesAreErrors() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data", exchange -> {
			String body = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					+ " " + exchange.getRequestHeaders().getFirst("Authorization");
			byte[] answer = ("{\"echo\":\"" + body + "\"}").getBytes(StandardCharsets.UTF_8);
			// A context matches its path and any path under it, so /data/none also reaches this
			// handler; only the exact path answers 200, and any other gets 404.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/data") ? 200 : 404, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data";
			// A plain GET sends no body and no Authorization header, so the echo holds GET, an
			// empty body and null.
			assertEquals("{\"echo\":\"GET  null\"}", app.rpc(CheckUtilsService.class, "getJsonFromURL", check(url)));
			String basic = "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes(StandardCharsets.UTF_8));
			// requestType 1 selects POST with postParams as the body, and needAuth adds Basic
			// authentication built from username and password.
			assertEquals("{\"echo\":\"POST a=1 " + basic + "\"}", app.rpc(CheckUtilsService.class, "getJsonFromURL",
					check(url, "requestType", 1, "postParams", "a=1", "needAuth", true, "username", "u", "password", "p")));
			// A non-200 status comes back as a string, not an exception: the error prefix followed
			// by the status code and reason.
			assertEquals("error: HTTP status: 404 Not Found", app.rpc(CheckUtilsService.class, "getJsonFromURL", check(url + "/none")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void refusedAddressAnswersError() throws Exception {
		int port;
		// The socket is closed when the block ends, so nothing listens on the port afterwards and
		// the connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		String answer = app.rpc(CheckUtilsService.class, "getJsonFromURL", check("http://127.0.0.1:" + port + "/"));
		// Only the prefix is fixed; the text after it comes from the failure, so the test only
		// requires some detail to follow.
		assertTrue(answer.startsWith("error: ") && answer.length() > 7, answer);
	}
}
