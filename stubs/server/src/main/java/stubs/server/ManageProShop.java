/*
 * ManagePro's supermarket, orders and vouchers on the stand-in backend.
 * Tables: "shopsorts" (categories), "goods" (with "specs": id, name, price, stock), "orders" (every order of a
 * user, in the shape newOrder makes; orderstate -1 cancelled, 0 unpaid, 1 paid, 2 shipped, 3 received), "vouchers"
 * (type as the orders' vkey: 1 supermarket, 2 property fees; state 0 usable, 1 used, 2 expired). The cart itself stays
 * in the app until it is ordered.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class ManageProShop implements ManagePro.Codes {
	private static final String APP = "managepro";
	private final ManagePro managePro;
	private final Store store;

	ManageProShop(ManagePro managePro, Store store) {
		this.managePro = managePro;
		this.store = store;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if ("N0014".equals(rcode)) return ManagePro.ok(store.table(APP, "shopsorts"));
		if ("N0072".equals(rcode)) return goods(p.get("id"), p.get("key"));
		if ("N0073".equals(rcode)) return placeJson(managePro.me(p), p.get("detail"));
		if ("N0039".equals(rcode)) return placeText(managePro.me(p), p.get("detail"));
		if ("O0001".equals(rcode)) return orders(managePro.me(p), p.get("orderstate"));
		if ("O0002".equals(rcode)) return order(managePro.me(p), p.get("ordercode"));
		if ("O0003".equals(rcode)) return setAddress(managePro.me(p), p.get("code"), p.get("recvId"), p.get("mark"));
		if ("N0056".equals(rcode)) return changeState(managePro.me(p), p.get("code"), 0, -1, "该订单不能取消");
		if ("N0057".equals(rcode)) return changeState(managePro.me(p), p.get("code"), 2, 3, "该订单还未发货,不能确认收货");
		if ("N0046".equals(rcode)) return vouchers(managePro.me(p), true, null, null);
		if ("N0045".equals(rcode)) return vouchers(managePro.me(p), false, null, null);
		if ("N0071".equals(rcode)) return vouchers(managePro.me(p), true, p.get("sellerId"), p.get("type"));
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** N0072: all goods; one by id (with its detail fields); or those whose name holds the key. */
	private JsonObject goods(String id, String key) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store.table(APP, "goods")) {
			JsonObject g = e.getAsJsonObject();
			if (id != null && !g.get("id").getAsString().equals(id)
					|| key != null && !g.get("name").getAsString().contains(key)) {
				continue;
			}
			JsonObject row = g.deepCopy();
			if (id == null) {
				for (String detail : new String[] {"brand", "life", "detailpic"}) {
					row.remove(detail);
				}
			}
			rows.add(row);
		}
		if (rows.size() == 0 && (id != null || key != null)) {
			return ManagePro.fail(id != null ? "商品不存在" : "没有找到相关商品");
		}
		return ManagePro.ok(rows);
	}

	/** The goods and spec of a spec id: [goods, spec], or null. */
	private JsonObject[] spec(int specId) {
		for (JsonElement e : store.table(APP, "goods")) {
			for (JsonElement s : e.getAsJsonObject().getAsJsonArray("specs")) {
				if (s.getAsJsonObject().get("id").getAsInt() == specId) {
					return new JsonObject[] {e.getAsJsonObject(), s.getAsJsonObject()};
				}
			}
		}
		return null;
	}

	/** N0073: detail is a JSON array of {id: spec id, num}. */
	private JsonObject placeJson(JsonObject me, String detail) {
		JsonArray items = new JsonArray();
		if (detail != null && !detail.isEmpty()) {
			items = JsonParser.parseString(detail).getAsJsonArray();
		}
		String error = place(me, items);
		if (error != null) {
			return ManagePro.fail(error);
		}
		JsonObject reply = ManagePro.ok(new JsonArray());
		reply.add("ordercode", lastOrder().get("ordercode"));
		return reply;
	}

	/** N0039: detail is "specId,num|specId,num"; the reply names the new order under orderId. */
	private JsonObject placeText(JsonObject me, String detail) {
		JsonArray items = new JsonArray();
		for (String pair : detail == null ? new String[0] : detail.split("\\|")) {
			String[] parts = pair.split(",");
			if (parts.length == 2) {
				JsonObject item = new JsonObject();
				item.addProperty("id", Integer.parseInt(parts[0].trim()));
				item.addProperty("num", Integer.parseInt(parts[1].trim()));
				items.add(item);
			}
		}
		String error = place(me, items);
		if (error != null) {
			return ManagePro.fail(error);
		}
		JsonObject reply = ManagePro.ok(new JsonArray());
		reply.add("orderId", lastOrder().get("ordercode"));
		return reply;
	}

	private JsonObject lastOrder() {
		JsonArray orders = store.table(APP, "orders");
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	/** Stores an unpaid supermarket order of the items and takes them from stock; the reason when it can't. */
	private String place(JsonObject me, JsonArray items) {
		JsonArray lines = new JsonArray();
		double total = 0;
		for (JsonElement e : items) {
			int num = e.getAsJsonObject().get("num").getAsInt();
			JsonObject[] found = spec(e.getAsJsonObject().get("id").getAsInt());
			if (found == null) {
				return "商品不存在";
			}
			if (num <= 0) {
				continue;
			}
			if (found[1].get("stock").getAsInt() < num) {
				return found[0].get("name").getAsString() + "(" + found[1].get("name").getAsString() + ")库存不足";
			}
			JsonObject line = new JsonObject();
			line.add("name", found[0].get("name"));
			line.add("specname", found[1].get("name"));
			line.add("price", found[1].get("price"));
			line.addProperty("num", num);
			line.add("pic", found[0].get("pic"));
			line.addProperty("ordernote", "");
			line.addProperty("yytimeid", 0);
			line.addProperty("yytime", "");
			line.add("btns", new JsonArray());
			line.addProperty("specId", found[1].get("id").getAsInt());
			lines.add(line);
			total += found[1].get("price").getAsDouble() * num;
		}
		if (lines.size() == 0) {
			return "购物车为空";
		}
		for (JsonElement line : lines) {
			JsonObject spec = spec(line.getAsJsonObject().get("specId").getAsInt())[1];
			spec.addProperty("stock", spec.get("stock").getAsInt() - line.getAsJsonObject().get("num").getAsInt());
		}
		newOrder(store, me, 1, "1", "超市订单", total, lines);
		return null;
	}

	/**
	 * Adds an unpaid order of the user to the "orders" table and returns it. Its code "ordercode" starts with the
	 * digit the app takes for the page type (CommonUtils.getTypeCode): 1 supermarket, 2 property fees, 3 service,
	 * 4 price difference; "ordertype" is what the order screens read ("4" opens ServiceOrderActivity).
	 */
	static JsonObject newOrder(Store store, JsonObject me, int type, String ordertype, String title, double total, JsonArray lines) {
		int id = store.nextId(APP, "orders", "id");
		JsonObject order = new JsonObject();
		order.addProperty("id", id);
		order.addProperty("ordercode", type + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
		order.add("phone", me.get("phone"));
		order.addProperty("ordertype", ordertype);
		order.addProperty("title", title);
		order.addProperty("ordertime", now());
		order.addProperty("orderstate", 0);
		order.addProperty("paytype", 0);
		for (String key : new String[] {"paycode", "paytime", "sendtime", "receive", "ordernote"}) {
			order.addProperty(key, "");
		}
		order.addProperty("recvId", 0);
		for (String key : new String[] {"recvname", "recvtel", "recvareaname", "recvlouname", "recvpart", "recvdoor"}) {
			order.addProperty(key, "");
		}
		order.addProperty("total", Math.round(total * 100) / 100.0);
		order.add("needpay", order.get("total"));
		order.addProperty("voucherId", 0);
		order.addProperty("moneyName", "元");
		order.add("lines", lines);
		store.table(APP, "orders").add(order);
		return order;
	}

	/** The user's order of this code, or null. */
	static JsonObject mine(Store store, JsonObject me, String code) {
		JsonObject order = store.find(APP, "orders", "ordercode", code);
		return order != null && order.get("phone").equals(me.get("phone")) ? order : null;
	}

	private JsonObject mine(JsonObject me, String code) {
		return mine(store, me, code);
	}

	/**
	 * O0001: orderstate "0" all orders, "1" those awaiting payment, "2" the completed ones; cancelled ones are not listed.
	 * The list holds the supermarket and service orders (types 1 and 3, the ones PayConfirmActivity sends back to it);
	 * fee and price-difference orders are paid from their own screens.
	 */
	private JsonObject orders(JsonObject me, String tab) {
		JsonArray rows = new JsonArray();
		JsonArray all = store.where(APP, "orders", "phone", me.get("phone").getAsString());
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i).getAsJsonObject();
			int state = o.get("orderstate").getAsInt();
			char type = o.get("ordercode").getAsString().charAt(0);
			if (type != '1' && type != '3' || state < 0 || "1".equals(tab) && state != 0 || "2".equals(tab) && state != 3) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.add("id", o.get("id"));
			row.add("code", o.get("ordercode"));
			row.add("ordertime", o.get("ordertime"));
			row.add("orderstate", o.get("orderstate"));
			row.add("moneyName", o.get("moneyName"));
			row.add("orderDetail", o.get("lines"));
			int count = 0;
			for (JsonElement line : o.getAsJsonArray("lines")) {
				count += line.getAsJsonObject().get("num").getAsInt();
			}
			row.addProperty("orderCount", count);
			row.add("totalmoney", o.get("total"));
			for (String key : new String[] {"recvId", "recvname", "recvtel", "recvareaname", "recvlouname", "recvpart", "recvdoor"}) {
				row.add(key, o.get(key));
			}
			rows.add(row);
		}
		return ManagePro.ok(rows);
	}

	/** O0002: one of the user's orders with its lines. */
	private JsonObject order(JsonObject me, String code) {
		JsonObject o = mine(me, code);
		if (o == null) {
			return ManagePro.fail("订单不存在");
		}
		JsonObject reply = ManagePro.ok(o.get("lines"));
		for (Map.Entry<String, JsonElement> field : o.entrySet()) {
			if (!field.getKey().equals("lines") && !field.getKey().equals("phone")) {
				reply.add(field.getKey(), field.getValue());
			}
		}
		reply.add("totalMoney", o.get("total"));
		return reply;
	}

	/** O0003: an unpaid order gets one of the user's receiving addresses and the note. */
	private JsonObject setAddress(JsonObject me, String code, String recvId, String mark) {
		JsonObject o = mine(me, code);
		if (o == null) {
			return ManagePro.fail("订单不存在");
		}
		if (o.get("orderstate").getAsInt() != 0) {
			return ManagePro.fail("该订单已支付,不能修改收货地址");
		}
		JsonObject address = null;
		for (JsonElement row : store.where(APP, "recvaddress", "phone", me.get("phone").getAsString())) {
			if (row.getAsJsonObject().get("id").getAsString().equals(recvId)) {
				address = row.getAsJsonObject();
			}
		}
		if (address == null) {
			return ManagePro.fail("收货地址不存在");
		}
		o.add("recvId", address.get("id"));
		o.add("recvname", address.get("recvname"));
		o.add("recvtel", address.get("recvtel"));
		o.add("recvareaname", address.get("aname"));
		o.add("recvlouname", address.get("louname"));
		o.add("recvpart", address.get("part"));
		o.add("recvdoor", address.get("door"));
		o.addProperty("ordernote", mark == null ? "" : mark);
		return ManagePro.ok(new JsonArray());
	}

	/** N0056 cancels an unpaid order; N0057 confirms receipt of a shipped one. */
	private JsonObject changeState(JsonObject me, String code, int from, int to, String refusal) {
		JsonObject o = mine(me, code);
		if (o == null) {
			return ManagePro.fail("订单不存在");
		}
		if (o.get("orderstate").getAsInt() != from) {
			return ManagePro.fail(refusal);
		}
		o.addProperty("orderstate", to);
		if (to == 3) {
			o.addProperty("receive", now());
		}
		return ManagePro.ok(new JsonArray());
	}

	/** N0046 the usable vouchers, N0045 the used or expired ones; N0071 the usable ones of a seller and type. */
	private JsonObject vouchers(JsonObject me, boolean usable, String sellerId, String type) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store.where(APP, "vouchers", "phone", me.get("phone").getAsString())) {
			JsonObject v = e.getAsJsonObject();
			if ((v.get("state").getAsInt() == 0) != usable
					|| sellerId != null && !v.get("sellerId").getAsString().equals(sellerId)
					|| type != null && !v.get("type").getAsString().equals(type)) {
				continue;
			}
			JsonObject row = new JsonObject();
			for (String key : new String[] {"id", "name", "price", "quota", "notic"}) {
				row.add(key, v.get(key));
			}
			rows.add(row);
		}
		return ManagePro.ok(rows);
	}
}
