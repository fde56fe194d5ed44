/*
 * Receives one ResultBean, the outcome of a network request.
 */
package com.galbedor.managepro.config;

import com.galbedor.managepro.data.ResultBean;

/**
 * 网络请求结果回调
 */
public interface ResponseCallback {
	void onResult(ResultBean resultBean);
}
