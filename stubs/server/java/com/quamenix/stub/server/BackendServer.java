// Stand-in for the app's backend server (not available): the HTTP front. It binds 127.0.0.1, serves the
// app's requests under /saleapp/ (repeated slashes collapsed), the routing answer at /routing.do and the
// static files under /saleapp/upload/ (seed images, then the uploads kept in a temp dir).
package com.quamenix.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
	public static final String CONTEXT = "/saleapp/";
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/** A reply that is not JSON (XML, a file). */
	static final class Reply {
		final String type;
		final byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	interface Handler {
		Object handle(Request r) throws Exception;
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
		Thread t = new Thread(r, "backend-stand-in");
		t.setDaemon(true);
		return t;
	});
	final Store store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private BackendServer(int port, Path seed) throws IOException {
		store = new Store(seed);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
		new AccountNewsHandlers(store).register(routes);
		new ShopMemberHandlers(store).register(routes);
		new CouponLotteryHandlers(store).register(routes);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
		BackendServer s = new BackendServer(port, seed);
		System.out.println("backend stand-in listening on " + s.baseUrl());
	}

	/** Starts on 127.0.0.1 with stubs/server/seed.json (relative to the working dir); port 0 picks a free port. */
	public static BackendServer start(int port) throws IOException {
		return start(port, Paths.get("stubs/server/seed.json"));
	}

	public static BackendServer start(int port, Path seed) throws IOException {
		return new BackendServer(port, seed);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return store.baseUrl;
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
		store.deleteUploads();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Object out;
			if (path.equals("/routing.do")) {
				JsonObject o = new JsonObject();
				o.addProperty("targeturl", store.baseUrl);
				out = o;
			} else if (!path.startsWith(CONTEXT)) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			} else {
				String name = path.substring(CONTEXT.length());
				Request r = new Request(ex, name, body);
				Handler h = routes.get(name);
				if (h != null) {
					synchronized (store) {
						out = h.handle(r);
					}
				} else if (name.startsWith("upload/")) {
					out = store.file(name.substring("upload/".length()));
				} else {
					out = null;
				}
			}
			if (out == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof Reply) {
				send(ex, 200, ((Reply) out).type, ((Reply) out).body);
			} else {
				send(ex, 200, "application/json; charset=UTF-8",
						GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}
}
