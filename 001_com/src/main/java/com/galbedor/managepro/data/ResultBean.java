/*
 * Carries the outcome of one request: a success flag, the request's flag value, the response text,
 * and an error object of type VolleyError.
 */
package com.galbedor.managepro.data;

import com.android.volley.VolleyError;

public class ResultBean {
	/**
	 * succeed defaults to false, so a result whose setter was never called reads as failed.
	 */
	private boolean succeed;
	private int     flag;//请求时的标识
	private String  str_result;
	private VolleyError error;
	public VolleyError getError() {
		return error;
	}
	public int getFlag() {
		return flag;
	}
	public String getStr_result() {
		return str_result;
	}
	public boolean isSucceed() {
		return succeed;
	}
	public void setError(VolleyError error) {
		this.error = error;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setStr_result(String str_result) {
		this.str_result = str_result;
	}
	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}	
	
}
