/*
 * Base fragment that holds a request object created at construction and an empty onNotify hook.
 * Its requestVolley mirrors the activity version: it builds an rcode-plus-params map and routes
 * every response through one shared callback to onVolleyResult, which does nothing here.
 */
package com.galbedor.managepro.base;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.NotifyEntity;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment {
	/**
	 * 封装用于整个APP的fragment基类
	 */
	public BaseFragment() {
		super();
		requestQueue = new Gson();
	}

	public Gson requestQueue;

	// 接收器

	public void onNotify(NotifyEntity entity) {
	}

	/**
	 * 网络请求
	 * 
	 * @param rcode
	 *            请求指令
	 * @param requestFlag
	 *            请求标志
	 * @param params
	 *            请求参数
	 */
	protected void requestVolley(String rcode, int requestFlag,
			String[][] params, boolean isShowLoading) {
		CommonUtils.debugLog("请求网络数据");
		// Created lazily once per fragment and reused by every later request.
		if (volleyListener == null) {
			volleyListener = new ResponseCallback() {
				@Override
				public void onResult(ResultBean resultBean) {
					onVolleyResult(resultBean);
				}
			};
		}
		Map<String, String> str_parmas = new HashMap<String, String>();
		str_parmas.put("rcode", rcode);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// Each row is read as key at index 0 and value at index 1; a row with key rcode
				// replaces the rcode put above.
				str_parmas.put(params[i][0], params[i][1]);
			}
		}
		RequestBean requestBean = new RequestBean();
		// getContext returns null while the fragment is not attached, so requests belong between
		// attach and detach.
		requestBean.setContext(this.getContext());
		requestBean.setRequest_flag(requestFlag);
		requestBean.setListener(volleyListener);
		requestBean.setStr_parmas(str_parmas);
		VolleyRequest.request(requestBean, 1);
	}

	protected void onVolleyResult(ResultBean resultBean) {
	}

	protected ResponseCallback volleyListener;

}
