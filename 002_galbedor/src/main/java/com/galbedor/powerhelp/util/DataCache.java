package com.galbedor.powerhelp.util;

import com.galbedor.powerhelp.model.AddressInfo;
import com.galbedor.powerhelp.model.ItemInfo;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.PairInfo;
import com.galbedor.powerhelp.model.SettingInfo;
import com.galbedor.powerhelp.model.ShareInfo;

import java.util.List;
import java.util.Map;

/**
 * 全局数据: the state shared by the screens while the app runs, and the SharedPreferences keys
 */
public class DataCache {

	// 当前引导页版本: GuideActivity shows when it is above the saved "guide_version"
	public static final int guideVersion = 1;

	// SharedPreferences keys (some screens use a second name for the same key)
	public static final String usernameKey = "username";
	public static final String phoneKey = usernameKey;
	public static final String passwordKey = "password";
	public static final String passKey = passwordKey;
	public static final String autoLoginKey = "autoLogin";
	public static final String rememberPassKey = autoLoginKey;
	public static final String cityIdKey = "cityId";
	public static final String cityKey = cityIdKey;
	public static final String shopIdKey = cityIdKey;
	public static final String pushAliasKey = "pushAlias";
	public static final String payFlag = "payFlag";
	public static final String CHAT_FLAG = "chatFlag";

	public static boolean loggedIn;
	public static AddressInfo currentUser;
	public static ItemInfo currentCity;

	// 省/市/区 rows of the assets xml files
	public static List<Map<String, String>> provinces;
	public static List<Map<String, String>> cities;
	public static List<Map<String, String>> districts;

	// 城市合伙人 (rcode 213)
	public static List<OrderInfo> cityCache;
	public static Map<Integer, PairInfo> cityNameMap;

	// 新品分类 (302) and 二手分类 (304), cached by the screens that load them
	public static List<OrderInfo> shopClasses;
	public static List<OrderInfo> releaseTypes;
	public static List<OrderInfo> priceList;
	public static List<OrderInfo> secondHandTypes;
	public static List<OrderInfo> usedPriceList;

	public static List<SettingInfo> addressList;
	public static SettingInfo defaultAddress;
	public static List<ShareInfo> bannerCache;
	public static int unreadCount;
	public static int lastUnreadCount;

	// reset when the app starts
	public static int cachedIndex;
	public static int cachedPosition;
	public static Object cachedInfo;
	public static Object cachedDetail;
	public static Object cachedSelection;
	public static Object cachedChoice;
	public static Object cachedEntry;
	public static Object cachedRecord;
	public static Object cachedValue;
}
