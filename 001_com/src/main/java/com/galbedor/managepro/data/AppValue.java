/*
 * Session state kept in public static fields that any code reads and writes directly. Fields
 * without an initializer start as null, 0 or false.
 */
package com.galbedor.managepro.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 全局数据 (the logged-in user's session)
 */
public class AppValue {
	public static String loginToken;
	public static String userKey;
	public static boolean isRegistJpush;
	public static int score;
	public static House m_info;
	public static List<House> list_house;
	public static Buildings currentArea = new Buildings();
	public static List<Buildings> list_areas;
	/**
	 * This map and map_menhao iterate in the insertion order of their Integer keys.
	 */
	public static LinkedHashMap<Integer, List<Buildings>> map_louhao;
	public static LinkedHashMap<Integer, List<Buildings>> map_menhao;
	public static List<RecvAddress> list_recvAddress;
	public static RecvAddress default_RecvAddress;
	public static HashMap<String, DeviceBean> mapDevices;
	/**
	 * Starts at 20 until code assigns another value.
	 */
	public static double shopMinMoney = 20;
	/**
	 * Created empty, unlike map_ordercart; LinkedHashMap keeps insertion order, so iterating the
	 * cart follows the order in which entries were put.
	 */
	public static LinkedHashMap<Integer, Cart> map_shopcart = new LinkedHashMap<>();
	public static LinkedHashMap<Integer, Cart> map_ordercart;
	public static HashMap<Integer, LinkedHashMap<Integer, LifeServiceCart>> map_lifeServiceCart;
	public static List<LivesCart> listCarts;
	public static List<LivesCart> listLifeServiceCarts;
	public static List<LivesCart> listServiceMallCarts;
	public static List<Integer> listAboutIds = new ArrayList<>();
	public static String mineTel = "";
	public static String relCompany = "";
	public static String relTel = "";
	public static String relQQ = "";
	public static String relNet = "";
	public static List<String> AppCookie;
}
