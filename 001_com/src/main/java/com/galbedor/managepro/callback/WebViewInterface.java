/*
 * Object the web views register as "app" for page scripts. Each @JavascriptInterface method hands
 * the call to the MainUiInterfaceCallback given at construction, on the main thread (scripts call
 * in on the bridge thread, and the screens show dialogs and start requests from these calls).
 * Built without a callback, the calls do nothing unless a subclass overrides them.
 */
package com.galbedor.managepro.callback;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

public class WebViewInterface {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final MainUiInterfaceCallback callback;

	public WebViewInterface() {
		this(new MainUiInterfaceCallback());
	}

	public WebViewInterface(MainUiInterfaceCallback callback) {
		this.callback = callback;
	}

	@JavascriptInterface
	public void appCartClick(final int productId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.appCartClick(productId);
			}
		});
	}

	@JavascriptInterface
	public void showBuyControl(final int productId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.showBuyControl(productId);
			}
		});
	}

	@JavascriptInterface
	public void showShareBtn(final String url) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.showShareBtn(url);
			}
		});
	}

	@JavascriptInterface
	public void onYyTimeSelect(final int parentPos, final String chooseDate, final String chooseTime) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onYyTimeSelect(parentPos, chooseDate, chooseTime);
			}
		});
	}

	@JavascriptInterface
	public void openRecvAddressActivity(final int selectType) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.openRecvAddressActivity(selectType);
			}
		});
	}

	@JavascriptInterface
	public void ImageBrowser(final String jsonString, final String currentUrl) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.ImageBrowser(jsonString, currentUrl);
			}
		});
	}
}
