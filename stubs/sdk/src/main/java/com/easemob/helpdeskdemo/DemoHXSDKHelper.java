// Stand-in for the easemob helpdesk demo's DemoHXSDKHelper: starts the customer-service chat for the app and signs out of it.
// A plain stand-in: it reaches no chat server.
package com.easemob.helpdeskdemo;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;

public class DemoHXSDKHelper extends HXSDKHelper {

	protected Context appContext;

	/** @return false when the helper was started before */
	public synchronized boolean onInit(Context context) {
		if (appContext != null) {
			return false;
		}
		appContext = context;
		return true;
	}

	public void logout(EMCallBack callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
