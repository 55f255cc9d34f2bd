// Stand-in for the app's backend server (not available): the shared base of the request handlers, with
// the reply shapes the app's client reads (result arrays, error elements, copies of state records).
package com.quamenix.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

abstract class Handlers {
	final Store store;

	Handlers(Store store) {
		this.store = store;
	}

	abstract void register(Map<String, BackendServer.Handler> routes);

	/** [{"result":"true"}] */
	static JsonArray ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "true");
		return one(o);
	}

	/** [{"result":"false","msg":msg}] */
	static JsonArray fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "false");
		o.addProperty("msg", msg);
		return one(o);
	}

	static JsonArray one(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}

	/** A copy of the record holding only the named keys (absent ones as JSON null). */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			JsonElement e = src == null ? null : src.get(k);
			o.add(k, e == null ? JsonNull.INSTANCE : e.deepCopy());
		}
		return o;
	}

	/** The value as a JSON string (digits for numbers), "" when absent. */
	static String text(JsonObject o, String key) {
		return Store.s(o, key);
	}

	JsonObject member(Request r) {
		return store.find("members", "id", r.get("memberid"));
	}

	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}
}
