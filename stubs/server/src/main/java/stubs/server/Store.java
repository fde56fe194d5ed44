/*
 * The stand-in backend's in-memory store: named tables of JSON rows per app, seeded from seed.json.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

class Store {
	private JsonObject root;

	static Store seeded() {
		Store store = new Store();
		store.reset();
		return store;
	}

	/** Back to the seed data. */
	void reset() {
		root = JsonParser.parseReader(new InputStreamReader(
				Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The rows of one table of one app ("managepro" or "powerhelp"); an empty table is made on first use. */
	JsonArray table(String app, String name) {
		JsonObject tables = root.getAsJsonObject(app);
		if (!tables.has(name)) {
			tables.add(name, new JsonArray());
		}
		return tables.getAsJsonArray(name);
	}

	/** The first row of a table whose field equals the value, or null. */
	JsonObject find(String app, String name, String field, String value) {
		for (JsonElement row : table(app, name)) {
			JsonObject obj = row.getAsJsonObject();
			if (obj.has(field) && obj.get(field).getAsString().equals(value)) {
				return obj;
			}
		}
		return null;
	}

	/** The rows of a table whose field equals the value. */
	JsonArray where(String app, String name, String field, String value) {
		return where(table(app, name), field, value);
	}

	/** The rows among the given ones whose field equals the value. */
	static JsonArray where(JsonArray from, String field, String value) {
		JsonArray rows = new JsonArray();
		for (JsonElement row : from) {
			JsonObject obj = row.getAsJsonObject();
			if (obj.has(field) && obj.get(field).getAsString().equals(value)) {
				rows.add(obj);
			}
		}
		return rows;
	}

	/** Removes the rows of a table whose field equals the value. */
	void remove(String app, String name, String field, String value) {
		for (JsonElement row : where(app, name, field, value)) {
			table(app, name).remove(row);
		}
	}

	/** The largest number in a field of a table, plus one: the id of a new row. */
	int nextId(String app, String name, String field) {
		int id = 0;
		for (JsonElement row : table(app, name)) {
			id = Math.max(id, row.getAsJsonObject().get(field).getAsInt());
		}
		return id + 1;
	}
}
