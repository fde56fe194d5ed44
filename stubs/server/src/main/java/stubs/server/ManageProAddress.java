/*
 * ManagePro's receiving addresses on the stand-in backend (table "recvaddress", one row per address of a user:
 * id, areaId, louId, bid (room id), aname, louname, part, door, recvname, recvtel, isdefault). The first address
 * of a user is the default; the default can't be deleted.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class ManageProAddress implements ManagePro.Codes {
	private static final String APP = "managepro";
	private final ManagePro managePro;
	private final Store store;

	ManageProAddress(ManagePro managePro, Store store) {
		this.managePro = managePro;
		this.store = store;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if ("N0061".equals(rcode)) return save(managePro.me(p), p);
		if ("N0062".equals(rcode)) return delete(managePro.me(p), p.get("selectId"));
		if ("N0063".equals(rcode)) return setDefault(managePro.me(p), p.get("selectId"));
		return null;
	}

	private JsonArray mine(JsonObject me) {
		return store.where(APP, "recvaddress", "phone", me.get("phone").getAsString());
	}

	private JsonObject mine(JsonObject me, String id) {
		JsonArray rows = Store.where(mine(me), "id", id == null ? "" : id);
		return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
	}

	/** N0061: a new address (editId 0) or a change of one, at a room; replies the user's addresses in the current area. */
	private JsonObject save(JsonObject me, Map<String, String> p) {
		JsonObject room = store.find(APP, "rooms", "id", p.get("id"));
		if (room == null) {
			return ManagePro.fail("房号不存在");
		}
		String name = p.get("recvname") == null ? "" : p.get("recvname").trim();
		String tel = p.get("recvtel") == null ? "" : p.get("recvtel").trim();
		if (name.isEmpty()) {
			return ManagePro.fail("请输入收货人姓名");
		}
		if (!tel.matches("1\\d{10}")) {
			return ManagePro.fail("收货人手机号格式不正确");
		}
		JsonObject row;
		if ("0".equals(p.get("editId"))) {
			row = new JsonObject();
			row.add("phone", me.get("phone"));
			row.addProperty("id", store.nextId(APP, "recvaddress", "id"));
			row.addProperty("isdefault", mine(me).size() == 0 ? 1 : 0);
			store.table(APP, "recvaddress").add(row);
		} else {
			row = mine(me, p.get("editId"));
			if (row == null) {
				return ManagePro.fail("收货地址不存在");
			}
		}
		JsonObject lou = store.find(APP, "lous", "id", room.get("louId").getAsString());
		JsonObject area = store.find(APP, "areas", "id", lou.get("areaId").getAsString());
		row.add("areaId", area.get("id"));
		row.add("louId", lou.get("id"));
		row.addProperty("bid", room.get("id").getAsString());
		row.add("aname", area.get("name"));
		row.add("louname", lou.get("name"));
		row.add("part", room.get("part"));
		row.add("door", room.get("door"));
		row.addProperty("recvname", name);
		row.addProperty("recvtel", tel);
		return ManagePro.ok(Store.where(mine(me), "areaId", me.get("currentAreaId").getAsString()));
	}

	/** N0062: removes one of the user's addresses, not the default. */
	private JsonObject delete(JsonObject me, String id) {
		JsonObject row = mine(me, id);
		if (row == null) {
			return ManagePro.fail("收货地址不存在");
		}
		if (row.get("isdefault").getAsInt() == 1) {
			return ManagePro.fail("默认收货地址不能删除");
		}
		store.table(APP, "recvaddress").remove(row);
		return ManagePro.ok(new JsonArray());
	}

	/** N0063: one of the user's addresses becomes the default. */
	private JsonObject setDefault(JsonObject me, String id) {
		JsonObject row = mine(me, id);
		if (row == null) {
			return ManagePro.fail("收货地址不存在");
		}
		for (JsonElement other : mine(me)) {
			other.getAsJsonObject().addProperty("isdefault", other == row ? 1 : 0);
		}
		return ManagePro.ok(new JsonArray());
	}
}
