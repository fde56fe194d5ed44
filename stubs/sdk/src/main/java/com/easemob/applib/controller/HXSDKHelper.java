// Stand-in for the easemob demo library's HXSDKHelper: the app's one chat helper (the last one made), holding the notifier.
package com.easemob.applib.controller;

import com.easemob.applib.model.HXNotifier;

public class HXSDKHelper {

	private static HXSDKHelper me;

	protected HXNotifier notifier = new HXNotifier();

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}
}
