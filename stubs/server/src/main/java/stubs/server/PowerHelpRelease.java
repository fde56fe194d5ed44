/*
 * PowerHelp's release codes on the stand-in backend: publishing goods with pictures (701, multipart), my releases
 * (707 list, 708 one, 709/710 delete, 711 fee order, 712 certify) and requirements (720 list, 721 new, 722 delete).
 * A release ("releases") moves 0 waiting for review → 1 refused / 2 passed, fee unpaid → 3 published until "enddate"
 * → 4 expired; a changed release waits for review again. Platform staff review and payments never reach this
 * backend, so only the seed holds releases past state 0. Pictures are kept as file names and replied as addresses.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

class PowerHelpRelease implements PowerHelp.Codes {
	private static final String APP = "powerhelp";
	private static final String[] FIELDS = {"name", "brand", "spec", "production", "price", "location", "intro", "linker",
			"linktel", "linkaddress"};
	private final PowerHelp powerHelp;
	private final Server server;
	private final Store store;

	PowerHelpRelease(PowerHelp powerHelp, Server server) {
		this.powerHelp = powerHelp;
		this.server = server;
		this.store = server.store;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if (rcode == null || !rcode.matches("70[1789]|71[012]|72[012]")) {
			return null;
		}
		JsonObject user = powerHelp.me();
		if (user == null) {
			return PowerHelp.fail("请先登录");
		}
		String phone = user.get("phone").getAsString();
		if ("701".equals(rcode)) return save(phone, p);
		if ("707".equals(rcode)) return list(phone, p.get("releasetype"), p.get("state"));
		if ("720".equals(rcode)) return PowerHelp.ok(Store.where(store.where(APP, "requires", "phone", phone), "state", p.get("state")));
		if ("721".equals(rcode)) return require(phone, p.get("content"));
		if ("722".equals(rcode)) return deleteRequire(phone, p.get(""));
		JsonObject release = mine(phone, p.get(""));
		if (release == null) {
			return PowerHelp.fail("发布信息不存在");
		}
		if ("708".equals(rcode)) return PowerHelp.ok(one(reply(release)));
		if ("709".equals(rcode) || "710".equals(rcode)) return delete(release, "710".equals(rcode));
		if ("711".equals(rcode)) return feeOrder(phone, release, p.get("num"));
		return certify(release);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonArray one(JsonObject row) {
		JsonArray rows = new JsonArray();
		rows.add(row);
		return rows;
	}

	/** One of the user's releases by its id, its state brought up to date (published past its end date: expired). */
	private JsonObject mine(String phone, String id) {
		JsonObject release = id == null ? null : store.find(APP, "releases", "", id);
		if (release == null || !release.get("phone").getAsString().equals(phone)) {
			return null;
		}
		if (release.get("releasestate").getAsInt() == 3 && release.get("enddate").getAsString().compareTo(now()) < 0) {
			release.addProperty("releasestate", 4);
		}
		return release;
	}

	/** A release as the app reads it: the pictures as addresses of this backend. */
	private JsonObject reply(JsonObject release) {
		JsonObject row = release.deepCopy();
		StringBuilder pics = new StringBuilder();
		for (String pic : release.get("pics").getAsString().split(",")) {
			if (!pic.isEmpty()) {
				pics.append(pics.length() > 0 ? "," : "").append(server.address).append("/files/").append(pic);
			}
		}
		row.addProperty("pics", pics.toString());
		return row;
	}

	/** The user's releases of a type in a state, newest first. */
	private JsonObject list(String phone, String type, String state) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : store.where(APP, "releases", "phone", phone)) {
			JsonObject release = mine(phone, e.getAsJsonObject().get("").getAsString());
			if (release.get("releasetype").getAsString().equals(type) && release.get("releasestate").getAsString().equals(state)) {
				found.add(release);
			}
		}
		found.sort((a, b) -> b.get("uptime").getAsString().compareTo(a.get("uptime").getAsString()));
		JsonArray rows = new JsonArray();
		for (JsonObject release : found) {
			rows.add(reply(release));
		}
		return PowerHelp.ok(rows);
	}

	/**
	 * 701: a new release ("" absent) or a change to one not yet passed ("" its id, "imgs" the pictures it keeps, as
	 * replied); "pic0".. are the new pictures. Either way it waits for review.
	 */
	private JsonObject save(String phone, Map<String, String> p) {
		String type = p.get("releasetype");
		if (type == null || !type.matches("[123]")) {
			return PowerHelp.fail("发布类型错误");
		}
		JsonObject sort = store.find(APP, "2".equals(type) ? "oldclasses" : "classes", "", p.get("typeId"));
		if (!"3".equals(type) && sort == null) {
			return PowerHelp.fail("请选择商品的分类");
		}
		List<String> given = new ArrayList<String>();
		if (p.containsKey("") && p.get("imgs") != null) {
			given.addAll(Arrays.asList(p.get("imgs").split(",")));
		}
		for (int n = 0; p.containsKey("pic" + n); n++) {
			given.add(p.get("pic" + n));
		}
		List<String> pics = new ArrayList<String>();
		String prefix = server.address + "/files/";
		for (String pic : given) {
			if (pic.startsWith(prefix)) {
				pics.add(pic.substring(prefix.length()));
			}
		}
		if (pics.isEmpty()) {
			return PowerHelp.fail("请上传至少一张商品的图片");
		}
		JsonObject release;
		if (p.containsKey("")) {
			release = mine(phone, p.get(""));
			if (release == null || !release.get("releasetype").getAsString().equals(type)) {
				return PowerHelp.fail("发布信息不存在");
			}
			if (release.get("releasestate").getAsInt() >= 2) {
				return PowerHelp.fail("该信息已审核通过,不能修改");
			}
		} else {
			release = new JsonObject();
			release.addProperty("", store.nextId(APP, "releases", ""));
			release.addProperty("phone", phone);
			release.addProperty("releasetype", Integer.parseInt(type));
			release.addProperty("enddate", "");
			release.addProperty("areas", "");
			release.addProperty("certifystate", 0);
			release.addProperty("oldnotic", "");
			store.table(APP, "releases").add(release);
		}
		release.addProperty("sortid", sort == null ? 0 : sort.get("").getAsInt());
		release.addProperty("sortname", sort == null ? "" : sort.get("name").getAsString());
		for (String key : FIELDS) {
			release.addProperty(key, p.containsKey(key) ? p.get(key) : "");
		}
		if ("2".equals(type)) {
			release.addProperty("oldnotic", p.get("oldnotic"));
		}
		release.addProperty("pics", String.join(",", pics));
		release.addProperty("releasestate", 0);
		release.addProperty("checkstate", 0);
		release.addProperty("checkresult", "");
		release.addProperty("checkid", 0);
		release.addProperty("checktime", "");
		release.addProperty("uptime", now());
		return PowerHelp.ok(new JsonArray());
	}

	/** 709 new/stock, 710 second-hand: a release not published (nor expired) is deleted. */
	private JsonObject delete(JsonObject release, boolean secondHand) {
		if ("2".equals(release.get("releasetype").getAsString()) != secondHand) {
			return PowerHelp.fail("发布信息不存在");
		}
		if (release.get("releasestate").getAsInt() >= 3) {
			return PowerHelp.fail("已发布的信息不能删除");
		}
		store.table(APP, "releases").remove(release);
		return PowerHelp.ok(new JsonArray());
	}

	/**
	 * 711: an unpaid order of the publishing fee for a passed (2) or expired (4) release: "num" units at the price
	 * of its category, the number 302/304 reply for it.
	 */
	private JsonObject feeOrder(String phone, JsonObject release, String num) {
		int state = release.get("releasestate").getAsInt();
		if (state != 2 && state != 4) {
			return PowerHelp.fail("该信息当前无需缴费");
		}
		if (num == null || !num.matches("[1-9][0-9]{0,2}")) {
			return PowerHelp.fail("购买数量错误");
		}
		boolean secondHand = "2".equals(release.get("releasetype").getAsString());
		JsonObject sort = store.find(APP, secondHand ? "oldclasses" : "classes", "", release.get("sortid").getAsString());
		if (sort == null) {
			return PowerHelp.fail("该分类暂无发布费用");
		}
		int id = store.nextId(APP, "releaseorders", "");
		JsonObject order = new JsonObject();
		order.addProperty("", id);
		order.addProperty("phone", phone);
		order.addProperty("code", "FB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id));
		order.add("wareid", release.get(""));
		order.add("warename", release.get("name"));
		order.addProperty("num", Integer.parseInt(num));
		order.addProperty("cost", sort.get("").getAsDouble() * Integer.parseInt(num));
		order.addProperty("orderstate", 0);
		store.table(APP, "releaseorders").add(order);
		return PowerHelp.ok(one(order));
	}

	/** 712: a published second-hand release not certified asks for certification (certifystate 1, waiting). */
	private JsonObject certify(JsonObject release) {
		if (!"2".equals(release.get("releasetype").getAsString()) || release.get("releasestate").getAsInt() != 3
				|| release.get("certifystate").getAsInt() != 0) {
			return PowerHelp.fail("该信息不能申请认证");
		}
		release.addProperty("certifystate", 1);
		return PowerHelp.ok(new JsonArray());
	}

	/** 721: a new requirement, waiting for review (state 0; 1 published, 2 closed). */
	private JsonObject require(String phone, String content) {
		if (content == null || content.trim().length() < 5 || content.trim().length() > 200) {
			return PowerHelp.fail("求购内容长度请在5-200字符之间");
		}
		JsonObject row = new JsonObject();
		row.addProperty("", store.nextId(APP, "requires", ""));
		row.addProperty("phone", phone);
		row.addProperty("content", content.trim());
		row.addProperty("uptime", now());
		row.addProperty("state", 0);
		store.table(APP, "requires").add(row);
		return PowerHelp.ok(new JsonArray());
	}

	private JsonObject deleteRequire(String phone, String id) {
		JsonObject row = id == null ? null : store.find(APP, "requires", "", id);
		if (row == null || !row.get("phone").getAsString().equals(phone)) {
			return PowerHelp.fail("求购信息不存在");
		}
		store.table(APP, "requires").remove(row);
		return PowerHelp.ok(new JsonArray());
	}
}
