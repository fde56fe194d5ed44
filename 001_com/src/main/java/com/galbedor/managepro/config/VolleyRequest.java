/*
 * Posts form requests through one Volley queue, which is made on first use from the first bean's
 * application context and then shared by all calls. Success and error both end in deliver, which
 * wraps the outcome in a ResultBean for the bean's listener.
 */
package com.galbedor.managepro.config;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;

import java.util.Map;

/**
 * Volley 网络请求
 * flag 0 posts to the router address, flag 1 to the API address (or the bean's own url).
 */
public class VolleyRequest {
	private static RequestQueue queue;

	public static void request(final RequestBean bean, int flag) {
		if (queue == null) {
			queue = Volley.newRequestQueue(bean.getContext().getApplicationContext());
		}
		// Example: flag 0 always goes to routerUrl, while flag 1 with no bean url goes to
		// BaseUrls.baseUrl. Both are read at call time, so a changed address applies to the next
		// request.
		String url = flag == 0 ? BaseUrls.routerUrl
				: (bean.getUrl() != null ? bean.getUrl() : BaseUrls.baseUrl);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						deliver(bean, true, response, null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deliver(bean, false, null, error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return bean.getStr_parmas();
			}
		};
		// Caching is off, so every call reaches the server.
		request.setShouldCache(false);
		queue.add(request);
	}

	/**
	 * Copies the request flag so one listener can tell replies apart; on failure the text is null,
	 * and on success the error is null.
	 */
	private static void deliver(RequestBean bean, boolean succeed, String text, VolleyError error) {
		ResultBean result = new ResultBean();
		result.setSucceed(succeed);
		result.setFlag(bean.getRequest_flag());
		result.setStr_result(text);
		result.setError(error);
		bean.getListener().onResult(result);
	}
}
