/*
 * Asks the input method service to show the soft keyboard for a view, either at once or after a
 * delay posted on the view.
 */
package com.galbedor.managepro.popup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

	public static void showSoftInput(View view) {

		InputMethodManager systemService = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (systemService != null) {
			systemService.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 异步延迟显示软件盘
	 * 
	 * @param delayMillis
	 *            显示软键盘延迟
	 */
	public static void showSoftInputDelayed(final View view, long delayMillis) {
		// A null view returns without posting anything; the immediate variant has no such check.
		if (view == null)
			return;
		// Runs on the view's message queue once delayMillis has passed.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(view);
			}
		}, delayMillis);
	}

}
