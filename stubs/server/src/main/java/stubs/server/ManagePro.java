/*
 * ManagePro's request codes on the stand-in backend. Reply envelope as ResponseParser reads it:
 * {"rstate":1,"msg":"ok","data":...} on success, {"rstate":0,"msg":reason} otherwise
 * ({"rstate":100,...} when no user is logged in: the app then offers its login).
 * Most requests carry no user identity (no token, no cookie): they act for the user whose "token" they carry,
 * else for the session's last logged-in user (table "session"). SMS codes are kept in table "smscodes".
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

class ManagePro {
	private static final String APP = "managepro";
	private final Server server;
	private final Store store;
	private final Random random = new Random();

	/** Thrown by me() when no user is logged in. */
	private static class LoginFirst extends RuntimeException {
	}

	/** The codes of a job area, kept in a class of its own: the reply to one of its codes, null for others. */
	interface Codes {
		JsonObject answer(String rcode, Map<String, String> p);
	}

	/** The web pages of a job area: the HTML of a page (its path after /api), null for others. */
	interface Pages {
		String page(String path, Map<String, String> p);
	}

	/** The job areas beyond the account codes below. */
	private final List<Codes> areas = new ArrayList<Codes>();
	private final List<Pages> pages = new ArrayList<Pages>();

	ManagePro(Server server) {
		this.server = server;
		this.store = server.store;
		ManageProPay pay = new ManageProPay(this, store);
		areas.add(pay);
		pages.add(pay);
		areas.add(new ManageProRepair(this, store));
		areas.add(new ManageProShop(this, store));
		areas.add(new ManageProAddress(this, store));
		areas.add(new ManageProLife(this, store, server.address));
		areas.add(new ManageProDoor(this, store));
		ManageProHome home = new ManageProHome(this, server);
		areas.add(home);
		pages.add(home);
	}

	/** A web page's HTML, null when there is no such page. */
	String page(String path, Map<String, String> p) {
		try {
			for (Pages area : pages) {
				String html = area.page(path, p);
				if (html != null) {
					return html;
				}
			}
			return null;
		} catch (LoginFirst e) {
			return "<html><head><title>请先登录</title></head><body><p>请先登录</p></body></html>";
		}
	}

	JsonObject handle(boolean router, Map<String, String> p) {
		try {
			return answer(router, p);
		} catch (LoginFirst e) {
			return fail(100, "请先登录");
		}
	}

	private JsonObject answer(boolean router, Map<String, String> p) {
		String rcode = p.get("rcode");
		if (router) {
			if ("1001".equals(rcode)) return companies();
			if ("1002".equals(rcode)) return version();
			if ("1003".equals(rcode)) return serverFor(p.get("phone"));
		} else {
			if ("U0001".equals(rcode)) return splash();
			if ("N1000".equals(rcode)) return login(p.get("ptl"), p.get("pwd"));
			if ("S0001".equals(rcode)) return smsCode(p.get("phone"), false);
			if ("S0002".equals(rcode)) return smsCode(p.get("phone"), true);
			if ("R0002".equals(rcode)) return register(p);
			if ("U0002".equals(rcode)) return resetPassword(p.get("ptl"), p.get("pwd"), p.get("verfiynum"));
			if ("N0013".equals(rcode)) return changePassword(me(p), p.get("p1"), p.get("p2"));
			if ("N1001".equals(rcode)) return rename(me(p), p.get("name"));
			if ("N1002".equals(rcode)) return deleteAccount(me(p));
			if ("N0029".equals(rcode)) return buildings(p.get("bstate"), p.get("id"));
			if ("N0059".equals(rcode)) return selectArea(me(p), p.get("areaId"));
			if ("B0004".equals(rcode)) return verifyFamily(me(p), p.get("id"), p.get("sfnum"));
			if ("B0002".equals(rcode)) return verifyTenant(me(p), p.get("id"), p.get("fzname"));
			if ("N0026".equals(rcode)) return setDefault(me(p), p.get("uid"));
			if ("B0001".equals(rcode)) return deleteHouse(me(p), p.get("id"));
		}
		for (Codes area : areas) {
			JsonObject reply = area.answer(rcode, p);
			if (reply != null) {
				return reply;
			}
		}
		return fail("未知请求:" + rcode);
	}

	/** The user a request acts for: the one whose token it carries, else the session's last logged-in user. */
	JsonObject me(Map<String, String> p) {
		JsonObject user = store.find(APP, "users", "token", p.get("token"));
		JsonArray session = store.table(APP, "session");
		if (user == null && session.size() > 0) {
			user = store.find(APP, "users", "phone", session.get(0).getAsJsonObject().get("phone").getAsString());
		}
		if (user == null) {
			throw new LoginFirst();
		}
		return user;
	}

	private JsonArray houses(JsonObject user) {
		return store.where(APP, "houses", "regtel", user.get("phone").getAsString());
	}

	static JsonObject ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("rstate", 1);
		reply.addProperty("msg", "ok");
		reply.add("data", data);
		return reply;
	}

	static JsonObject fail(String msg) {
		return fail(0, msg);
	}

	static JsonObject fail(int rstate, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("rstate", rstate);
		reply.addProperty("msg", msg);
		return reply;
	}

	private JsonObject version() {
		return ok(store.table(APP, "version"));
	}

	/** The address of the company server that holds the phone's account: this backend's own API address. */
	private JsonObject serverFor(String phone) {
		if (phone == null || store.find(APP, "users", "phone", phone) == null) {
			return fail("该手机号未注册");
		}
		JsonObject reply = ok(new JsonArray());
		reply.addProperty("url", server.address + "/api");
		return reply;
	}

	private JsonObject splash() {
		JsonArray pics = new JsonArray();
		for (JsonElement row : store.table(APP, "splash")) {
			JsonObject pic = new JsonObject();
			pic.addProperty("pic", server.address + "/files/" + row.getAsJsonObject().get("file").getAsString());
			pics.add(pic);
		}
		return ok(pics);
	}

	private JsonObject login(String phone, String pwd) {
		JsonObject user = phone == null ? null : store.find(APP, "users", "phone", phone);
		if (user == null) {
			return fail("用户不存在");
		}
		if (!user.get("pwd").getAsString().equals(pwd)) {
			return fail("密码错误");
		}
		user.addProperty("token", "t" + phone + System.nanoTime());
		JsonArray session = store.table(APP, "session");
		while (session.size() > 0) {
			session.remove(0);
		}
		JsonObject current = new JsonObject();
		current.addProperty("phone", phone);
		session.add(current);
		JsonObject reply = ok(houses(user));
		reply.add("token", user.get("token"));
		reply.add("totalScore", user.get("score"));
		reply.add("areas", store.table(APP, "areas"));
		reply.add("currentAreaId", user.get("currentAreaId"));
		reply.addProperty("recvaddress", store.where(APP, "recvaddress", "phone", phone).toString());
		reply.add("userkey", user.get("userkey"));
		reply.add("bluetooths", store.where(APP, "bluetooths", "phone", phone));
		return reply;
	}

	/** The property companies to register with, each pointing at this backend's API address with its code in the query. */
	private JsonObject companies() {
		JsonArray rows = new JsonArray();
		for (JsonElement row : store.table(APP, "companies")) {
			JsonObject company = row.getAsJsonObject().deepCopy();
			company.addProperty("url", server.address + "/api?company=" + company.get("code").getAsString());
			rows.add(company);
		}
		return ok(rows);
	}

	/**
	 * S0001 (register: the phone must be new) and S0002 (recovery: it must be registered): a new 4-digit code for the phone.
	 * The SMS gateway's stand-in prints the message on the backend's output; tests read it from table "smscodes".
	 */
	private JsonObject smsCode(String phone, boolean registered) {
		if (phone == null || phone.isEmpty()) {
			return fail("请输入手机号");
		}
		if ((store.find(APP, "users", "phone", phone) != null) != registered) {
			return fail(registered ? "该手机号未注册" : "该手机号已注册");
		}
		store.remove(APP, "smscodes", "phone", phone);
		JsonObject row = new JsonObject();
		row.addProperty("phone", phone);
		row.addProperty("code", String.format("%04d", random.nextInt(10000)));
		store.table(APP, "smscodes").add(row);
		System.out.println("SMS to " + phone + ": 验证码 " + row.get("code").getAsString());
		return ok(new JsonArray());
	}

	/** True when the code is the one last made for the phone; a right code is used up. */
	private boolean codeOk(String phone, String code) {
		JsonObject row = store.find(APP, "smscodes", "phone", phone);
		if (row == null || !row.get("code").getAsString().equals(code)) {
			return false;
		}
		store.table(APP, "smscodes").remove(row);
		return true;
	}

	/** A new user of the company whose address the request came to, with the unverified member row (bid 0, authtype 0) that login reads as the user's info. */
	private JsonObject register(Map<String, String> p) {
		String phone = p.get("ptl");
		if (store.find(APP, "users", "phone", phone) != null) {
			return fail("该手机号已注册");
		}
		if (!codeOk(phone, p.get("verfiynum"))) {
			return fail("验证码错误");
		}
		JsonObject user = new JsonObject();
		user.addProperty("phone", phone);
		user.addProperty("pwd", p.get("pwd"));
		user.addProperty("name", p.get("name"));
		user.addProperty("sex", p.get("sex"));
		user.addProperty("score", 0);
		user.addProperty("currentAreaId", 0);
		user.addProperty("userkey", "u" + phone);
		user.addProperty("company", p.get("company"));
		store.table(APP, "users").add(user);
		JsonObject member = new JsonObject();
		member.addProperty("uid", String.valueOf(store.nextId(APP, "houses", "uid")));
		member.addProperty("bid", "0");
		member.addProperty("name", p.get("name"));
		member.addProperty("sex", p.get("sex"));
		for (String key : new String[] {"aname", "lou", "part", "floor"}) {
			member.addProperty(key, "");
		}
		member.addProperty("door", "null");
		member.addProperty("isfz", "0");
		member.addProperty("isdefault", "1");
		member.addProperty("regtel", phone);
		member.addProperty("authtype", 0);
		member.addProperty("areaId", 0);
		store.table(APP, "houses").add(member);
		return ok(new JsonArray());
	}

	private JsonObject resetPassword(String phone, String pwd, String code) {
		JsonObject user = store.find(APP, "users", "phone", phone);
		if (user == null) {
			return fail("该手机号未注册");
		}
		if (!codeOk(phone, code)) {
			return fail("验证码错误");
		}
		user.addProperty("pwd", pwd);
		return ok(new JsonArray());
	}

	private JsonObject changePassword(JsonObject me, String oldPwd, String newPwd) {
		if (!me.get("pwd").getAsString().equals(oldPwd)) {
			return fail("旧密码错误");
		}
		me.addProperty("pwd", newPwd);
		return ok(new JsonArray());
	}

	private JsonObject rename(JsonObject me, String name) {
		if (name == null || name.trim().isEmpty()) {
			return fail("昵称不能为空");
		}
		me.addProperty("name", name);
		for (JsonElement house : houses(me)) {
			house.getAsJsonObject().addProperty("name", name);
		}
		JsonObject reply = ok(new JsonArray());
		reply.addProperty("nickname", name);
		return reply;
	}

	private JsonObject deleteAccount(JsonObject me) {
		String phone = me.get("phone").getAsString();
		store.remove(APP, "houses", "regtel", phone);
		for (String table : new String[] {"users", "recvaddress", "bluetooths", "smscodes", "session"}) {
			store.remove(APP, table, "phone", phone);
		}
		return ok(new JsonArray());
	}

	/** bstate 1: the buildings of area id [{id,name,loutype}]; bstate 2: the rooms of building id [{id,part,door}]. */
	private JsonObject buildings(String bstate, String id) {
		boolean rooms = "2".equals(bstate);
		if (!rooms && !"1".equals(bstate)) {
			return fail("参数错误");
		}
		JsonArray rows = new JsonArray();
		for (JsonElement e : store.where(APP, rooms ? "rooms" : "lous", rooms ? "louId" : "areaId", id)) {
			JsonObject from = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("id", from.get("id").getAsString());
			for (String key : rooms ? new String[] {"part", "door"} : new String[] {"name", "loutype"}) {
				row.add(key, from.get(key));
			}
			rows.add(row);
		}
		return ok(rows);
	}

	/** The user's houses with the current area, its receiving addresses and door devices, and the token. */
	private JsonObject areaReply(JsonObject me) {
		String phone = me.get("phone").getAsString();
		String area = me.get("currentAreaId").getAsString();
		JsonObject reply = ok(houses(me));
		reply.add("token", me.get("token"));
		reply.add("currentAreaId", me.get("currentAreaId"));
		reply.addProperty("recvaddress", Store.where(store.where(APP, "recvaddress", "phone", phone), "areaId", area).toString());
		reply.add("bluetooths", Store.where(store.where(APP, "bluetooths", "phone", phone), "areaId", area));
		return reply;
	}

	private static void makeDefault(JsonArray houses, JsonElement house) {
		for (JsonElement row : houses) {
			row.getAsJsonObject().addProperty("isdefault", row == house ? "1" : "0");
		}
	}

	/** Switches the current area; a verified house there becomes the default when the default lies elsewhere. */
	private JsonObject selectArea(JsonObject me, String areaId) {
		JsonObject area = store.find(APP, "areas", "id", areaId);
		if (area == null) {
			return fail("小区不存在");
		}
		me.add("currentAreaId", area.get("id"));
		JsonArray mine = houses(me);
		JsonArray here = Store.where(mine, "areaId", areaId);
		if (here.size() > 0 && Store.where(here, "isdefault", "1").size() == 0) {
			makeDefault(mine, here.get(0));
		}
		JsonObject reply = areaReply(me);
		reply.add("builds", reply.get("data"));
		return reply;
	}

	/** Family member: the building id and the full ID number of an owner of a room in it. */
	private JsonObject verifyFamily(JsonObject me, String louId, String sfnum) {
		for (JsonElement room : store.where(APP, "rooms", "louId", louId)) {
			if (room.getAsJsonObject().get("sfnum").getAsString().equalsIgnoreCase(sfnum)) {
				return bind(me, room.getAsJsonObject(), 1);
			}
		}
		return fail("身份证号码与该楼业主信息不符");
	}

	/** Tenant: the room id and, in buildings of loutype 0, the owner's name. */
	private JsonObject verifyTenant(JsonObject me, String roomId, String fzname) {
		JsonObject room = store.find(APP, "rooms", "id", roomId);
		if (room == null) {
			return fail("房产不存在");
		}
		JsonObject lou = store.find(APP, "lous", "id", room.get("louId").getAsString());
		if (lou.get("loutype").getAsInt() == 0 && !room.get("owner").getAsString().equals(fzname)) {
			return fail("业主姓名不正确");
		}
		return bind(me, room, 2);
	}

	/** Adds the verified room to the user's houses as the default (dropping the unverified member row), in its area. */
	private JsonObject bind(JsonObject me, JsonObject room, int authtype) {
		JsonArray mine = houses(me);
		if (Store.where(mine, "bid", room.get("id").getAsString()).size() > 0) {
			return fail("该房产已认证");
		}
		JsonObject lou = store.find(APP, "lous", "id", room.get("louId").getAsString());
		JsonObject area = store.find(APP, "areas", "id", lou.get("areaId").getAsString());
		JsonObject house = new JsonObject();
		house.addProperty("uid", String.valueOf(store.nextId(APP, "houses", "uid")));
		house.addProperty("bid", room.get("id").getAsString());
		house.add("name", me.get("name"));
		house.add("sex", me.get("sex"));
		house.add("aname", area.get("name"));
		house.add("lou", lou.get("name"));
		for (String key : new String[] {"part", "floor", "door"}) {
			house.add(key, room.get(key));
		}
		house.addProperty("isfz", "0");
		house.addProperty("regtel", me.get("phone").getAsString());
		house.addProperty("authtype", authtype);
		house.add("areaId", area.get("id"));
		makeDefault(mine, null);
		house.addProperty("isdefault", "1");
		JsonArray table = store.table(APP, "houses");
		for (JsonElement member : Store.where(mine, "bid", "0")) {
			table.remove(member);
		}
		table.add(house);
		me.add("currentAreaId", area.get("id"));
		return areaReply(me);
	}

	/** N0026: one of the user's houses (by uid) becomes the default and its area the current one. */
	private JsonObject setDefault(JsonObject me, String uid) {
		JsonArray mine = houses(me);
		JsonArray picked = Store.where(mine, "uid", uid);
		if (picked.size() == 0) {
			return fail("房产不存在");
		}
		makeDefault(mine, picked.get(0));
		me.add("currentAreaId", picked.get(0).getAsJsonObject().get("areaId"));
		return areaReply(me);
	}

	/** B0001: removes one of the user's houses (by uid), not the default; replies the houses left. */
	private JsonObject deleteHouse(JsonObject me, String uid) {
		JsonArray picked = Store.where(houses(me), "uid", uid);
		if (picked.size() == 0) {
			return fail("房产不存在");
		}
		if ("1".equals(picked.get(0).getAsJsonObject().get("isdefault").getAsString())) {
			return fail("默认房产不能删除");
		}
		store.table(APP, "houses").remove(picked.get(0));
		return ok(houses(me));
	}
}
