/*
 * Turns a ResponseWrapper into a state code and the raw "data" text: a failed request gives 2,
 * rstate 1 gives 1 with the data, any other rstate gives 0, and a body that is not the expected
 * JSON gives 2 with a toast; callers run parse or handleResponse before reading getState or
 * getData.
 */
package com.galbedor.powerhelp.model;

import android.content.Context;

import com.galbedor.powerhelp.util.ToastUtil;

import org.json.JSONObject;

/**
 * 接口返回的 json 解析: {"rstate":1,"data":[…]}; a refused request shows the server's "msg"
 */
public class PagedResult {

	private int state;// 1 正常 0 逻辑异常 2 数据或网络异常
	private String data = "";

	public void parse(Context context, ResponseWrapper rw) {
		if (!rw.isSuccess()) {
			state = 2;
			return;
		}
		try {
			JSONObject json = new JSONObject(rw.getBody());
			if (json.getInt("rstate") == 1) {
				data = json.getString("data");
				state = 1;
			} else {
				// The data text keeps whatever it held before; a toast appears only when the reply
				// carries a "msg" key.
				state = 0;
				if (json.has("msg")) {
					ToastUtil.show(context, json.getString("msg"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = 2;
			ToastUtil.show(context, "数据异常");
		}
	}

	public void handleResponse(Context context, ResponseWrapper rw) {
		parse(context, rw);
	}

	public int getStatus() { return state; }
	public int getState() { return state; }
	public int getCode() { return state; }
	public String getData() { return data; }
}
