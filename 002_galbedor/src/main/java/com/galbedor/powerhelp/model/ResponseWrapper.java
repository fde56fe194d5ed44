package com.galbedor.powerhelp.model;

/**
 * 请求结果: the request tag given in RequestParams.setTimeout, whether the request got through,
 * and the reply text
 */
public class ResponseWrapper {

	private final int tag;
	private final boolean success;
	private final String body;

	public ResponseWrapper(int tag, boolean success, String body) {
		this.tag = tag;
		this.success = success;
		this.body = body;
	}

	public int getStatusCode() { return tag; }
	public int getRequestCode() { return tag; }
	public int getRequestType() { return tag; }
	public boolean isSuccess() { return success; }
	public String getBody() { return body; }
	public String getContent() { return body; }
}
