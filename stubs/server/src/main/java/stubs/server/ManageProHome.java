/*
 * ManagePro's home, news, neighbourhood circle, daily sign-in, points and nearby places on the stand-in backend:
 * the request codes W0002, N0025, N0037, N0048, N0067-N0070, and the web pages the app shows (paths after /api).
 * Pages are plain HTML; where a page calls the app it does so in onclick="app.method(...)" with plain values.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ManageProHome implements ManagePro.Codes, ManagePro.Pages {
	private static final String APP = "managepro";
	/** Points a day's sign-in earns. */
	private static final int SIGN_SCORE = 5;
	private final ManagePro managePro;
	private final Store store;
	private final String files;

	ManageProHome(ManagePro managePro, Server server) {
		this.managePro = managePro;
		this.store = server.store;
		this.files = server.address + "/files/";
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if ("W0002".equals(rcode)) return home(managePro.me(p));
		if ("N0025".equals(rcode)) return news(p.get("type"), p.get("p"), p.get("s"));
		if ("N0037".equals(rcode)) return places(managePro.me(p), p.get("sortid"));
		if ("N0048".equals(rcode)) return ManagePro.ok(store.table(APP, "placesorts"));
		if ("N0067".equals(rcode)) return pointsMall(managePro.me(p));
		if ("N0068".equals(rcode)) return gifts(p.get("id"));
		if ("N0069".equals(rcode)) return exchange(managePro.me(p), p.get("id"));
		if ("N0070".equals(rcode)) return exchanges(managePro.me(p));
		return null;
	}

	/** W0002: the contact settings of the user's current area and the popup it shows the user ("" for none). */
	private JsonObject home(JsonObject me) {
		String area = me.get("currentAreaId").getAsString();
		JsonObject reply = ManagePro.ok(new JsonArray());
		JsonObject info = store.find(APP, "areainfo", "areaId", area);
		if (info != null) {
			for (String key : new String[] {"shopminmoney", "reltel", "relqq", "relnet", "relcompany", "minetel"}) {
				reply.add(key, info.get(key));
			}
		}
		JsonObject shown = null;
		for (JsonElement row : store.where(APP, "popups", "areaId", area)) {
			JsonObject popup = row.getAsJsonObject();
			if (!popup.has("phone") || popup.get("phone").getAsString().equals(me.get("phone").getAsString())) {
				shown = popup;
			}
		}
		String uipopup = "";
		if (shown != null) {
			JsonObject popup = new JsonObject();
			for (String key : new String[] {"id", "type", "position", "actionType", "actionUrl"}) {
				popup.add(key, shown.get(key));
			}
			popup.addProperty("pic", files + shown.get("file").getAsString());
			uipopup = popup.toString();
		}
		reply.addProperty("uipopup", uipopup);
		return reply;
	}

	/** N0025: one page of the notices (type 0) or news (type 1), newest first. */
	private JsonObject news(String type, String page, String size) {
		if (!"0".equals(type) && !"1".equals(type)) {
			return ManagePro.fail("参数错误");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement row : store.where(APP, "news", "type", type)) {
			rows.add(0, row.getAsJsonObject());
		}
		int s = Math.max(1, Integer.parseInt(size));
		int pageCount = Math.max(1, (rows.size() + s - 1) / s);
		int p = Math.min(Math.max(1, Integer.parseInt(page)), pageCount);
		JsonArray data = new JsonArray();
		for (JsonObject row : rows.subList(Math.min((p - 1) * s, rows.size()), Math.min(p * s, rows.size()))) {
			JsonObject item = new JsonObject();
			item.addProperty("id", row.get("id").getAsString());
			for (String key : new String[] {"title", "intro", "addtime"}) {
				item.add(key, row.get(key));
			}
			item.addProperty("pic", files + row.get("file").getAsString());
			data.add(item);
		}
		JsonObject reply = ManagePro.ok(data);
		reply.addProperty("page", p);
		reply.addProperty("pageCount", pageCount);
		return reply;
	}

	/** N0037: the places near the user's current area, all or of one sort, nearest first. */
	private JsonObject places(JsonObject me, String sortId) {
		JsonArray rows = store.where(APP, "places", "areaId", me.get("currentAreaId").getAsString());
		if (sortId != null) {
			if (store.find(APP, "placesorts", "id", sortId) == null) {
				return ManagePro.fail("分类不存在");
			}
			rows = Store.where(rows, "sortid", sortId);
		}
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonElement row : rows) {
			near.add(row.getAsJsonObject());
		}
		Collections.sort(near, (a, b) -> Integer.compare(a.get("distance").getAsInt(), b.get("distance").getAsInt()));
		JsonArray data = new JsonArray();
		for (JsonObject row : near) {
			JsonObject place = new JsonObject();
			for (String key : new String[] {"id", "name", "tel", "address", "description"}) {
				place.add(key, row.get(key));
			}
			place.add("sortname", store.find(APP, "placesorts", "id", row.get("sortid").getAsString()).get("name"));
			StringBuilder pics = new StringBuilder();
			for (String file : row.get("files").getAsString().split(",")) {
				pics.append(pics.length() > 0 ? "," : "").append(file.isEmpty() ? "" : files + file);
			}
			place.addProperty("pic", pics.toString());
			place.addProperty("distance", row.get("distance").getAsString());
			data.add(place);
		}
		return ManagePro.ok(data);
	}

	/** N0067: the points mall's links, its gift sorts (JSON-array text) and the user's points. */
	private JsonObject pointsMall(JsonObject me) {
		JsonObject reply = ManagePro.ok(new JsonArray());
		reply.addProperty("zjfurl", "/mobile/Integral/guide.aspx");
		reply.addProperty("raffleurl", "/mobile/Integral/raffle.aspx");
		reply.addProperty("giftsort", store.table(APP, "giftsorts").toString());
		reply.add("score", me.get("score"));
		return reply;
	}

	private JsonObject giftRow(JsonObject gift) {
		JsonObject row = new JsonObject();
		for (String key : new String[] {"id", "name", "endtime", "score", "synum"}) {
			row.add(key, gift.get(key));
		}
		row.addProperty("pic", files + gift.get("file").getAsString());
		row.addProperty("detail", "/mobile/Integral/gift.aspx?id=" + gift.get("id").getAsString());
		return row;
	}

	/** N0068: the gifts of one sort. */
	private JsonObject gifts(String sortId) {
		if (store.find(APP, "giftsorts", "id", sortId) == null) {
			return ManagePro.fail("分类不存在");
		}
		JsonArray data = new JsonArray();
		for (JsonElement gift : store.where(APP, "gifts", "sortid", sortId)) {
			data.add(giftRow(gift.getAsJsonObject()));
		}
		return ManagePro.ok(data);
	}

	/** N0069: exchanges a gift for the user's points; the exchange is recorded as submitted (state 0). */
	private JsonObject exchange(JsonObject me, String giftId) {
		JsonObject gift = store.find(APP, "gifts", "id", giftId);
		if (gift == null) {
			return ManagePro.fail("礼品不存在");
		}
		if (LocalDate.parse(gift.get("endtime").getAsString()).isBefore(LocalDate.now())) {
			return ManagePro.fail("该礼品已截止兑换");
		}
		if (gift.get("synum").getAsInt() <= 0) {
			return ManagePro.fail("该礼品已兑完");
		}
		int cost = gift.get("score").getAsInt();
		int score = me.get("score").getAsInt();
		if (score < cost) {
			return ManagePro.fail("积分不足,还差" + (cost - score) + "积分");
		}
		me.addProperty("score", score - cost);
		gift.addProperty("synum", gift.get("synum").getAsInt() - 1);
		JsonObject row = new JsonObject();
		row.add("phone", me.get("phone"));
		row.add("giftId", gift.get("id"));
		row.addProperty("exchangetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		row.addProperty("state", 0);
		store.table(APP, "exchanges").add(row);
		JsonObject reply = ManagePro.ok(new JsonArray());
		reply.add("score", me.get("score"));
		return reply;
	}

	/** N0070: the user's exchanges, newest first. */
	private JsonObject exchanges(JsonObject me) {
		JsonArray data = new JsonArray();
		JsonArray mine = store.where(APP, "exchanges", "phone", me.get("phone").getAsString());
		for (int i = mine.size() - 1; i >= 0; i--) {
			JsonObject row = mine.get(i).getAsJsonObject();
			JsonObject gift = store.find(APP, "gifts", "id", row.get("giftId").getAsString());
			JsonObject item = new JsonObject();
			item.add("giftname", gift.get("name"));
			item.addProperty("giftpic", files + gift.get("file").getAsString());
			item.add("giftscore", gift.get("score"));
			item.add("exchangetime", row.get("exchangetime"));
			item.add("state", row.get("state"));
			item.addProperty("url", "/mobile/Integral/gift.aspx?id=" + gift.get("id").getAsString());
			data.add(item);
		}
		return ManagePro.ok(data);
	}

	// ---- web pages ----

	@Override
	public String page(String path, Map<String, String> p) {
		if (path.equals("/mobile/module/index/index.aspx")) return homePage(managePro.me(p));
		if (path.equals("/newsDetail.aspx")) return newsPage(p.get("id"));
		if (path.equals("/mobile/Integral/SignPage.aspx")) return signPage(managePro.me(p), "sign".equals(p.get("act")));
		if (path.equals("/mobile/bbs/indexNew.aspx")) return circlePage(managePro.me(p), p);
		if (path.equals("/mobile/Integral/gift.aspx")) return giftPage(p.get("id"));
		if (path.equals("/mobile/Integral/guide.aspx")) return html("赚积分", "<p>每日签到可得" + SIGN_SCORE + "积分。</p>"
				+ "<p><a href=\"SignPage.aspx\">去签到</a></p>");
		if (path.equals("/mobile/Integral/raffle.aspx")) return html("积分抽奖", "<p>抽奖活动暂未开始,敬请期待。</p>");
		if (path.equals("/mobile/module/service/visit.aspx")) return visitPage(managePro.me(p));
		if (path.equals("/mobile/Integral/VoucherList.aspx")) return voucherPage(managePro.me(p));
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
				+ body + "\n</body></html>\n";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** The home page of the user's current area: its name and hotline, the latest notices, sign-in and the circle. */
	private String homePage(JsonObject me) {
		String areaId = me.get("currentAreaId").getAsString();
		JsonObject area = store.find(APP, "areas", "id", areaId);
		JsonObject info = store.find(APP, "areainfo", "areaId", areaId);
		StringBuilder body = new StringBuilder("<h1>" + esc(area == null ? "未选择小区" : area.get("name").getAsString()) + "</h1>\n");
		if (info != null) {
			body.append("<p>服务热线:").append(esc(info.get("reltel").getAsString())).append("</p>\n");
		}
		body.append("<h2>小区公告</h2>\n<ul>\n");
		JsonArray notices = store.where(APP, "news", "type", "0");
		for (int i = notices.size() - 1; i >= Math.max(0, notices.size() - 3); i--) {
			JsonObject row = notices.get(i).getAsJsonObject();
			body.append("<li><a href=\"../../../newsDetail.aspx?id=").append(row.get("id").getAsString()).append("\">")
					.append(esc(row.get("title").getAsString())).append("</a></li>\n");
		}
		body.append("</ul>\n<p><a href=\"../../Integral/SignPage.aspx\">每日签到</a></p>\n");
		return html("首页", body.toString());
	}

	/**
	 * A notice or news item (also the service agreement and privacy policy, rows of type 2 that no list shows, whose ids
	 * the router's 1002 reply hands out); each picture of its content shows all of them full screen through app.ImageBrowser.
	 */
	private String newsPage(String id) {
		JsonObject row = id == null ? null : store.find(APP, "news", "id", id);
		if (row == null) {
			return html("公告详情", "<p>该公告不存在或已删除</p>");
		}
		JsonArray pics = new JsonArray();
		for (String file : row.get("pics").getAsString().split(",")) {
			if (!file.isEmpty()) {
				pics.add(files + file);
			}
		}
		StringBuilder body = new StringBuilder("<h1>" + esc(row.get("title").getAsString()) + "</h1>\n<p>"
				+ esc(row.get("addtime").getAsString()) + "</p>\n<div class=\"estar-ncontent\">\n<p>"
				+ esc(row.get("content").getAsString()) + "</p>\n");
		for (int i = 0; i < pics.size(); i++) {
			String src = pics.get(i).getAsString();
			body.append("<img src=\"").append(src).append("\" alt=\"图片").append(i + 1).append("\" onclick=\"app.ImageBrowser('")
					.append(esc(pics.toString())).append("','").append(src).append("')\">\n");
		}
		return html(row.get("title").getAsString(), body.append("</div>").toString());
	}

	/** Daily sign-in: a sign-in once a day earns points; the page shows the points and the days signed in a row. */
	private String signPage(JsonObject me, boolean sign) {
		String phone = me.get("phone").getAsString();
		String today = LocalDate.now().toString();
		JsonArray mine = store.where(APP, "signs", "phone", phone);
		boolean signed = Store.where(mine, "date", today).size() > 0;
		String message = "";
		if (sign && signed) {
			message = "今天已经签到过了,明天再来吧";
		} else if (sign) {
			JsonObject row = new JsonObject();
			row.addProperty("phone", phone);
			row.addProperty("date", today);
			store.table(APP, "signs").add(row);
			me.addProperty("score", me.get("score").getAsInt() + SIGN_SCORE);
			mine.add(row);
			signed = true;
			message = "签到成功,获得" + SIGN_SCORE + "积分";
		}
		int days = 0;
		for (LocalDate day = LocalDate.now().minusDays(signed ? 0 : 1);
				Store.where(mine, "date", day.toString()).size() > 0; day = day.minusDays(1)) {
			days++;
		}
		StringBuilder body = new StringBuilder();
		if (!message.isEmpty()) {
			body.append("<p class=\"msg\">").append(message).append("</p>\n");
		}
		body.append("<p>我的积分:").append(me.get("score").getAsInt()).append("</p>\n<p>已连续签到").append(days).append("天</p>\n");
		body.append(signed ? "<p>今日已签到</p>\n" : "").append("<form method=\"post\" action=\"SignPage.aspx\"><input type=\"hidden\" name=\"act\" value=\"sign\">"
				+ "<button type=\"submit\">签到</button></form>");
		return html("每日签到", body.toString());
	}

	/** The neighbourhood circle of the user's area: posting text with an optional photo, then the posts, newest first. */
	private String circlePage(JsonObject me, Map<String, String> p) {
		String area = me.get("currentAreaId").getAsString();
		String message = "";
		if (p.containsKey("content")) {
			String content = p.get("content").trim();
			String pic = p.containsKey("pic") ? p.get("pic") : "";
			if (content.isEmpty() && pic.isEmpty()) {
				message = "请输入内容或选择图片";
			} else {
				JsonObject post = new JsonObject();
				post.addProperty("id", store.nextId(APP, "posts", "id"));
				post.addProperty("areaId", area);
				post.add("name", me.get("name"));
				post.addProperty("content", content);
				post.addProperty("pic", pic);
				post.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
				store.table(APP, "posts").add(post);
				message = "发布成功";
			}
		}
		String token = p.containsKey("token") ? "?token=" + p.get("token") : "";
		StringBuilder body = new StringBuilder();
		if (!message.isEmpty()) {
			body.append("<p class=\"msg\">").append(message).append("</p>\n");
		}
		body.append("<form method=\"post\" enctype=\"multipart/form-data\" action=\"indexNew.aspx").append(esc(token)).append("\">\n")
				.append("<textarea name=\"content\" placeholder=\"说点什么\"></textarea>\n")
				.append("<input type=\"file\" name=\"pic\" accept=\"image/*\">\n<button type=\"submit\">发布</button>\n</form>\n");
		JsonArray posts = store.where(APP, "posts", "areaId", area);
		for (int i = posts.size() - 1; i >= 0; i--) {
			JsonObject post = posts.get(i).getAsJsonObject();
			body.append("<div class=\"post\"><p>").append(esc(post.get("name").getAsString())).append(" ")
					.append(esc(post.get("time").getAsString())).append("</p>\n<p>").append(esc(post.get("content").getAsString())).append("</p>\n");
			if (!post.get("pic").getAsString().isEmpty()) {
				body.append("<img src=\"").append(esc(post.get("pic").getAsString())).append("\" alt=\"照片\">\n");
			}
			body.append("</div>\n");
		}
		return html("邻里圈", body.toString());
	}

	private String giftPage(String id) {
		JsonObject gift = id == null ? null : store.find(APP, "gifts", "id", id);
		if (gift == null) {
			return html("礼品详情", "<p>该礼品不存在</p>");
		}
		return html(gift.get("name").getAsString(), "<img src=\"" + files + gift.get("file").getAsString() + "\" alt=\""
				+ esc(gift.get("name").getAsString()) + "\">\n<p>兑换所需积分:" + gift.get("score").getAsInt() + "</p>\n<p>剩余"
				+ gift.get("synum").getAsInt() + "份,截至" + gift.get("endtime").getAsString() + "</p>\n<p>"
				+ esc(gift.get("description").getAsString()) + "</p>");
	}

	/** A home visit request page: the address is picked in the app (app.openRecvAddressActivity), a photo may go with it. */
	private String visitPage(JsonObject me) {
		return html("上门服务", "<h1>上门服务</h1>\n<p>" + esc(me.get("name").getAsString()) + ",请选择服务地址</p>\n"
				+ "<button onclick=\"app.openRecvAddressActivity(1)\">选择地址</button>\n<p id=\"address\"></p>");
	}

	/** The card wallet: the user's vouchers with their amount, minimum order and validity, and whether used or expired. */
	private String voucherPage(JsonObject me) {
		String[] states = {"可使用", "已使用", "已过期"};
		StringBuilder body = new StringBuilder();
		for (JsonElement row : store.where(APP, "vouchers", "phone", me.get("phone").getAsString())) {
			JsonObject v = row.getAsJsonObject();
			body.append("<div class=\"voucher\"><h2>").append(esc(v.get("name").getAsString())).append("(")
					.append(states[v.get("state").getAsInt()]).append(")</h2>\n<p>面额").append(v.get("price").getAsDouble())
					.append("元,满").append(v.get("quota").getAsDouble()).append("元可用</p>\n<p>")
					.append(esc(v.get("notic").getAsString())).append("</p></div>\n");
		}
		return html("我的卡包", body.length() == 0 ? "<p>暂无代金券</p>" : body.toString());
	}
}
