/*
 * Sends one RequestParams as a POST through a single shared Volley queue. It can show a loading
 * dialog first; on a reply or an error it closes the dialog, on an error it can show a network
 * toast, and in both cases it passes the listener a ResponseWrapper that carries the request's
 * timeout value as its tag.
 */
package com.galbedor.powerhelp.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galbedor.powerhelp.AppConstants;
import com.galbedor.powerhelp.MyApplication;
import com.galbedor.powerhelp.model.RequestParams;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.Map;

/**
 * Volley 网络请求: posts the parameters as a UTF-8 form (Volley's default) to AppConstants.SERVER_URL
 * and hands the reply, with the request tag, to the listener
 */
public class VolleySender {

	public static final String requestTag = "VolleySender";
	/**
	 * Built by getInstance on first use and then shared by every request.
	 */
	private static RequestQueue queue;

	public static RequestQueue getInstance() {
		if (queue == null) {
			queue = Volley.newRequestQueue(MyApplication.getInstance());
		}
		return queue;
	}

	public static void send(final RequestParams rp, final boolean showErrorInfo, final boolean showDialog) {
		final Context context = rp.getContext();
		if (showDialog) {
			LoadingDialog.show(context, "");
		}
		StringRequest request = new StringRequest(Request.Method.POST, AppConstants.SERVER_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (showDialog) {
							LoadingDialog.dismiss();
						}
						// The timeout field also serves as the request tag, so a listener that
						// serves several requests tells them apart by getRequestCode.
						rp.getListener().onVolleyResult(new ResponseWrapper(rp.getTimeout(), true, response));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (showDialog) {
							LoadingDialog.dismiss();
						}
						if (showErrorInfo) {
							ToastUtil.show(context, "网络连接异常,请检测网络连接状态");
						}
						// A failure passes an empty body with success false, which PagedResult
						// turns into state 2.
						rp.getListener().onVolleyResult(new ResponseWrapper(rp.getTimeout(), false, ""));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return rp.getParams();
			}
		};
		// The fixed tag lets all of these requests be cancelled together with
		// queue.cancelAll(requestTag).
		request.setTag(requestTag);
		request.setShouldCache(false);
		getInstance().add(request);
	}
}
