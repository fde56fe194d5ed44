/*
 * Bundles what one network request needs: the Android Context, the URL, the string parameters, the
 * ResponseCallback to notify and an int request_flag. The values are only stored and returned.
 */
package com.galbedor.managepro.data;

import android.content.Context;

import com.galbedor.managepro.config.ResponseCallback;

import java.util.Map;

/**
 * 请求内容
 * @ClassName: RequestBean
 */
public class RequestBean {
	private Context context;
	private String url;
	private Map<String,String> str_parmas;
	private ResponseCallback listener;
	/**
	 * An int tag carried with the request; ResultBean's flag field is documented as the identifier
	 * given at request time, so results can be matched to requests by this value.
	 */
	private int request_flag;
	public Context getContext() {
		return context;
	}
	public ResponseCallback getListener() {
		return listener;
	}
	public int getRequest_flag() {
		return request_flag;
	}
	public Map<String,String> getStr_parmas() {
		return str_parmas;
	}
	public String getUrl() {
		return url;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public void setListener(ResponseCallback listener) {
		this.listener = listener;
	}
	public void setRequest_flag(int request_flag) {
		this.request_flag = request_flag;
	}
	public void setStr_parmas(Map<String,String> str_parmas) {
		this.str_parmas = str_parmas;
	}
	public void setUrl(String url) {
		this.url = url;
	}		
	
}
