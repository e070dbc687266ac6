/*
 * Stand-in, for the tests only, for the web server at http://www.google.com/ that AppRater and
 * AppRecommends ask to tell whether the device is online. stubs/hosts points www.google.com at
 * this machine, where this server answers a GET of / on port 80 with 200 and a short page; while it
 * is stopped, the check fails as it does offline.
 */
package network;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class GoogleServer {

	private static HttpServer server;

	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.createContext("/", exchange -> {
			boolean home = "GET".equals(exchange.getRequestMethod())
					&& "/".equals(exchange.getRequestURI().getPath());
			byte[] page = (home ? "<html><body>Search</body></html>" : "Not found")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(home ? 200 : 404, page.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(page);
			}
		});
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}
}
