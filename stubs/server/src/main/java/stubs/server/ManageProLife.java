/*
 * ManagePro's life services and service mall on the stand-in backend.
 * Tables: "lifesellers" (id, sortId, name, headImg, intro, delivertype 0 a minimum count / 1 a minimum amount,
 * delivernum, deliverfee, delivertime) with "lifeitems" (id, sellerId, name, headImg, soldnum, url, specs: id, name,
 * price); "lifesorts" (the older list: id, name, headImg, servicetime, intro, detail_url, items: id, title, thumbpic,
 * pic, price, unit, explain, process, promise); "products" of the web shops by kind ("mall" L0101-L0103, "service"
 * L0201-L0203, "lives" L0010-L0012; specs: id, name, price, isok, stoke, -1 unlimited) with the server-side carts
 * in "lifecarts" (phone, kind, id, specId, num, voucherId, yytimeid); "yytimes" (appointment slots of a timeid:
 * date, time, quota left). Orders go to "orders" in the supermarket's shape: mall orders are type 1 (code 1...),
 * services type 4 (code 3...). Service vouchers are the user's "vouchers" of type "11" for a seller.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class ManageProLife implements ManagePro.Codes {
	private static final String APP = "managepro";
	private final ManagePro managePro;
	private final Store store;
	private final String address;

	ManageProLife(ManagePro managePro, Store store, String address) {
		this.managePro = managePro;
		this.store = store;
		this.address = address;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if ("L0002".equals(rcode)) return ManagePro.ok(sellers("sortId", p.get("sortId"), null));
		if ("L0003".equals(rcode)) return one(sellers("id", p.get("sortId"), null), "商家不存在");
		if ("L0004".equals(rcode)) return item(p.get("id"));
		if ("L0005".equals(rcode)) return sellerOrder(managePro.me(p), p.get("detail"));
		if ("N0052".equals(rcode)) return sort(p.get("sortId"));
		if ("N0053".equals(rcode)) return serviceOrder(managePro.me(p), p.get("id"));
		if ("L0101".equals(rcode)) return product(managePro.me(p), "mall", p.get("id"));
		if ("L0102".equals(rcode)) return cart(managePro.me(p), "mall", p.get("carts"));
		if ("L0103".equals(rcode)) return cartOrder(managePro.me(p), "mall", p.get("carts"));
		if ("L0201".equals(rcode)) return product(managePro.me(p), "service", p.get("id"));
		if ("L0202".equals(rcode)) return cart(managePro.me(p), "service", p.get("carts"));
		if ("L0203".equals(rcode)) return cartOrder(managePro.me(p), "service", p.get("carts"));
		if ("L0010".equals(rcode)) return product(managePro.me(p), "lives", p.get("id"));
		if ("L0011".equals(rcode)) return cart(managePro.me(p), "lives", p.get("carts"));
		if ("L0012".equals(rcode)) return cartOrder(managePro.me(p), "lives", p.get("carts"));
		return null;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}

	/** A picture or page kept under /files, as its address. */
	private String file(JsonElement name) {
		return name.getAsString().isEmpty() ? "" : address + name.getAsString();
	}

	private static JsonObject one(JsonArray rows, String missing) {
		return rows.size() == 0 ? ManagePro.fail(missing) : ManagePro.ok(rows);
	}

	/** The sellers whose field has the value, each with its items (or only the given item). */
	private JsonArray sellers(String field, String value, String itemId) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store.where(APP, "lifesellers", field, value == null ? "" : value)) {
			JsonObject seller = e.getAsJsonObject().deepCopy();
			seller.addProperty("headImg", file(seller.get("headImg")));
			JsonArray items = new JsonArray();
			for (JsonElement i : store.where(APP, "lifeitems", "sellerId", seller.get("id").getAsString())) {
				JsonObject item = i.getAsJsonObject().deepCopy();
				if (itemId != null && !item.get("id").getAsString().equals(itemId)) {
					continue;
				}
				item.addProperty("headImg", file(item.get("headImg")));
				item.addProperty("url", file(item.get("url")) + "?id=" + item.get("id").getAsString());
				items.add(item);
			}
			seller.add("items", items);
			rows.add(seller);
		}
		return rows;
	}

	/** L0004: the seller of an item, with that item alone. */
	private JsonObject item(String id) {
		JsonObject item = store.find(APP, "lifeitems", "id", id == null ? "" : id);
		return item == null ? ManagePro.fail("服务不存在") : ManagePro.ok(sellers("id", item.get("sellerId").getAsString(), id));
	}

	/** L0005: an order of the specs [{id: spec id, num}] of one seller, at least the seller's minimum, plus delivery. */
	private JsonObject sellerOrder(JsonObject me, String detail) {
		JsonArray lines = new JsonArray(), sold = new JsonArray();
		JsonObject seller = null;
		int count = 0;
		double sum = 0;
		for (JsonElement e : detail == null || detail.isEmpty() ? new JsonArray() : JsonParser.parseString(detail).getAsJsonArray()) {
			int num = e.getAsJsonObject().get("num").getAsInt();
			JsonObject item = null, spec = null;
			for (JsonElement i : store.table(APP, "lifeitems")) {
				for (JsonElement s : i.getAsJsonObject().getAsJsonArray("specs")) {
					if (s.getAsJsonObject().get("id").getAsInt() == e.getAsJsonObject().get("id").getAsInt()) {
						item = i.getAsJsonObject();
						spec = s.getAsJsonObject();
					}
				}
			}
			if (item == null || num <= 0) {
				return ManagePro.fail("服务不存在");
			}
			JsonObject of = store.find(APP, "lifesellers", "id", item.get("sellerId").getAsString());
			if (seller != null && seller != of) {
				return ManagePro.fail("每次只能结算一个商家的服务");
			}
			seller = of;
			lines.add(line(item.get("name").getAsString(), spec.get("name"), spec.get("price").getAsDouble(), num,
					file(item.get("headImg")), 0, ""));
			count += num;
			sum += spec.get("price").getAsDouble() * num;
			sold.add(item);
		}
		if (seller == null) {
			return ManagePro.fail("购物车为空");
		}
		int least = seller.get("delivernum").getAsInt();
		if (seller.get("delivertype").getAsInt() == 0 ? count < least : sum < least) {
			return ManagePro.fail(least + (seller.get("delivertype").getAsInt() == 0 ? "件起送" : "元起送"));
		}
		for (int i = 0; i < sold.size(); i++) {
			JsonObject item = sold.get(i).getAsJsonObject();
			item.addProperty("soldnum", item.get("soldnum").getAsInt() + lines.get(i).getAsJsonObject().get("num").getAsInt());
		}
		return placed(me, "4", lines, sum + seller.get("deliverfee").getAsDouble());
	}

	/** N0052: one sort of the older list with its services. */
	private JsonObject sort(String sortId) {
		JsonObject sort = store.find(APP, "lifesorts", "id", sortId == null ? "" : sortId);
		if (sort == null) {
			return ManagePro.fail("该服务分类不存在");
		}
		JsonObject row = sort.deepCopy();
		row.addProperty("headImg", file(row.get("headImg")));
		row.addProperty("detail_url", file(row.get("detail_url")));
		for (JsonElement i : row.getAsJsonArray("items")) {
			i.getAsJsonObject().addProperty("thumbpic", file(i.getAsJsonObject().get("thumbpic")));
			i.getAsJsonObject().addProperty("pic", file(i.getAsJsonObject().get("pic")));
		}
		JsonArray rows = new JsonArray();
		rows.add(row);
		return ManagePro.ok(rows);
	}

	/** N0053: an order of one unit of a service of the older list. */
	private JsonObject serviceOrder(JsonObject me, String id) {
		for (JsonElement s : store.table(APP, "lifesorts")) {
			for (JsonElement i : Store.where(s.getAsJsonObject().getAsJsonArray("items"), "id", id == null ? "" : id)) {
				JsonObject item = i.getAsJsonObject();
				JsonArray lines = new JsonArray();
				lines.add(line(item.get("title").getAsString(), item.get("unit"), item.get("price").getAsDouble(), 1,
						file(item.get("thumbpic")), 0, ""));
				return placed(me, "4", lines, item.get("price").getAsDouble());
			}
		}
		return ManagePro.fail("该服务已下架");
	}

	/** L0101, L0201, L0010: a product of the kind's shop; none gives an empty list. */
	private JsonObject product(JsonObject me, String kind, String id) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : Store.where(store.where(APP, "products", "kind", kind), "id", id == null ? "" : id)) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			JsonArray specs = row.remove("specs").getAsJsonArray();
			double min = Double.MAX_VALUE, max = 0;
			for (JsonElement s : specs) {
				s.getAsJsonObject().add("itemId", row.get("id"));
				min = Math.min(min, s.getAsJsonObject().get("price").getAsDouble());
				max = Math.max(max, s.getAsJsonObject().get("price").getAsDouble());
			}
			row.addProperty("specs", specs.toString());
			row.addProperty("minPrice", specs.size() == 0 ? 0 : min);
			row.addProperty("maxPrice", max);
			row.addProperty("headImg", file(row.get("headImg")));
			row.addProperty("timeurl", row.get("timeid").getAsInt() > 0 ? address + "/files/life-times.html?timeid=" + row.get("timeid").getAsString() : "");
			row.addProperty("vnum", vouchers(me, row.get("sellerId").getAsString()).size());
			rows.add(row);
		}
		return ManagePro.ok(rows);
	}

	/** The user's usable service vouchers of a seller. */
	private JsonArray vouchers(JsonObject me, String sellerId) {
		JsonArray rows = new JsonArray();
		for (JsonElement v : Store.where(Store.where(store.where(APP, "vouchers", "phone", me.get("phone").getAsString()), "type", "11"), "sellerId", sellerId)) {
			if (v.getAsJsonObject().get("state").getAsInt() == 0) {
				rows.add(v);
			}
		}
		return rows;
	}

	/**
	 * The cart rows sent (the whole cart), checked against products, stock, vouchers and appointment slots; a row
	 * sent without an appointment keeps the one it had in the stored cart. Rows of the same spec, slot and voucher
	 * are joined. Returns the rows, or the reason they can't be taken as a string.
	 */
	private Object check(JsonObject me, String kind, String carts) {
		JsonArray sent;
		try {
			sent = carts == null || carts.isEmpty() ? new JsonArray() : JsonParser.parseString(carts).getAsJsonArray();
		} catch (RuntimeException e) {
			return "购物车数据有误";
		}
		JsonArray stored = Store.where(store.where(APP, "lifecarts", "phone", me.get("phone").getAsString()), "kind", kind);
		JsonArray rows = new JsonArray();
		for (JsonElement e : sent) {
			JsonObject in = e.getAsJsonObject();
			JsonObject product = null, spec = null;
			for (JsonElement p : Store.where(store.where(APP, "products", "kind", kind), "id", in.get("id").getAsString())) {
				product = p.getAsJsonObject();
				for (JsonElement s : Store.where(product.getAsJsonArray("specs"), "id", in.get("specId").getAsString())) {
					spec = s.getAsJsonObject();
				}
			}
			if (spec == null) {
				return "商品不存在";
			}
			String name = product.get("name").getAsString() + "(" + spec.get("name").getAsString() + ")";
			int num = in.get("num").getAsInt();
			int voucher = in.has("voucherId") ? in.get("voucherId").getAsInt() : 0;
			int slot = in.has("yytimeid") ? in.get("yytimeid").getAsInt() : 0;
			if (!in.has("yytimeid")) {
				for (JsonElement s : Store.where(Store.where(stored, "id", in.get("id").getAsString()), "specId", in.get("specId").getAsString())) {
					slot = s.getAsJsonObject().get("yytimeid").getAsInt();
				}
			}
			if (num <= 0) {
				return "请选择产品数量";
			}
			if (spec.get("isok").getAsInt() != 1) {
				return name + "已下架";
			}
			JsonObject time = store.find(APP, "yytimes", "id", String.valueOf(slot));
			if (product.get("timeid").getAsInt() > 0) {
				if (time == null || !time.get("timeid").equals(product.get("timeid"))) {
					return "请选择" + name + "的预约时间";
				}
				if (time.get("quota").getAsInt() <= 0) {
					return time.get("date").getAsString() + " " + time.get("time").getAsString() + "已约满,请另选时间";
				}
			}
			if (voucher > 0 && (Store.where(vouchers(me, product.get("sellerId").getAsString()), "id", String.valueOf(voucher)).size() == 0
					|| Store.where(rows, "voucherId", String.valueOf(voucher)).size() > 0)) {
				return "抵用券不可用";
			}
			JsonObject row = null;
			for (JsonElement r : Store.where(Store.where(Store.where(rows, "specId", spec.get("id").getAsString()), "yytimeid", String.valueOf(slot)), "voucherId", String.valueOf(voucher))) {
				row = r.getAsJsonObject();
			}
			if (row == null) {
				row = new JsonObject();
				row.add("id", product.get("id"));
				row.add("specId", spec.get("id"));
				row.addProperty("name", name);
				row.addProperty("num", 0);
				row.addProperty("productImg", file(product.get("headImg")));
				row.addProperty("voucherId", voucher);
				row.addProperty("yytimeid", time == null ? 0 : slot);
				row.addProperty("yydate", time == null ? "" : time.get("date").getAsString());
				row.addProperty("yytime", time == null ? "" : time.get("time").getAsString());
				rows.add(row);
			}
			row.addProperty("num", row.get("num").getAsInt() + num);
			int stoke = spec.get("stoke").getAsInt();
			if (stoke >= 0 && row.get("num").getAsInt() > stoke) {
				return name + "库存不足,仅剩" + stoke + "件";
			}
			// a voucher covers its price, at most one unit
			double price = product.get("proType").getAsInt() == 1 ? product.get("price").getAsDouble() : spec.get("price").getAsDouble();
			row.addProperty("price", price);
			row.addProperty("subtotal", round(price * row.get("num").getAsInt()
					- (voucher > 0 ? Math.min(price, store.find(APP, "vouchers", "id", String.valueOf(voucher)).get("price").getAsDouble()) : 0)));
		}
		return rows;
	}

	/** L0102, L0202, L0011: the cart the app sends becomes the user's cart of that shop; replies it. */
	private JsonObject cart(JsonObject me, String kind, String carts) {
		Object checked = check(me, kind, carts);
		if (checked instanceof String) {
			return ManagePro.fail((String) checked);
		}
		JsonArray rows = (JsonArray) checked;
		for (JsonElement old : Store.where(store.where(APP, "lifecarts", "phone", me.get("phone").getAsString()), "kind", kind)) {
			store.table(APP, "lifecarts").remove(old);
		}
		for (JsonElement r : rows) {
			JsonObject row = r.getAsJsonObject().deepCopy();
			row.add("phone", me.get("phone"));
			row.addProperty("kind", kind);
			store.table(APP, "lifecarts").add(row);
		}
		return ManagePro.ok(rows);
	}

	/** L0103, L0203, L0012: an order of the cart sent; takes stock, appointment places and vouchers, empties the cart. */
	private JsonObject cartOrder(JsonObject me, String kind, String carts) {
		Object checked = check(me, kind, carts);
		if (checked instanceof String) {
			return ManagePro.fail((String) checked);
		}
		JsonArray rows = (JsonArray) checked;
		if (rows.size() == 0) {
			return ManagePro.fail("购物车为空");
		}
		Map<String, Integer> places = new HashMap<String, Integer>();
		for (JsonElement r : rows) {
			String slot = r.getAsJsonObject().get("yytimeid").getAsString();
			places.put(slot, places.containsKey(slot) ? places.get(slot) + 1 : 1);
			JsonObject time = store.find(APP, "yytimes", "id", slot);
			if (time != null && time.get("quota").getAsInt() < places.get(slot)) {
				return ManagePro.fail(time.get("date").getAsString() + " " + time.get("time").getAsString() + "已约满,请另选时间");
			}
		}
		JsonArray lines = new JsonArray();
		double total = 0;
		for (JsonElement r : rows) {
			JsonObject row = r.getAsJsonObject();
			JsonObject product = Store.where(store.where(APP, "products", "kind", kind), "id", row.get("id").getAsString()).get(0).getAsJsonObject();
			JsonObject spec = Store.where(product.getAsJsonArray("specs"), "id", row.get("specId").getAsString()).get(0).getAsJsonObject();
			JsonObject time = store.find(APP, "yytimes", "id", row.get("yytimeid").getAsString());
			if (time != null) {
				time.addProperty("quota", time.get("quota").getAsInt() - 1);
			}
			if (spec.get("stoke").getAsInt() >= 0) {
				spec.addProperty("stoke", spec.get("stoke").getAsInt() - row.get("num").getAsInt());
			}
			product.addProperty("soldNum", product.get("soldNum").getAsInt() + row.get("num").getAsInt());
			if (row.get("voucherId").getAsInt() > 0) {
				store.find(APP, "vouchers", "id", row.get("voucherId").getAsString()).addProperty("state", 1);
			}
			JsonObject line = line(product.get("name").getAsString(), spec.get("name"), row.get("price").getAsDouble(),
					row.get("num").getAsInt(), row.get("productImg").getAsString(), row.get("yytimeid").getAsInt(),
					time == null ? "" : "预约时间:" + row.get("yydate").getAsString() + " " + row.get("yytime").getAsString());
			line.add("voucherId", row.get("voucherId"));
			lines.add(line);
			total += row.get("subtotal").getAsDouble();
		}
		for (JsonElement old : Store.where(store.where(APP, "lifecarts", "phone", me.get("phone").getAsString()), "kind", kind)) {
			store.table(APP, "lifecarts").remove(old);
		}
		return placed(me, "mall".equals(kind) ? "1" : "4", lines, total);
	}

	/** An order line as the order screens read it. */
	private static JsonObject line(String name, JsonElement spec, double price, int num, String pic, int yytimeid, String yytime) {
		JsonObject line = new JsonObject();
		line.addProperty("name", name);
		line.add("specname", spec);
		line.addProperty("price", price);
		line.addProperty("num", num);
		line.addProperty("pic", pic);
		line.addProperty("ordernote", "");
		line.addProperty("yytimeid", yytimeid);
		line.addProperty("yytime", yytime);
		line.add("btns", new JsonArray());
		return line;
	}

	/** Stores an unpaid order of the user (type 1 goods, code 1...; type 4 services, code 3...); replies its code. */
	private JsonObject placed(JsonObject me, String type, JsonArray lines, double total) {
		int id = store.nextId(APP, "orders", "id");
		String code = ("1".equals(type) ? "1" : "3") + now("yyyyMMdd") + String.format("%04d", id);
		JsonObject order = new JsonObject();
		order.addProperty("id", id);
		order.addProperty("code", code);
		order.addProperty("ordercode", code);
		order.add("phone", me.get("phone"));
		order.addProperty("ordertype", type);
		order.add("title", lines.get(0).getAsJsonObject().get("name"));
		order.addProperty("ordertime", now("yyyy-MM-dd HH:mm:ss"));
		order.addProperty("orderstate", 0);
		order.addProperty("paytype", 0);
		for (String key : new String[] {"paycode", "paytime", "sendtime", "receive", "ordernote"}) {
			order.addProperty(key, "");
		}
		order.addProperty("recvId", 0);
		for (String key : new String[] {"recvname", "recvtel", "recvareaname", "recvlouname", "recvpart", "recvdoor"}) {
			order.addProperty(key, "");
		}
		order.addProperty("total", round(total));
		order.addProperty("needpay", round(total));
		order.addProperty("moneyName", "元");
		order.add("lines", lines);
		store.table(APP, "orders").add(order);
		JsonObject reply = ManagePro.ok(new JsonArray());
		reply.addProperty("ordercode", code);
		return reply;
	}
}
