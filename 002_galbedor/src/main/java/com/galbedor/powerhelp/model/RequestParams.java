package com.galbedor.powerhelp.model;

import android.content.Context;

import com.galbedor.powerhelp.net.RequestCallback;

import java.util.Map;

/**
 * 请求内容: the form parameters (with "rcode"), the listener and the request tag, which callers
 * set through setTimeout and get back from ResponseWrapper
 */
public class RequestParams {

	private Context context;
	private int timeout;
	private RequestCallback listener;
	private Map<String, String> params;

	public Context getContext() { return context; }
	public void setContext(Context context) { this.context = context; }
	public int getTimeout() { return timeout; }
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public RequestCallback getListener() { return listener; }
	public void setListener(RequestCallback listener) { this.listener = listener; }
	public Map<String, String> getParams() { return params; }
	public void setParams(Map<String, String> params) { this.params = params; }
}
