package com.galbedor.managepro.config;

/**
 * 服务器地址
 * One setting, serverUrl, from which the router address and the starting API addresses are made;
 * the router's reply (1003) later points baseUrl, apiBaseUrl and fileBaseUrl at the user's server.
 */
public class BaseUrls {
	public static final String serverUrl = "http://127.0.0.1:18090/";
	public static String routerUrl = serverUrl + "router";
	public static String baseUrl = serverUrl + "api";
	public static String apiBaseUrl = baseUrl;
	public static String fileBaseUrl = baseUrl;
}
