/*
 * PowerHelp's request codes on the stand-in backend. Reply envelope as PagedResult and MainActivity read it:
 * {"rstate":1,"data":[...]} on success, {"rstate":0,"msg":reason,"data":[]} otherwise.
 * Keys the app reads as "" stay "" here.
 * The app sends no user identity (no token, no cookie): requests act for the last user logged in (table "session").
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PowerHelp {
	static final String APP = "powerhelp";
	final Server server;
	final Store store;

	/** The codes of a job area, kept in a class of its own: the reply to one of its codes, null for others. */
	interface Codes {
		JsonObject answer(String rcode, Map<String, String> p);
	}

	/** The job areas beyond the start codes below. */
	private final List<Codes> areas = new ArrayList<Codes>();

	PowerHelp(Server server) {
		this.server = server;
		this.store = server.store;
		areas.add(new PowerHelpHome(this));
		areas.add(new PowerHelpGoods(this));
		areas.add(new PowerHelpOrders(this));
		areas.add(new PowerHelpRelease(this, server));
	}

	JsonObject handle(Map<String, String> p) {
		String rcode = p.get("rcode");
		if ("902".equals(rcode)) return version();
		if ("202".equals(rcode)) return login(p.get("phone"), p.get("pass"));
		if ("214".equals(rcode)) return shop(p.get(""));
		for (Codes area : areas) {
			JsonObject reply = area.answer(rcode, p);
			if (reply != null) {
				return reply;
			}
		}
		return fail("未知请求:" + rcode);
	}

	static JsonObject ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("rstate", 1);
		reply.add("data", data);
		return reply;
	}

	static JsonObject fail(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("rstate", 0);
		reply.addProperty("msg", msg);
		reply.add("data", new JsonArray());
		return reply;
	}

	static JsonArray one(JsonObject row) {
		JsonArray rows = new JsonArray();
		rows.add(row);
		return rows;
	}

	private JsonObject version() {
		JsonObject latest = store.table(APP, "version").get(0).getAsJsonObject();
		JsonObject reply = ok(new JsonArray());
		reply.add("version", latest.get("version"));
		reply.add("path", latest.get("path"));
		return reply;
	}

	private JsonObject login(String phone, String pass) {
		JsonObject user = phone == null ? null : store.find(APP, "users", "phone", phone);
		if (user == null || !user.get("pass").getAsString().equals(pass)) {
			return fail("用户名或密码错误");
		}
		JsonArray session = store.table(APP, "session");
		while (session.size() > 0) {
			session.remove(0);
		}
		JsonObject current = new JsonObject();
		current.addProperty("phone", phone);
		session.add(current);
		JsonObject row = user.deepCopy();
		row.remove("pass");
		return ok(one(row));
	}

	/** The user the requests act for: the session's last logged-in one, or null. */
	JsonObject me() {
		JsonArray session = store.table(APP, "session");
		return session.size() == 0 ? null
				: store.find(APP, "users", "phone", session.get(0).getAsJsonObject().get("phone").getAsString());
	}

	private JsonObject shop(String id) {
		JsonObject shop = id == null ? null : store.find(APP, "shops", "", id);
		return shop == null ? fail("店铺不存在") : ok(one(shop));
	}
}
