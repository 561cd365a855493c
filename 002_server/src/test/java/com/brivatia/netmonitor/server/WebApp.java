package com.brivatia.netmonitor.server;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import org.eclipse.jetty.ee10.annotations.AnnotationConfiguration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;

/**
 * The web app as Jetty runs it (context /netmonitor, src/main/webapp, target/classes), started
 * once for all tests on a free localhost port, and a browser session against it.
 */
public final class WebApp {
	public static final Path JETTY_BASE;
	private static final String BASE;

	static {
		try {
			JETTY_BASE = Files.createTempDirectory("jetty-base");
			System.setProperty("jetty.base", JETTY_BASE.toString());
			Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
			WebAppContext context = new WebAppContext();
			context.setContextPath("/netmonitor");
			context.setBaseResourceAsPath(Path.of("src/main/webapp"));
			context.setExtraClasspath("target/classes");
			context.setParentLoaderPriority(true);
			context.addConfiguration(new AnnotationConfiguration());
			server.setHandler(context);
			server.start();
			BASE = "http://127.0.0.1:" + ((org.eclipse.jetty.server.NetworkConnector)
					server.getConnectors()[0]).getLocalPort() + "/netmonitor/";
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NEVER).build();

	/** A session logged in with the login and password that firebird.sh creates. */
	public static WebApp login(String user, String password) {
		WebApp app = new WebApp();
		HttpResponse<String> answer = app.postForm("login", "username", user, "password", password);
		if (!answer.headers().firstValue("Location").orElse("").endsWith("/")) {
			throw new IllegalStateException("login refused: " + answer.statusCode() + answer.headers().map() + answer.body());
		}
		return app;
	}

	public static WebApp admin() {
		return login("admin", "admin");
	}

	public static String url(String path) {
		return BASE + path;
	}

	public HttpResponse<String> postForm(String path, String... namesAndValues) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
		}
		return send(HttpRequest.newBuilder(URI.create(url(path)))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())));
	}

	public HttpResponse<String> get(String path) {
		return send(HttpRequest.newBuilder(URI.create(url(path))).GET());
	}

	/** A multipart/form-data POST: name and value pairs; a value of type Path is sent as a file. */
	public HttpResponse<String> postMultipart(String path, Object... namesAndValues) throws IOException {
		String boundary = UUID.randomUUID().toString();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(namesAndValues[i]).append('"');
			Object value = namesAndValues[i + 1];
			if (value instanceof Path file) {
				body.append("; filename=\"").append(file.getFileName())
						.append("\"\r\nContent-Type: ").append(Optional.ofNullable(Files.probeContentType(file))
								.orElse("application/octet-stream")).append("\r\n\r\n")
						.append(Files.readString(file, StandardCharsets.ISO_8859_1));
			} else {
				body.append("\r\n\r\n").append(value);
			}
			body.append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		return send(HttpRequest.newBuilder(URI.create(url(path)))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(
						body.toString().getBytes(StandardCharsets.ISO_8859_1))));
	}

	/** The raw answer of a GWT-RPC call to the servlet at netmonitor/&lt;path&gt;. */
	public HttpResponse<String> rpcRaw(String path, Class<?> iface, String method, Object... args) {
		String moduleBase = url("netmonitor/");
		return send(HttpRequest.newBuilder(URI.create(moduleBase + path))
				.header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
				.header("X-GWT-Permutation", "test")
				.header("X-GWT-Module-Base", moduleBase)
				.POST(HttpRequest.BodyPublishers.ofString(
						GwtRpc.request(moduleBase, iface, method, args))));
	}

	/** A GWT-RPC call: the service's path from the interface's @RemoteServiceRelativePath. */
	@SuppressWarnings("unchecked")
	public <T> T rpc(Class<?> iface, String method, Object... args) {
		String path = iface.getAnnotation(
				com.google.gwt.user.client.rpc.RemoteServiceRelativePath.class).value();
		HttpResponse<String> answer = rpcRaw(path, iface, method, args);
		return (T) GwtRpc.response(answer.body(),
				GwtRpc.method(iface, method, args.length).getReturnType());
	}

	private HttpResponse<String> send(HttpRequest.Builder request) {
		try {
			return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
