/*
 * Receives the outcome of one VolleySender request, on success and on failure alike.
 */
package com.galbedor.powerhelp.net;

import com.galbedor.powerhelp.model.ResponseWrapper;

/**
 * 请求结果回调
 */
public interface RequestCallback {

	void onVolleyResult(ResponseWrapper rw);
}
