/*
 * Stand-in for the ad network's server (ad page script host, tracking pings, the app wall's
 * settings, the files to download, the speed and usage reports). It is not the real server: a
 * small HTTP server on loopback that records every request it gets and serves what it is given.
 * The code's fixed hosts reach it through the JVM's HTTP proxy settings, which route() points at
 * this server, so no address in the library is changed.
 */
package adnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdNetworkServer {

	/** One request as the server received it. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		public final String query;
		public final String body;

		Request(String method, String host, String path, String query, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query == null ? "" : "?" + query)
					+ (body.isEmpty() ? "" : " body=" + body);
		}
	}

	private final HttpServer server;
	private final List<Request> requests = new ArrayList<Request>();
	private final Map<String, byte[]> content = new ConcurrentHashMap<String, byte[]>();
	private final Set<String> chunked = ConcurrentHashMap.newKeySet();

	public AdNetworkServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address of a path on this server, e.g. url("/ping/1"). */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Routes the JVM's plain HTTP requests to other hosts (the code's fixed hosts) here. */
	public void route() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Serves the given bytes at the path (any host); other paths answer 200 with no body. */
	public void serve(String path, byte[] body) {
		content.put(path, body);
	}

	/** Serves the bytes in chunks, with no length given ahead. */
	public void serveChunked(String path, byte[] body) {
		serve(path, body);
		chunked.add(path);
	}

	public void serve(String path, String body) {
		serve(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** Waits up to timeoutMs for a request whose path starts with the prefix. */
	public synchronized Request await(String pathPrefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (Request r : requests) {
				if (r.path.startsWith(pathPrefix)) {
					return r;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: exchange.getRequestHeaders().getFirst("Host");
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		synchronized (this) {
			requests.add(new Request(exchange.getRequestMethod(), host, uri.getPath(),
					uri.getRawQuery(), body.toString(StandardCharsets.UTF_8)));
			notifyAll();
		}
		byte[] answer = content.get(uri.getPath());
		if (answer == null) {
			answer = new byte[0];
		}
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : chunked.contains(uri.getPath()) ? 0 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
