/*
 * Stand-in for the app's backend, which can't be had: the shared part of the stand-in server's
 * endpoint handlers (answer envelopes, JSON building, paging, the JSON shapes of labels and users
 * that several endpoints share).
 */
package cn.selnevex.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

abstract class Api {

	/** Page size of every cursor list: a full page of 20 tells the app more may follow. */
	static final int PAGE = 20;

	final Model m;

	Api(Model m) { this.m = m; }

	/** Puts this group's handlers into the routing table; a path ending in "/" takes a path parameter. */
	abstract void register(Map<String, StandInServer.Route> routes);

	static JsonObject code(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		return o;
	}

	static JsonObject ok() { return code("A0000"); }

	static JsonObject ok(JsonElement data) {
		JsonObject o = ok();
		o.add("data", data);
		return o;
	}

	static StandInServer.Fail fail(String code) { return new StandInServer.Fail(code); }

	/** An object from key/value pairs, in that order (strings, numbers, booleans, JSON, null). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v == null) o.add(k, JsonNull.INSTANCE);
			else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(k, (Number) v);
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else o.addProperty(k, v.toString());
		}
		return o;
	}

	static JsonArray arr(List<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) a.add(e);
		return a;
	}

	JsonArray urls(List<String> keys) {
		JsonArray a = new JsonArray();
		for (String k : keys) a.add(m.url(k));
		return a;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** At most one page of a newest-first list, after the cursor lastId ("-1" = from the top). */
	static <T> List<T> page(List<T> newestFirst, ToIntFunction<T> id, String lastId) {
		int cursor = num(lastId);
		List<T> out = new ArrayList<>();
		for (T t : newestFirst) {
			if (out.size() == PAGE) break;
			if (cursor == -1 || id.applyAsInt(t) < cursor) out.add(t);
		}
		return out;
	}

	/** Labels as the app reads them: {"id":N,"name":"..."} with the id first. */
	static JsonArray labels(List<Model.Label> labels) {
		JsonArray a = new JsonArray();
		for (Model.Label l : labels) a.add(obj("id", l.id, "name", l.name));
		return a;
	}

	JsonArray labelsOf(List<Integer> ids) {
		List<Model.Label> out = new ArrayList<>();
		for (Integer id : ids) {
			Model.Label l = m.label(id);
			if (l != null) out.add(l);
		}
		return labels(out);
	}

	/** Parses a comma list of label ids of one level (first level: parent 0), unknown ids left out. */
	List<Integer> labelIds(String list, boolean firstLevel) {
		List<Integer> out = new ArrayList<>();
		for (String s : list.split(",")) {
			Model.Label l = m.label(s);
			if (l != null && (l.parent == 0) == firstLevel && !out.contains(l.id)) out.add(l.id);
		}
		return out;
	}

	Model.User user(String id) {
		Model.User u = m.users.get(id);
		if (u == null) throw fail("ERR_USER_NOT_EXISTS");
		return u;
	}
}
