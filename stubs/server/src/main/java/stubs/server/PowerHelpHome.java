/*
 * PowerHelp's home, account and city codes on the stand-in backend: register (201), password recovery by SMS code
 * (203, 204; codes kept in table "smscodes"), city partners (213 list, 215 by region city id), interests (207),
 * banners (901), unread messages (713) and city join requests (730).
 */
package stubs.server;

import static stubs.server.PowerHelp.APP;
import static stubs.server.PowerHelp.fail;
import static stubs.server.PowerHelp.ok;
import static stubs.server.PowerHelp.one;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Answers the account, home and city request codes from Store tables, replying null for any other
 * code so that PowerHelp tries its next job area. No text message is sent for 203: the six-digit
 * code is only stored in table "smscodes", replacing any earlier code for that phone, and 204
 * checks against it and then deletes it. Requests that need a user act for whichever user
 * PowerHelp.me() returns.
 */
class PowerHelpHome implements PowerHelp.Codes {
	private final PowerHelp app;
	private final Store store;
	private final Random random = new Random();

	PowerHelpHome(PowerHelp app) {
		this.app = app;
		this.store = app.store;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if ("201".equals(rcode)) return register(p.get("phone"), p.get("pass"));
		if ("203".equals(rcode)) return smsCode(p.get("phone"));
		if ("204".equals(rcode)) return resetPassword(p.get("phone"), p.get("code"), p.get("pass"));
		if ("213".equals(rcode)) return ok(store.table(APP, "shops"));
		if ("215".equals(rcode)) return cityShop(p.get(""));
		if ("207".equals(rcode)) return interest(p.get("interest"));
		if ("901".equals(rcode)) return banners();
		if ("713".equals(rcode)) return unread();
		if ("730".equals(rcode)) return join(p.get("name"), p.get("tel"), p.get("cityId"));
		return null;
	}

	private JsonObject register(String phone, String pass) {
		if (phone == null || pass == null) {
			return fail("请输入手机号码和密码");
		}
		if (store.find(APP, "users", "phone", phone) != null) {
			return fail("该手机号已注册");
		}
		JsonObject user = new JsonObject();
		user.addProperty("", store.nextId(APP, "users", ""));
		user.addProperty("phone", phone);
		user.addProperty("pass", pass);
		user.addProperty("nickname", phone);
		user.addProperty("headImg", "");
		user.addProperty("favorites", "");
		user.addProperty("easename", "ph" + phone);
		user.addProperty("easepass", "e" + pass);
		store.table(APP, "users").add(user);
		return ok(new JsonArray());
	}

	private JsonObject smsCode(String phone) {
		if (phone == null || store.find(APP, "users", "phone", phone) == null) {
			return fail("该手机号未注册");
		}
		store.remove(APP, "smscodes", "phone", phone);
		JsonObject row = new JsonObject();
		row.addProperty("phone", phone);
		row.addProperty("code", String.format("%06d", random.nextInt(1000000)));
		store.table(APP, "smscodes").add(row);
		JsonObject reply = ok(new JsonArray());
		reply.addProperty("msg", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
		return reply;
	}

	private JsonObject resetPassword(String phone, String code, String pass) {
		JsonObject sent = phone == null ? null : store.find(APP, "smscodes", "phone", phone);
		if (sent == null || !sent.get("code").getAsString().equals(code)) {
			return fail("验证码错误");
		}
		store.find(APP, "users", "phone", phone).addProperty("pass", pass);
		store.remove(APP, "smscodes", "phone", phone);
		return ok(new JsonArray());
	}

	private JsonObject cityShop(String cityId) {
		JsonObject shop = cityId == null ? null : store.find(APP, "shops", "cityId", cityId);
		return shop == null ? fail("所选城市暂未开通") : ok(one(shop));
	}

	private JsonObject interest(String interest) {
		JsonObject user = app.me();
		if (user == null) {
			return fail("请先登录");
		}
		user.addProperty("favorites", interest == null ? "" : interest);
		JsonObject row = new JsonObject();
		row.add("interest", user.get("favorites"));
		return ok(one(row));
	}

	/** Banner pictures and web pages kept under /files are given with the server's address. */
	private JsonObject banners() {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store.table(APP, "banners")) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			row.addProperty("", app.server.address + "/files/" + row.get("").getAsString());
			String url = row.get("url").getAsString();
			if (url.startsWith("/files/")) {
				row.addProperty("url", app.server.address + url);
			}
			rows.add(row);
		}
		return ok(rows);
	}

	/** The logged-in user's unread messages, counted by type. */
	private JsonObject unread() {
		JsonObject user = app.me();
		if (user == null) {
			return fail("请先登录");
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JsonElement e : store.where(APP, "messages", "phone", user.get("phone").getAsString())) {
			JsonObject message = e.getAsJsonObject();
			if (message.get("read").getAsInt() == 0) {
				String type = message.get("type").getAsString();
				counts.put(type, counts.containsKey(type) ? counts.get(type) + 1 : 1);
			}
		}
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, Integer> count : counts.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("type", count.getKey());
			row.addProperty("num", count.getValue());
			rows.add(row);
		}
		return ok(rows);
	}

	private JsonObject join(String name, String tel, String cityId) {
		if (name == null || tel == null || cityId == null) {
			return fail("请填写联系人、联系电话和加盟城市");
		}
		if (store.find(APP, "shops", "cityId", cityId) != null) {
			return fail("该城市已加盟");
		}
		for (JsonElement e : store.where(APP, "joins", "cityId", cityId)) {
			if (e.getAsJsonObject().get("tel").getAsString().equals(tel)) {
				return fail("您已提交过该城市的加盟申请");
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("id", store.nextId(APP, "joins", "id"));
		row.addProperty("name", name);
		row.addProperty("tel", tel);
		row.addProperty("cityId", Integer.parseInt(cityId));
		store.table(APP, "joins").add(row);
		return ok(new JsonArray());
	}
}
