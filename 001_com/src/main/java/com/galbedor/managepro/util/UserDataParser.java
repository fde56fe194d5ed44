/*
 * Turns JSON returned at login into model objects held in the static fields of AppValue.
 * parseLoginData is the entry point: it sets token and score, rebuilds the house list through
 * parseHouses, then rebuilds the area list and current area. It then fills receiving addresses
 * through parseRecvAddresses and devices through parseDevices. Existing lists and the device map
 * are cleared and refilled in place, so other holders of the same instance see the new contents.
 * The current area's authentication reads m_info, so parseHouses must run before it.
 */
package com.galbedor.managepro.util;

import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.data.DeviceBean;
import com.galbedor.managepro.data.House;
import com.galbedor.managepro.data.RecvAddress;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataParser {
	/**
	 * 将用户收货地址数据转换成对象保存到全局数据
	 * @param result
	 * @throws JSONException 
	 */
	public static void parseRecvAddresses(String result) throws JSONException{
		if (AppValue.list_recvAddress == null) {
			AppValue.list_recvAddress = new ArrayList<RecvAddress>();
		} else {
			AppValue.list_recvAddress.clear();
		}
		JSONArray jsonArray = new JSONArray(result);
		// Reset before the loop: with no isdefault of 1 it stays null, and with several the last
		// one wins.
		AppValue.default_RecvAddress = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jobj = jsonArray.getJSONObject(i);
			RecvAddress recvAddress = new RecvAddress();
			recvAddress.setId(jobj.getInt("id"));
			recvAddress.setAreaId(jobj.getInt("areaId"));
			recvAddress.setLouId(jobj.getInt("louId"));
			// The bid key is stored as the door id.
			recvAddress.setDoorId(jobj.getInt("bid"));
			recvAddress.setAreaName(jobj.getString("aname"));
			recvAddress.setLouName(jobj.getString("louname"));
			recvAddress.setPartName(jobj.getString("part"));
			recvAddress.setDoorName(jobj.getString("door"));
			recvAddress.setRecvName(jobj.getString("recvname"));
			recvAddress.setRecvtel(jobj.getString("recvtel"));
			recvAddress.setIsDefault(jobj.getInt("isdefault"));

			if (recvAddress.getIsDefault() == 1) {
				AppValue.default_RecvAddress = recvAddress;
			}

			AppValue.list_recvAddress.add(recvAddress);
		}
	}

	/**
	 * 执行登录后登陆关联的社区、权限等信息更新
	 * @param jsonMain
	 * @throws JSONException 
	 */
	public static void parseLoginData(JSONObject jsonMain) throws JSONException{
		if (jsonMain.has("token")) {
			AppValue.loginToken = jsonMain.getString("token");
		} else {
			AppValue.loginToken = "";
		}
		// totalScore is required; if it is missing, JSONException is thrown after the token has
		// already been changed.
		AppValue.score = jsonMain.getInt("totalScore");
		//返回房屋信息；
		String house = jsonMain.getString("data");
		UserDataParser.parseHouses(house);
		
		JSONArray jsonArray = jsonMain.getJSONArray("areas");
		if (AppValue.list_areas == null) {
			AppValue.list_areas = new ArrayList<Buildings>();
		} else {
			AppValue.list_areas.clear();
		}
		// currentArea is replaced on each login, and its id is 0 when currentAreaId is absent. Its
		// name comes from the area with the same id: currentAreaId 7 with areas
		// [{id:3},{id:7,name:X}] gives X. If no area matches, the name becomes 未知.
		AppValue.currentArea = new Buildings();
		if (jsonMain.has("currentAreaId")) {
			AppValue.currentArea.setId(jsonMain.getInt("currentAreaId"));
		} else {
			AppValue.currentArea.setId(0);
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jobj = jsonArray.getJSONObject(i);
			Buildings buildings = new Buildings();
			buildings.setId(jobj.getInt("id"));
			buildings.setName(jobj.getString("name"));
			AppValue.list_areas.add(buildings);
			if (buildings.getId() == AppValue.currentArea.getId()) {
				AppValue.currentArea.setName(buildings.getName());
			}
		}
		if (AppValue.currentArea.getName() == null
				|| AppValue.currentArea.getName().length() == 0) {
			AppValue.currentArea.setName("未知");
		}
		/*
		 * 当前社区与权限里的社区相符合时，标记为已认证；
		 */
		if (AppValue.m_info != null && AppValue.m_info.getAuthtype() != 0) {
			// Marked authenticated only when the house in m_info has a nonzero authtype and its
			// aname equals the current area's name; otherwise setAuth is not called.
			if (AppValue.m_info.getAname().equals(
					AppValue.currentArea.getName())) {
				AppValue.currentArea.setAuth(true);
			}
		}

		if (jsonMain.has("recvaddress")) {
			parseRecvAddresses(jsonMain.getString("recvaddress"));
		} else {
			// Without recvaddress the address list is emptied, but default_RecvAddress keeps its
			// earlier value.
			if (AppValue.list_recvAddress == null) {
				AppValue.list_recvAddress = new ArrayList<RecvAddress>();
			} else {
				AppValue.list_recvAddress.clear();
			}
		}

		if (jsonMain.has("userkey")) {
			AppValue.userKey = jsonMain.getString("userkey");
		} else {
			AppValue.userKey = "";
		}
		parseDevices(jsonMain);
	}

	/**
	 * 将房屋列表数据转换成对象保存到全局数据中
	 * @param response
	 * @throws JSONException 
	 */
	public static void parseHouses(String response) throws JSONException{
		if (AppValue.list_house == null) {
			AppValue.list_house = new ArrayList<House>();
		} else {
			AppValue.list_house.clear();
		}
		// m_info is cleared first, then set to the last house whose isdefault is not "0".
		AppValue.m_info = null;	
		JSONArray jsonArray = new JSONArray(response);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jobj = jsonArray.getJSONObject(i);
			House house = new House();
			// uid and bid arrive as strings. A non-numeric value throws NumberFormatException
			// rather than JSONException.
			house.setUid(Integer.parseInt(jobj.getString("uid")));
			house.setBid(Integer.parseInt(jobj.getString("bid")));
			house.setName(jobj.getString("name"));
			house.setSex(jobj.getString("sex"));
			house.setAname(jobj.getString("aname"));
			String lou = jobj.getString("lou");
			// The text null, which getString gives for a JSON null, is stored as an empty string;
			// the same holds for part, floor and door.
			house.setLou(lou.equals("null") ? "" : jobj.getString("lou"));
			String part = jobj.getString("part");
			house.setPart(part.equals("null") ? "" : jobj.getString("part"));
			String floor = jobj.getString("floor");
			house.setFloor(floor.equals("null") ? "" : jobj.getString("floor"));
			String door = jobj.getString("door");
			house.setDoor(door.equals("null") ? "" : jobj.getString("door"));
			// Any value other than "0", such as "1" or "2", counts as true.
			house.setIsfz(!jobj.getString("isfz").equals("0"));
			house.setIsdefault(!jobj.getString("isdefault").equals("0"));
			house.setTel(jobj.getString("regtel"));
			// authtype is optional; when it is absent the House keeps its own default.
			if (jobj.has("authtype")) {
				house.setAuthtype(jobj.getInt("authtype"));
			}
			AppValue.list_house.add(house);
			if (house.isIsdefault()) {
				AppValue.m_info = house;
			}
		}
		/*
		 * 如果房屋列表中没有设置默认值，则默认使用第一条房屋信息；
		 */
		if (AppValue.m_info == null && AppValue.list_house.size() > 0) {
			AppValue.m_info = AppValue.list_house.get(0);
		}
	}
	/**
	 * 将返回的蓝牙数据转存
	 * @param jsonMain
	 * @throws JSONException
	 */
	public static void parseDevices(JSONObject jsonMain) throws JSONException{
		// The map is cleared even when bluetooths is absent, so a login without devices leaves
		// none stored.
		if(AppValue.mapDevices ==null){
			AppValue.mapDevices = new HashMap<String, DeviceBean>();
		}else{
			AppValue.mapDevices.clear();
		}
		if(jsonMain.has("bluetooths")){
			JSONArray jsonArray = jsonMain.getJSONArray("bluetooths");
			CommonUtils.debugLog("获取到的设备信息:"+jsonArray.toString());
			for ( int i = 0; i < jsonArray.length(); i++) {
				DeviceBean deviceBean = new DeviceBean();
				JSONObject jobj = jsonArray.getJSONObject(i);
				deviceBean.setName(jobj.getString("name"));
				deviceBean.setDevSn(jobj.getString("sn"));
				deviceBean.setDevMac(jobj.getString("mac"));
				deviceBean.seteKey(jobj.getString("key"));
				deviceBean.setDevType(jobj.getInt("devtype"));
				deviceBean.setPrivilege(jobj.getInt("privilege"));
				deviceBean.setOpenType(jobj.getInt("opentype"));
				deviceBean.setVerified(jobj.getInt("verified"));
				deviceBean.setStartDate(jobj.getString("startdate"));
				deviceBean.setEndDate(jobj.getString("enddate"));
				deviceBean.setUseCount(jobj.getInt("usecount"));
				
				// Keyed by serial number: when two entries share a serial, the first one is kept.
				if(!AppValue.mapDevices.containsKey(deviceBean.getDevSn())){
					AppValue.mapDevices.put(deviceBean.getDevSn(), deviceBean);
				}
			}
		}
	}
}
