/*
 * ManagePro's property fees and payment codes on the stand-in backend.
 * Tables: "fees" (a house's fee items by bid; each line's cost_leave is what is still owed), "balances" (phone,
 * balance: the user's account), "orders" (ManageProShop.newOrder's rows; a fee order also has bid, its lines
 * {code, name, price, num} the amounts paid on the fee items; a price difference has parent and mark).
 * The pay codes serve every order. Fee orders of a user whose account holds money are paid from it (payment 1, O0005).
 * Alipay, WeChat Pay and the CMB page get their order string or prepay parameters, but nothing here ever reports
 * such a payment: unpaid.
 * The CMB web pay page (/CMB/Pay.aspx, cmbPage below) is a billing stand-in: it shows the order's code and amount and
 * pays nothing.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class ManageProPay implements ManagePro.Codes, ManagePro.Pages {
	private static final String APP = "managepro";
	private static final String WX_APPID = "wx5d1e3a7c9b2f4e60", WX_MCH = "1900012345", WX_KEY = "stand-in merchant key";
	private final ManagePro app;
	private final Store store;

	ManageProPay(ManagePro app, Store store) {
		this.app = app;
		this.store = store;
	}

	public JsonObject answer(String rcode, Map<String, String> p) {
		if ("F0005".equals(rcode)) return fees(app.me(p));
		if ("F0002".equals(rcode)) return feeOrder(app.me(p), p.get("detail"));
		if ("F0003".equals(rcode)) return feeHistory(app.me(p));
		if ("N0043".equals(rcode)) return order(app.me(p), p.get("code"));
		if ("N0058".equals(rcode)) return orderState(app.me(p), p.get("code"));
		if ("O0005".equals(rcode)) return payFromBalance(app.me(p), p.get("code"));
		if ("O0004".equals(rcode)) return alipay(app.me(p), p.get("ordercode"));
		if ("O0006".equals(rcode)) return wxpay(app.me(p), p.get("ordercode"));
		if ("N0047".equals(rcode)) return useVoucher(app.me(p), p.get("code"), p.get("voucherId"));
		// BuChaActivity sends its (blanked) rcode "" and takes a msg equal to its blanked literal "" as success
		if ("".equals(rcode)) return priceDifference(app.me(p), p.get("ordercode"), p.get("money"), p.get("mark"));
		return null;
	}

	private static double round(double money) {
		return Math.round(money * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The bid of the user's default house (else the first), as the app takes it for m_info. */
	private String house(JsonObject me) {
		JsonArray mine = store.where(APP, "houses", "regtel", me.get("phone").getAsString());
		JsonArray preferred = Store.where(mine, "isdefault", "1");
		JsonArray from = preferred.size() > 0 ? preferred : mine;
		return from.size() > 0 ? from.get(0).getAsJsonObject().get("bid").getAsString() : "";
	}

	private JsonObject fee(String bid, String code) {
		JsonArray found = Store.where(store.where(APP, "fees", "bid", bid), "code", code);
		return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
	}

	private static double owed(JsonObject fee) {
		double owed = 0;
		for (JsonElement line : fee.getAsJsonArray("list")) {
			owed += line.getAsJsonObject().get("cost_leave").getAsDouble();
		}
		return round(owed);
	}

	private double balance(JsonObject me) {
		JsonObject account = store.find(APP, "balances", "phone", me.get("phone").getAsString());
		return account == null ? 0 : account.get("balance").getAsDouble();
	}

	private JsonObject myOrder(JsonObject me, String code) {
		return ManageProShop.mine(store, me, code);
	}

	/** The voucher type that fits the order (vouchers are of type 1 supermarket or 2 property fees), else 0. */
	private static int vkey(JsonObject order) {
		String type = order.get("ordertype").getAsString();
		return "1".equals(type) || "2".equals(type) ? Integer.parseInt(type) : 0;
	}

	private JsonObject voucher(JsonObject me, String id) {
		JsonObject voucher = store.find(APP, "vouchers", "id", id);
		return voucher != null && voucher.get("phone").equals(me.get("phone")) ? voucher : null;
	}

	private static JsonObject withCode(JsonObject reply, JsonObject order) {
		reply.add("ordercode", order.get("ordercode"));
		return reply;
	}

	/** F0005: the fee items still owed for the user's house, sumpay being what is owed. */
	private JsonObject fees(JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store.where(APP, "fees", "bid", house(me))) {
			JsonObject fee = e.getAsJsonObject();
			if (owed(fee) <= 0) {
				continue;
			}
			JsonObject row = new JsonObject();
			for (String key : new String[] {"code", "name", "islock", "begin", "end", "max_num", "min_num", "list"}) {
				row.add(key, fee.get(key));
			}
			row.addProperty("sumpay", owed(fee));
			rows.add(row);
		}
		return ManagePro.ok(rows);
	}

	/** F0002: an unpaid order for the given amounts [{code,payfee,name}] of the house's fee items. */
	private JsonObject feeOrder(JsonObject me, String detail) {
		JsonArray items;
		try {
			items = JsonParser.parseString(detail).getAsJsonArray();
		} catch (RuntimeException e) {
			return ManagePro.fail("缴费内容有误");
		}
		if (items.size() == 0) {
			return ManagePro.fail("无缴费内容");
		}
		String bid = house(me);
		JsonArray lines = new JsonArray();
		double total = 0;
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			JsonObject fee = fee(bid, item.get("code").getAsString());
			if (fee == null) {
				return ManagePro.fail("缴费项目不存在");
			}
			double pay = round(item.get("payfee").getAsDouble());
			double owed = owed(fee);
			if (pay <= 0 || pay > owed || pay < Math.min(fee.get("min_num").getAsDouble(), owed)) {
				return ManagePro.fail(fee.get("name").getAsString() + "的缴费金额须在" + Math.min(fee.get("min_num").getAsDouble(), owed) + "至" + owed + "元之间");
			}
			JsonObject line = new JsonObject();
			line.add("code", fee.get("code"));
			line.add("name", fee.get("name"));
			line.addProperty("price", pay);
			line.addProperty("num", 1);
			lines.add(line);
			total += pay;
		}
		JsonObject order = ManageProShop.newOrder(store, me, 2, "2", "物业缴费", total, lines);
		order.addProperty("bid", bid);
		return withCode(ManagePro.ok(new JsonArray()), order);
	}

	/** F0003: the user's paid fee orders, newest first; detail as JSON-array text [{name,subtotal}]. */
	private JsonObject feeHistory(JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : Store.where(store.where(APP, "orders", "phone", me.get("phone").getAsString()), "ordertype", "2")) {
			JsonObject order = e.getAsJsonObject();
			if (order.get("orderstate").getAsInt() == 0) {
				continue;
			}
			JsonArray detail = new JsonArray();
			for (JsonElement line : order.getAsJsonArray("lines")) {
				JsonObject item = new JsonObject();
				item.add("name", line.getAsJsonObject().get("name"));
				item.add("subtotal", line.getAsJsonObject().get("price"));
				detail.add(item);
			}
			JsonObject voucher = voucher(me, order.get("voucherId").getAsString());
			JsonObject row = new JsonObject();
			row.add("code", order.get("ordercode"));
			row.add("payfee", order.get("needpay"));
			row.add("voucherId", order.get("voucherId"));
			row.addProperty("vouchername", voucher == null ? "" : voucher.get("name").getAsString());
			row.add("paytime", order.get("paytime"));
			row.addProperty("detail", detail.toString());
			rows.add(row);
		}
		JsonArray newestFirst = new JsonArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			newestFirst.add(rows.get(i));
		}
		return ManagePro.ok(newestFirst);
	}

	/** N0043: the order to pay, with the ways it may be paid. */
	private JsonObject order(JsonObject me, String code) {
		JsonObject order = myOrder(me, code);
		if (order == null) {
			return ManagePro.fail("订单不存在");
		}
		JsonObject reply = withCode(ManagePro.ok(new JsonArray()), order);
		for (String key : new String[] {"total", "title", "orderstate", "needpay"}) {
			reply.add(key, order.get(key));
		}
		reply.addProperty("moneyName", "元");
		reply.addProperty("payment", order.get("ordertype").getAsInt() == 2 && balance(me) > 0 ? 1 : 0);
		reply.addProperty("vkey", vkey(order));
		reply.addProperty("wxPaySelect", 0);
		reply.addProperty("aliPaySelect", 0);
		reply.addProperty("cmbPaySelect", 0);
		return reply;
	}

	/** N0058: whether the order is paid. */
	private JsonObject orderState(JsonObject me, String code) {
		JsonObject order = myOrder(me, code);
		if (order == null) {
			return ManagePro.fail("订单不存在");
		}
		JsonObject reply = ManagePro.ok(new JsonArray());
		reply.add("orderstate", order.get("orderstate"));
		return reply;
	}

	private JsonObject unpaid(JsonObject me, String code) {
		JsonObject order = myOrder(me, code);
		return order != null && order.get("orderstate").getAsInt() == 0 ? order : null;
	}

	/** O0005: pays the order from the user's account; a fee order settles its items' lines, oldest first. */
	private JsonObject payFromBalance(JsonObject me, String code) {
		JsonObject order = unpaid(me, code);
		if (order == null) {
			return ManagePro.fail("订单不存在或已支付");
		}
		double needpay = order.get("needpay").getAsDouble();
		if (balance(me) < needpay) {
			return ManagePro.fail("账户余额不足(余额" + balance(me) + "元)");
		}
		if (order.has("bid")) {
			for (JsonElement e : order.getAsJsonArray("lines")) {
				JsonObject line = e.getAsJsonObject();
				if (line.get("price").getAsDouble() > owed(fee(order.get("bid").getAsString(), line.get("code").getAsString()))) {
					return ManagePro.fail(line.get("name").getAsString() + "的应交金额已变更,请重新缴费");
				}
			}
		}
		JsonObject voucher = voucher(me, order.get("voucherId").getAsString());
		if (voucher != null && voucher.get("state").getAsInt() != 0) {
			return ManagePro.fail("代金券" + voucher.get("name").getAsString() + "已不可用,请重新选择");
		}
		store.find(APP, "balances", "phone", me.get("phone").getAsString()).addProperty("balance", round(balance(me) - needpay));
		if (voucher != null) {
			voucher.addProperty("state", 1);
		}
		if (order.has("bid")) {
			for (JsonElement e : order.getAsJsonArray("lines")) {
				JsonObject line = e.getAsJsonObject();
				double pay = line.get("price").getAsDouble();
				for (JsonElement l : fee(order.get("bid").getAsString(), line.get("code").getAsString()).getAsJsonArray("list")) {
					double leave = l.getAsJsonObject().get("cost_leave").getAsDouble();
					l.getAsJsonObject().addProperty("cost_leave", round(leave - Math.min(leave, pay)));
					pay = round(pay - Math.min(leave, pay));
				}
			}
		}
		order.addProperty("orderstate", 1);
		order.addProperty("paytime", now());
		return ManagePro.ok(new JsonArray());
	}

	/** O0004: the Alipay order string for the order. */
	private JsonObject alipay(JsonObject me, String code) {
		JsonObject order = unpaid(me, code);
		if (order == null) {
			return ManagePro.fail("订单不存在或已支付");
		}
		JsonObject biz = new JsonObject();
		biz.add("out_trade_no", order.get("ordercode"));
		biz.add("total_amount", order.get("needpay"));
		biz.add("subject", order.get("title"));
		JsonObject reply = ManagePro.ok(new JsonArray());
		try {
			reply.addProperty("payInfo", "method=alipay.trade.app.pay&charset=utf-8&timestamp=" + URLEncoder.encode(now(), "UTF-8")
					+ "&biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return reply;
	}

	/** O0006: a WeChat prepay for the order (its prepay id kept on the order), signed as WeChat asks. */
	private JsonObject wxpay(JsonObject me, String code) {
		JsonObject order = unpaid(me, code);
		if (order == null) {
			return ManagePro.fail("订单不存在或已支付");
		}
		order.addProperty("prepayid", "wx" + System.currentTimeMillis() + order.get("ordercode").getAsString());
		JsonObject req = new JsonObject();
		req.addProperty("appid", WX_APPID);
		req.addProperty("noncestr", Long.toHexString(System.nanoTime()));
		req.addProperty("package", "Sign=WXPay");
		req.addProperty("partnerid", WX_MCH);
		req.add("prepayid", order.get("prepayid"));
		req.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, JsonElement> field : req.entrySet()) {
			signed.append(field.getKey()).append('=').append(field.getValue().getAsString()).append('&');
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "key=" + WX_KEY).getBytes("UTF-8"));
			req.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JsonArray data = new JsonArray();
		data.add(req);
		return ManagePro.ok(data);
	}

	/** N0047: the order to pay with one of the user's usable vouchers of its type taken off its total (voucherId 0: none). */
	private JsonObject useVoucher(JsonObject me, String code, String voucherId) {
		JsonObject order = unpaid(me, code);
		if (order == null) {
			return ManagePro.fail("订单不存在或已支付");
		}
		double total = order.get("total").getAsDouble();
		JsonObject voucher = "0".equals(voucherId) ? null : voucher(me, voucherId);
		if (!"0".equals(voucherId) && (voucher == null || voucher.get("state").getAsInt() != 0 || voucher.get("type").getAsInt() != vkey(order))) {
			return ManagePro.fail("该代金券不能用于此订单");
		}
		if (voucher != null && total < voucher.get("quota").getAsDouble()) {
			return ManagePro.fail("订单金额未满" + voucher.get("quota").getAsDouble() + "元,不能使用该代金券");
		}
		order.addProperty("voucherId", voucher == null ? 0 : voucher.get("id").getAsInt());
		order.addProperty("needpay", round(Math.max(0, total - (voucher == null ? 0 : voucher.get("price").getAsDouble()))));
		return order(me, code);
	}

	/** "" (BuChaActivity): a price-difference order of the given money for one of the user's paid service orders. */
	private JsonObject priceDifference(JsonObject me, String code, String money, String mark) {
		JsonObject service = myOrder(me, code);
		if (service == null || !code.startsWith("3") || service.get("orderstate").getAsInt() <= 0) {
			return ManagePro.fail("只有已支付的服务订单可以补差价");
		}
		double amount;
		try {
			amount = round(Double.parseDouble(money));
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return ManagePro.fail("请输入大于0的补差价金额");
		}
		JsonObject order = ManageProShop.newOrder(store, me, 4, "4", "补差价(" + code + ")", amount, new JsonArray());
		order.add("parent", service.get("ordercode"));
		order.addProperty("mark", mark == null ? "" : mark);
		JsonObject reply = withCode(ManagePro.ok(new JsonArray()), order);
		reply.addProperty("msg", "");
		return reply;
	}

	public String page(String path, Map<String, String> p) {
		if (path.equals("/CMB/Pay.aspx")) return cmbPage(app.me(p), p.get("ocode"));
		if (path.equals("/mobile/order/refund.aspx")) return refundPage(app.me(p), p.get("ocode"), p.get("reason"));
		return null;
	}

	/** Billing stand-in for CMB's web pay page: shows the unpaid order's code and amount; pays nothing, the order stays unpaid. */
	private String cmbPage(JsonObject me, String code) {
		JsonObject order = unpaid(me, code);
		String body = order == null ? "<p>订单不存在或已支付</p>"
				: "<p>订单号:" + order.get("ordercode").getAsString() + "</p>\n<p>订单名称:" + order.get("title").getAsString()
						+ "</p>\n<p>支付金额:" + order.get("needpay").getAsDouble() + "元</p>\n<p>此页为招商银行支付的替身,不进行支付。</p>";
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>招商银行一网通支付</title></head>\n<body>\n" + body
				+ "\n</body></html>\n";
	}

	/**
	 * A paid order's refund page (its lines' 申请退款 button): the user gives a reason; the request is kept on the order and
	 * its lines then show "退款审核中" in place of the button (a text-only entry, type -1).
	 */
	private String refundPage(JsonObject me, String code, String reason) {
		JsonObject order = myOrder(me, code);
		String body;
		if (order == null || order.get("orderstate").getAsInt() <= 0) {
			body = "<p>订单不存在或未支付</p>";
		} else if (order.has("refund")) {
			body = "<p>退款申请已提交,等待审核</p>\n<p>退款原因:" + order.get("refund").getAsString() + "</p>";
		} else if (reason != null && !reason.trim().isEmpty()) {
			order.addProperty("refund", reason.trim());
			JsonArray wait = new JsonArray();
			JsonObject btn = new JsonObject();
			btn.addProperty("type", -1);
			btn.addProperty("text", "退款审核中");
			btn.addProperty("action", "");
			wait.add(btn);
			for (JsonElement line : order.getAsJsonArray("lines")) {
				line.getAsJsonObject().add("btns", wait);
			}
			body = "<p>退款申请已提交,等待审核</p>\n<p>退款原因:" + reason.trim() + "</p>";
		} else {
			body = (reason == null ? "" : "<p>请填写退款原因</p>\n") + "<p>订单号:" + code + "</p>\n<p>退款金额:"
					+ order.get("needpay").getAsDouble() + "元</p>\n<form method=\"post\" action=\"refund.aspx?ocode=" + code
					+ "\"><textarea name=\"reason\"></textarea><button type=\"submit\">提交申请</button></form>";
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>申请退款</title></head>\n<body>\n" + body
				+ "\n</body></html>\n";
	}
}
