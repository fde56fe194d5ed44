/*
 * PowerHelp's goods codes on the stand-in backend: new goods (302, 303), second-hand goods (304, 308; both as a list
 * or one by id), the user's receiving addresses (211, 209, 210) and confirming an order for second-hand goods (305).
 * Goods rows keep their pictures as file names, replied as addresses of this backend; an order is stored in
 * "goodsorders" with the keys the order screens read.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class PowerHelpGoods implements PowerHelp.Codes {
	private static final String APP = "powerhelp";
	private final PowerHelp app;
	private final Store store;

	PowerHelpGoods(PowerHelp app) {
		this.app = app;
		this.store = app.store;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if ("302".equals(rcode)) return PowerHelp.ok(store.table(APP, "classes"));
		if ("303".equals(rcode)) return goods("goods", p);
		if ("304".equals(rcode)) return PowerHelp.ok(store.table(APP, "oldclasses"));
		if ("308".equals(rcode)) return goods("oldgoods", p);
		if (!"211".equals(rcode) && !"209".equals(rcode) && !"210".equals(rcode) && !"305".equals(rcode)) {
			return null;
		}
		JsonObject me = app.me();
		if (me == null) {
			return PowerHelp.fail("请先登录");
		}
		String phone = me.get("phone").getAsString();
		if ("211".equals(rcode)) return PowerHelp.ok(store.where(APP, "addresses", "phone", phone));
		if ("209".equals(rcode)) return saveAddress(phone, p);
		if ("210".equals(rcode)) return deleteAddress(phone, p.get("addressId"));
		return placeOrder(phone, p.get("addressId"), p.get("goodsId"));
	}

	/**
	 * One goods row by its id (""), else the goods of a category ("sortid", 0 for all), of a certification state
	 * ("auth": 1 certified, 2 not) and holding a keyword; goods put on top ("topnum") first, then the newest.
	 */
	private JsonObject goods(String table, Map<String, String> p) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		String sort = p.containsKey("sortid") ? p.get("sortid") : "0";
		String auth = p.containsKey("auth") ? p.get("auth") : "0";
		String keyword = p.containsKey("keyword") ? p.get("keyword").trim() : "";
		for (JsonElement e : store.table(APP, table)) {
			JsonObject row = e.getAsJsonObject();
			if (p.containsKey("")) {
				if (row.get("").getAsString().equals(p.get(""))) {
					found.add(row);
				}
				continue;
			}
			boolean certified = row.has("certified") && row.get("certified").getAsInt() == 1;
			if (!"0".equals(sort) && !row.get("sortid").getAsString().equals(sort)
					|| "1".equals(auth) && !certified || "2".equals(auth) && certified
					|| !keyword.isEmpty() && !(row.get("name").getAsString() + " " + row.get("sortname").getAsString() + " "
							+ row.get("brand").getAsString() + " " + row.get("spec").getAsString()).contains(keyword)) {
				continue;
			}
			found.add(row);
		}
		found.sort((a, b) -> a.get("topnum").getAsInt() != b.get("topnum").getAsInt()
				? b.get("topnum").getAsInt() - a.get("topnum").getAsInt() : b.get("").getAsInt() - a.get("").getAsInt());
		JsonArray rows = new JsonArray();
		for (JsonObject row : found) {
			JsonObject reply = row.deepCopy();
			StringBuilder pics = new StringBuilder();
			for (String pic : row.get("pics").getAsString().split(",")) {
				if (!pic.isEmpty()) {
					pics.append(pics.length() > 0 ? "," : "").append(app.server.address).append("/files/").append(pic);
				}
			}
			reply.addProperty("pics", pics.toString());
			rows.add(reply);
		}
		return PowerHelp.ok(rows);
	}

	private JsonObject myAddress(String phone, String id) {
		JsonObject address = id == null ? null : store.find(APP, "addresses", "", id);
		return address != null && address.get("phone").getAsString().equals(phone) ? address : null;
	}

	/** Adds (empty "addressId") or changes one of the user's addresses; a default one makes the others not default. */
	private JsonObject saveAddress(String phone, Map<String, String> p) {
		JsonObject address;
		if (p.get("addressId") == null || p.get("addressId").isEmpty()) {
			address = new JsonObject();
			address.addProperty("", store.nextId(APP, "addresses", ""));
			address.addProperty("phone", phone);
			store.table(APP, "addresses").add(address);
		} else {
			address = myAddress(phone, p.get("addressId"));
			if (address == null) {
				return PowerHelp.fail("收货地址不存在");
			}
		}
		for (String key : new String[] {"name", "province", "city", "districts", "address", "zipcode"}) {
			address.addProperty(key, p.get(key));
		}
		address.addProperty("tel", p.get(""));
		int isDefault = "1".equals(p.get("isdefault")) ? 1 : 0;
		if (isDefault == 1) {
			for (JsonElement mine : store.where(APP, "addresses", "phone", phone)) {
				mine.getAsJsonObject().addProperty("isdefault", 0);
			}
		}
		address.addProperty("isdefault", isDefault);
		return PowerHelp.ok(new JsonArray());
	}

	private JsonObject deleteAddress(String phone, String id) {
		JsonObject address = myAddress(phone, id);
		if (address == null) {
			return PowerHelp.fail("收货地址不存在");
		}
		store.table(APP, "addresses").remove(address);
		return PowerHelp.ok(new JsonArray());
	}

	/** A new unpaid order (orderstate 0) for one second-hand goods, sent to one of the user's addresses. */
	private JsonObject placeOrder(String phone, String addressId, String goodsId) {
		JsonObject address = myAddress(phone, addressId);
		if (address == null) {
			return PowerHelp.fail("收货地址不存在");
		}
		JsonObject goods = goodsId == null ? null : store.find(APP, "oldgoods", "", goodsId);
		if (goods == null) {
			return PowerHelp.fail("商品不存在或已删除");
		}
		int id = store.nextId(APP, "goodsorders", "");
		Date now = new Date();
		JsonObject order = new JsonObject();
		order.addProperty("", id);
		order.addProperty("phone", phone);
		order.add("goodsId", goods.get(""));
		order.addProperty("code", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", id));
		order.add("warename", goods.get("name"));
		order.addProperty("cost", Double.parseDouble(goods.get("price").getAsString()));
		order.addProperty("ordertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		order.addProperty("orderstate", 0);
		order.addProperty("paytype", 0);
		for (String key : new String[] {"paycode", "trancode", "sendtime", "receivetime"}) {
			order.addProperty(key, "");
		}
		order.add("receivename", address.get("name"));
		order.add("receivetel", address.get("tel"));
		order.addProperty("receiveaddress", address.get("province").getAsString() + address.get("city").getAsString()
				+ address.get("districts").getAsString() + address.get("address").getAsString());
		store.table(APP, "goodsorders").add(order);
		JsonArray rows = new JsonArray();
		rows.add(order);
		return PowerHelp.ok(rows);
	}
}
