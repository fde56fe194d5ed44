/*
 * ManagePro's door devices on the stand-in backend: the Bluetooth locks a user holds a key for (table "bluetooths",
 * one row per key: id, phone, areaId, name, sn, mac, key, ..., enddate of the key) and the temporary passwords made
 * for visitors (table "temppwds": id, phone, deviceId, sn, pwd, enddate). A temporary password holds for a day,
 * never past the end of the key it is made from.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Random;

class ManageProDoor implements ManagePro.Codes {
	private static final String APP = "managepro";
	private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final ManagePro managePro;
	private final Store store;
	private final Random random = new Random();

	ManageProDoor(ManagePro managePro, Store store) {
		this.managePro = managePro;
		this.store = store;
	}

	@Override
	public JsonObject answer(String rcode, Map<String, String> p) {
		if ("N0074".equals(rcode)) return devices(managePro.me(p));
		if ("N0075".equals(rcode)) return tempPassword(managePro.me(p), p.get("id"));
		return null;
	}

	/** N0074: the devices the user holds a key for [{id, name}]. */
	private JsonObject devices(JsonObject me) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : store.where(APP, "bluetooths", "phone", me.get("phone").getAsString())) {
			JsonObject row = new JsonObject();
			row.add("id", e.getAsJsonObject().get("id"));
			row.add("name", e.getAsJsonObject().get("name"));
			rows.add(row);
		}
		return ManagePro.ok(rows);
	}

	/** N0075: a new 6-digit temporary password for one of the user's devices, with the end of its valid period. */
	private JsonObject tempPassword(JsonObject me, String id) {
		JsonArray mine = Store.where(store.where(APP, "bluetooths", "phone", me.get("phone").getAsString()), "id", id == null ? "" : id);
		if (mine.size() == 0) {
			return ManagePro.fail("设备不存在");
		}
		JsonObject device = mine.get(0).getAsJsonObject();
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime keyEnd = LocalDate.parse(device.get("enddate").getAsString()).plusDays(1).atStartOfDay();
		if (!keyEnd.isAfter(now)) {
			return ManagePro.fail("该设备钥匙已过期,无法生成临时密码");
		}
		LocalDateTime end = now.plusDays(1).isBefore(keyEnd) ? now.plusDays(1) : keyEnd;
		JsonObject row = new JsonObject();
		row.addProperty("id", store.nextId(APP, "temppwds", "id"));
		row.add("phone", me.get("phone"));
		row.add("deviceId", device.get("id"));
		row.add("sn", device.get("sn"));
		row.addProperty("pwd", String.format("%06d", random.nextInt(1000000)));
		row.addProperty("enddate", end.format(MINUTES));
		store.table(APP, "temppwds").add(row);
		JsonObject reply = ManagePro.ok(new JsonArray());
		reply.add("pwd", row.get("pwd"));
		reply.add("enddate", row.get("enddate"));
		return reply;
	}
}
