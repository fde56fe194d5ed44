/*
 * PowerHelp's order codes on the stand-in backend: the user's second-hand goods orders (307; confirm receipt 309,
 * cancel 306), repair, room and project orders (802, 803, 801; confirm completion 805) and a WeChat prepay for an
 * unpaid order (105). orderstate: 0 unpaid, 1 paid, 2 delivered / done by the staff, 3 received / confirmed,
 * 4 cancelled (in no tab). Nothing here reports a payment: an order is paid only in the seed.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PowerHelpOrders implements PowerHelp.Codes {
	private static final String APP = "powerhelp";
	private static final String WX_APPID = "wx3f8a6c1d9e2b7054", WX_MCH = "1900067890", WX_KEY = "stand-in merchant key";
	private final PowerHelp app;
	private final Store store;

	PowerHelpOrders(PowerHelp app) {
		this.app = app;
		this.store = app.store;
	}

	/** The table of service orders for a list code, or for 805's "type" (2 repair, 3 room, 1 project). */
	private static String serviceTable(String rcode) {
		if ("802".equals(rcode) || "2".equals(rcode)) return "repairorders";
		if ("803".equals(rcode) || "3".equals(rcode)) return "roomorders";
		if ("801".equals(rcode) || "1".equals(rcode)) return "projectorders";
		return null;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		boolean service = "802".equals(rcode) || "803".equals(rcode) || "801".equals(rcode);
		if (!service && !"307".equals(rcode) && !"309".equals(rcode) && !"306".equals(rcode) && !"805".equals(rcode)
				&& !"105".equals(rcode)) {
			return null;
		}
		JsonObject me = app.me();
		if (me == null) {
			return PowerHelp.fail("请先登录");
		}
		String phone = me.get("phone").getAsString();
		if ("307".equals(rcode)) return orders(phone, "goodsorders", p);
		if (service) return orders(phone, serviceTable(rcode), p);
		if ("309".equals(rcode)) return change(myOrder(phone, "goodsorders", p.get("")), 2, 3, "receivetime", "订单未发货，不能确认收货");
		if ("306".equals(rcode)) return change(myOrder(phone, "goodsorders", p.get("")), 0, 4, null, "订单已付款，不能取消");
		if ("805".equals(rcode)) {
			String table = serviceTable(p.get("type"));
			JsonObject order = table == null ? null : myOrder(phone, table, p.get(""));
			return change(order, 2, 3, null, "服务尚未完成，不能确认");
		}
		return wxPrepay(phone, p.get("ordercode"));
	}

	private JsonObject myOrder(String phone, String table, String id) {
		JsonObject order = id == null ? null : store.find(APP, table, "", id);
		return order != null && order.get("phone").getAsString().equals(phone) ? order : null;
	}

	/** One of the user's orders by its id (""), else the user's orders in a state ("state"), newest first. */
	private JsonObject orders(String phone, String table, Map<String, String> p) {
		if (p.containsKey("")) {
			JsonObject order = myOrder(phone, table, p.get(""));
			if (order == null) {
				return PowerHelp.fail("订单不存在");
			}
			JsonArray rows = new JsonArray();
			rows.add(order);
			return PowerHelp.ok(rows);
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : store.where(APP, table, "phone", phone)) {
			if (e.getAsJsonObject().get("orderstate").getAsString().equals(p.get("state"))) {
				found.add(e.getAsJsonObject());
			}
		}
		found.sort((a, b) -> b.get("ordertime").getAsString().compareTo(a.get("ordertime").getAsString()));
		JsonArray rows = new JsonArray();
		for (JsonObject order : found) {
			rows.add(order);
		}
		return PowerHelp.ok(rows);
	}

	/** Moves an order from one state to the next, noting the time under a key if given; refused from another state. */
	private JsonObject change(JsonObject order, int from, int to, String timeKey, String refusal) {
		if (order == null) {
			return PowerHelp.fail("订单不存在");
		}
		if (order.get("orderstate").getAsInt() != from) {
			return PowerHelp.fail(refusal);
		}
		order.addProperty("orderstate", to);
		if (timeKey != null) {
			order.addProperty(timeKey, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		return PowerHelp.ok(new JsonArray());
	}

	/** A WeChat prepay for one of the user's unpaid orders (its prepay id kept on the order), signed as WeChat asks. */
	private JsonObject wxPrepay(String phone, String code) {
		JsonObject order = null;
		for (String table : new String[] {"goodsorders", "repairorders", "roomorders", "projectorders"}) {
			JsonObject found = code == null ? null : store.find(APP, table, "code", code);
			if (found != null && found.get("phone").getAsString().equals(phone)) {
				order = found;
			}
		}
		if (order == null) {
			return PowerHelp.fail("订单不存在");
		}
		if (order.get("orderstate").getAsInt() != 0) {
			return PowerHelp.fail("订单已支付或已取消");
		}
		order.addProperty("prepayid", "wx" + System.currentTimeMillis() + code);
		Map<String, String> req = new TreeMap<String, String>();
		req.put("appid", WX_APPID);
		req.put("noncestr", Long.toHexString(System.nanoTime()));
		req.put("package", "Sign=WXPay");
		req.put("partnerid", WX_MCH);
		req.put("prepayid", order.get("prepayid").getAsString());
		req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder signed = new StringBuilder();
		JsonObject row = new JsonObject();
		for (Map.Entry<String, String> field : req.entrySet()) {
			signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
			row.addProperty(field.getKey(), field.getValue());
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "key=" + WX_KEY).getBytes("UTF-8"));
			row.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JsonArray rows = new JsonArray();
		rows.add(row);
		return PowerHelp.ok(rows);
	}
}
