// Stand-in for Tencent X5's QbSdk (web engine set-up): there is no X5 core here, so set-up ends at
// once with the X5 view not loaded, and X5 WebViews run on the system WebView, as X5 itself does
// when its core is missing.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {

	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished(boolean isX5Core);
	}

	public static void initTbsSettings(Map<String, Object> settings) {
		// the settings tune the loading of the X5 core, which is not here
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		if (callback != null) {
			callback.onCoreInitFinished();
			callback.onViewInitFinished(false);
		}
	}
}
