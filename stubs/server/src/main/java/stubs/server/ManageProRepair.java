/*
 * ManagePro's repair and feedback codes on the stand-in backend (tables "repairs", "feedback", "hotlines").
 *   N0009  the service hotlines of the user's current area
 *   N0065  the user's repairs, newest first; with id: that one (viewing it clears its "new" mark)
 *   N0066  rates a finished repair (state 2 -> 3)
 *   N0005  a new feedback (title, URL-encoded content)
 *   N0022  the user's feedback, newest first; with id: that one (viewing it clears its "new" mark)
 *   N0038  type 3: the repairs, type 2: the feedback with news the user has not seen: [{num, ids}]
 * Repair uploads (N0064) come sealed: multipart parts platform, content (URL-encoded base64 of the parameters,
 * rcode included, RSA-encrypted with the server's public key), sign (absent: the app's own key is blanked) and
 * the pictures. The stand-in holds no RSA key: it decodes the content down to its cipher blocks, cannot read
 * them, files the repair with its pictures for the session's user, and answers in the sealed shape
 * {content, sign} without a signature (the app then shows its own "数据不合法").
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

class ManageProRepair implements ManagePro.Codes {
	private static final String APP = "managepro";
	/** The keys of a repair the app reads, in N0065's replies. */
	private static final String[] REPAIR_KEYS = {"id", "code", "type", "pubtime", "state", "upname", "uptel", "content",
			"recontent", "accepttime", "staffname", "staffcode", "stafftel", "staffnotic", "staffimg", "exptime",
			"completetime", "departname", "pjtime"};
	private static final String[] FEEDBACK_KEYS = {"id", "title", "pubtime", "content", "isre", "recontent", "retime"};
	private final ManagePro managePro;
	private final Store store;

	ManageProRepair(ManagePro managePro, Store store) {
		this.managePro = managePro;
		this.store = store;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if (rcode == null && p.containsKey("platform") && p.containsKey("content")) return sealedRepair(p);
		if ("N0009".equals(rcode)) return hotlines(managePro.me(p));
		if ("N0065".equals(rcode)) return list(managePro.me(p), "repairs", REPAIR_KEYS, p.get("id"));
		if ("N0066".equals(rcode)) return rate(managePro.me(p), p);
		if ("N0005".equals(rcode)) return feedback(managePro.me(p), p.get("title"), p.get("content"));
		if ("N0022".equals(rcode)) return list(managePro.me(p), "feedback", FEEDBACK_KEYS, p.get("id"));
		if ("N0038".equals(rcode)) return news(managePro.me(p), p.get("type"));
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private JsonObject hotlines(JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store.where(APP, "hotlines", "areaId", me.get("currentAreaId").getAsString())) {
			JsonObject row = new JsonObject();
			row.add("title", e.getAsJsonObject().get("title"));
			row.add("tel1", e.getAsJsonObject().get("tel1"));
			rows.add(row);
		}
		return ManagePro.ok(rows);
	}

	/** The user's rows of a table, newest first, or the one with the id (then no longer new; none if not the user's). */
	private JsonObject list(JsonObject me, String table, String[] keys, String id) {
		JsonArray mine = store.where(APP, table, "phone", me.get("phone").getAsString());
		JsonArray rows = new JsonArray();
		for (int i = mine.size() - 1; i >= 0; i--) {
			JsonObject from = mine.get(i).getAsJsonObject();
			if (id != null && !from.get("id").getAsString().equals(id)) {
				continue;
			}
			if (id != null) {
				from.addProperty("unread", false);
			}
			JsonObject row = new JsonObject();
			for (String key : keys) {
				row.add(key, from.get(key));
			}
			rows.add(row);
		}
		return ManagePro.ok(rows);
	}

	/** [{num, ids}]: how many of the user's repairs (type 3) or feedback (type 2) have news not yet seen, and which. */
	private JsonObject news(JsonObject me, String type) {
		String table = "3".equals(type) ? "repairs" : "2".equals(type) ? "feedback" : null;
		if (table == null) {
			return ManagePro.fail("参数错误");
		}
		StringBuilder ids = new StringBuilder();
		int num = 0;
		for (JsonElement e : Store.where(store.where(APP, table, "phone", me.get("phone").getAsString()), "unread", "true")) {
			ids.append(num++ > 0 ? "," : "").append(e.getAsJsonObject().get("id").getAsString());
		}
		JsonObject row = new JsonObject();
		row.addProperty("num", num);
		row.addProperty("ids", ids.toString());
		JsonArray data = new JsonArray();
		data.add(row);
		return ManagePro.ok(data);
	}

	/** N0066: the four ratings (0 to 5) and the comment of one of the user's finished repairs, which becomes rated. */
	private JsonObject rate(JsonObject me, Map<String, String> p) {
		JsonObject repair = null;
		for (JsonElement e : store.where(APP, "repairs", "phone", me.get("phone").getAsString())) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("id").getAsString().equals(p.get("id")) && row.get("code").getAsString().equals(p.get("code"))) {
				repair = row;
			}
		}
		if (repair == null) {
			return ManagePro.fail("报修不存在");
		}
		if (repair.get("state").getAsInt() != 2) {
			return ManagePro.fail(repair.get("state").getAsInt() > 2 ? "该报修已评价" : "维修完成后才能评价");
		}
		JsonObject ratings = new JsonObject();
		for (String key : new String[] {"fysd", "wxxg", "wxtd", "xcws"}) {
			float stars;
			try {
				stars = Float.parseFloat(p.get(key));
			} catch (RuntimeException e) {
				return ManagePro.fail("评分无效");
			}
			if (stars < 0 || stars > 5) {
				return ManagePro.fail("评分无效");
			}
			ratings.addProperty(key, stars);
		}
		repair.add("rating", ratings);
		repair.addProperty("suggest", p.get("suggest") == null ? "" : p.get("suggest"));
		repair.addProperty("state", 3);
		repair.addProperty("pjtime", now());
		return ManagePro.ok(new JsonArray());
	}

	/** N0005: a new feedback of the user; the content comes URL-encoded and is kept so (the app decodes it). */
	private JsonObject feedback(JsonObject me, String title, String content) {
		if (title == null || title.trim().isEmpty()) {
			return ManagePro.fail("标题不能为空");
		}
		if (content == null || decode(content).trim().isEmpty()) {
			return ManagePro.fail("内容不能为空");
		}
		JsonObject row = new JsonObject();
		row.addProperty("id", store.nextId(APP, "feedback", "id"));
		row.addProperty("phone", me.get("phone").getAsString());
		row.addProperty("title", title);
		row.addProperty("content", content);
		row.addProperty("pubtime", now());
		row.addProperty("isre", false);
		row.addProperty("recontent", "");
		row.addProperty("retime", "");
		row.addProperty("unread", false);
		store.table(APP, "feedback").add(row);
		return ManagePro.ok(new JsonArray());
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A sealed repair upload: the content must decode to whole 1024-bit RSA blocks. Without the server's private key
	 * its category, name, phone and description stay unread; the repair is filed unaccepted (state 0, type -1 =
	 * none read) for the session's user with the pictures received and the sealed content as it came.
	 */
	private JsonObject sealedRepair(Map<String, String> p) {
		byte[] sealed;
		try {
			sealed = Base64.getMimeDecoder().decode(decode(p.get("content")));
		} catch (IllegalArgumentException e) {
			sealed = new byte[0];
		}
		if (sealed.length == 0 || sealed.length % 128 != 0) {
			return sealedReply(ManagePro.fail("数据不合法"));
		}
		JsonObject me = managePro.me(p);
		int id = store.nextId(APP, "repairs", "id");
		JsonObject row = new JsonObject();
		row.addProperty("id", id);
		row.addProperty("phone", me.get("phone").getAsString());
		row.addProperty("code", "BX" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
		row.addProperty("type", -1);
		row.addProperty("pubtime", now());
		row.addProperty("state", 0);
		row.add("upname", me.get("name"));
		row.add("uptel", me.get("phone"));
		for (String key : new String[] {"content", "recontent", "accepttime", "staffname", "staffcode", "stafftel",
				"staffnotic", "staffimg", "exptime", "completetime", "departname", "pjtime"}) {
			row.addProperty(key, "");
		}
		JsonArray pics = new JsonArray();
		if (p.get("image") != null) {
			for (String url : p.get("image").split(",")) {
				pics.add(url);
			}
		}
		row.add("pics", pics);
		row.addProperty("sealed", p.get("content"));
		row.addProperty("unread", false);
		store.table(APP, "repairs").add(row);
		return sealedReply(ManagePro.ok(new JsonArray()));
	}

	/** The reply in the sealed shape the uploader reads: {content, sign}; the stand-in has no key to encrypt or sign with. */
	private static JsonObject sealedReply(JsonObject reply) {
		JsonObject sealed = new JsonObject();
		try {
			sealed.addProperty("content", URLEncoder.encode(
					Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8)), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		sealed.addProperty("sign", "");
		return sealed;
	}
}
