/*
 * Lazily created singleton that forwards alias requests to JPush. getInstance is synchronized so
 * concurrent first calls still share one instance; push acts only when the params are enabled and
 * typed as set.
 */
package com.galbedor.managepro.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名设置
 */
public class JPushHelper {
	public static final int ACTION_SET = 2;
	private static JPushHelper instance;

	public static synchronized JPushHelper getInstance() {
		if (instance == null) {
			instance = new JPushHelper();
		}
		return instance;
	}

	/**
	 * An enabled set request (type 2) registers content as the alias of this device.
	 */
	public void push(Context context, int sequence, PushParams params) {
		// Any other type, or a request with enabled false, is dropped without notice.
		if (params.enabled && params.type == ACTION_SET) {
			JPushInterface.setAlias(context, sequence, params.content);
		}
	}

	public static class PushParams {
		public int type;
		public String content;
		public boolean enabled;
	}
}
