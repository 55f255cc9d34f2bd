// Stand-in for the app's backend server (not available): the in-memory state, loaded at start from the
// seed file (stubs/server/seed.json: one array of plain records per table), plus the static files. A seed
// string "now", "now+Nd" or "now-Nd" becomes epoch milliseconds relative to the start time.
package com.quamenix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class Store {
	static final int PAGE_SIZE = 5;
	private static final Pattern REL_DATE = Pattern.compile("now(?:([+-]\\d+)d)?(?:([+-]\\d+)h)?");

	private final Map<String, List<JsonObject>> tables = new TreeMap<String, List<JsonObject>>();
	/** Single records of the seed (the update version, lucky-money amounts). */
	final JsonObject single = new JsonObject();
	final Path seedUploads;
	final Path uploads;
	String baseUrl;

	Store(Path seed) throws IOException {
		long now = System.currentTimeMillis();
		JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			JsonElement v = dates(e.getValue(), now);
			if (v.isJsonArray() && (v.getAsJsonArray().isEmpty() || v.getAsJsonArray().get(0).isJsonObject())) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement row : v.getAsJsonArray()) {
					rows.add(row.getAsJsonObject());
				}
				tables.put(e.getKey(), rows);
			} else {
				single.add(e.getKey(), v);
			}
		}
		Path dir = seed.toAbsolutePath().getParent();
		seedUploads = dir.resolve("upload");
		uploads = Files.createTempDirectory("saleapp-upload");
	}

	private static JsonElement dates(JsonElement e, long now) {
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(dates(x, now));
			}
			return a;
		}
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				o.add(x.getKey(), dates(x.getValue(), now));
			}
			return o;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = REL_DATE.matcher(e.getAsString());
			if (m.matches()) {
				long t = now;
				if (m.group(1) != null) {
					t += Long.parseLong(m.group(1)) * 86400000L;
				}
				if (m.group(2) != null) {
					t += Long.parseLong(m.group(2)) * 3600000L;
				}
				return new JsonPrimitive(t);
			}
		}
		return e;
	}

	List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** Rows whose key equals the value (compared as text, so 3 matches "3"). */
	List<JsonObject> where(String table, String key, Object value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : table(table)) {
			if (eq(o, key, value)) {
				out.add(o);
			}
		}
		return out;
	}

	JsonObject find(String table, String key, Object value) {
		for (JsonObject o : table(table)) {
			if (eq(o, key, value)) {
				return o;
			}
		}
		return null;
	}

	static boolean eq(JsonObject o, String key, Object value) {
		return value != null && s(o, key).equals(String.valueOf(value).trim());
	}

	/** The next free number for the key in the table. */
	long nextId(String table, String key) {
		long max = 0;
		for (JsonObject o : table(table)) {
			max = Math.max(max, l(o, key));
		}
		return max + 1;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static long l(JsonObject o, String key) {
		try {
			return (long) Double.parseDouble(s(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double d(JsonObject o, String key) {
		try {
			return Double.parseDouble(s(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static <T> List<T> page(List<T> all, int page) {
		int p = Math.max(page, 1);
		int from = (p - 1) * PAGE_SIZE;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	/** Sorts newest first by a millisecond key. */
	static List<JsonObject> newest(List<JsonObject> rows, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		out.sort(Comparator.comparingLong((JsonObject o) -> l(o, key)).reversed());
		return out;
	}

	/** An absolute URL for a file under upload/, or JSON null when there is none. */
	JsonElement abs(JsonObject o, String key) {
		String name = s(o, key);
		return name.isEmpty() || name.equals("null") ? com.google.gson.JsonNull.INSTANCE
				: new JsonPrimitive(name.startsWith("http") ? name : baseUrl + "upload/" + name);
	}

	/** Saves an uploaded file in the temp upload dir and returns its name under upload/. */
	String saveUpload(String dir, String clientName, byte[] data) throws IOException {
		String ext = clientName != null && clientName.lastIndexOf('.') > 0
				? clientName.substring(clientName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
		String name = dir + "/" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ext;
		Path p = uploads.resolve(name);
		Files.createDirectories(p.getParent());
		Files.write(p, data);
		return name;
	}

	/** A static file under upload/: the uploads first, then the seed files. */
	BackendServer.Reply file(String rel) throws IOException {
		String clean = java.net.URLDecoder.decode(rel, "UTF-8");
		if (clean.equals("webappapk/webapp.xml")) {
			return versionFile();
		}
		if (clean.contains("..") || clean.startsWith("/")) {
			return null;
		}
		for (Path dir : new Path[] { uploads, seedUploads }) {
			Path p = dir.resolve(clean);
			if (Files.isRegularFile(p)) {
				return new BackendServer.Reply(contentType(clean), Files.readAllBytes(p));
			}
		}
		return null;
	}

	/** upload/webappapk/webapp.xml, built from the seed's "update" record so the APK url names this server. */
	BackendServer.Reply versionFile() {
		JsonObject u = single.getAsJsonObject("update");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<info>\n<update>\n<version>" + s(u, "version")
				+ "</version>\n<url>" + baseUrl + "upload/" + s(u, "apk") + "</url>\n<description>"
				+ xml(s(u, "description")) + "</description>\n</update>\n</info>\n";
		return new BackendServer.Reply("text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (n.endsWith(".xml")) {
			return "text/xml; charset=UTF-8";
		}
		if (n.endsWith(".html")) {
			return "text/html; charset=UTF-8";
		}
		return "application/octet-stream";
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	void deleteUploads() {
		try (Stream<Path> w = Files.walk(uploads)) {
			w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// the temp dir is left for the OS to clear
		}
	}
}
