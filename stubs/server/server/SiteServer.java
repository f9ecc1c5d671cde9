/*
 * Stand-in for the outside sites the app fetches from (the live feed, the Scout's RSS feed and
 * the game's site), which can't be had here. It serves the files of a folder by request path (a
 * folder's address serves its index.html), 404 for anything else, on 127.0.0.1 port 80, where
 * stubs/hosts sends the site names.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SiteServer {

	public static HttpServer start(final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (file.isDirectory()) {
				file = new File(file, "index.html");
			}
			if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type",
						(file.getName().endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
