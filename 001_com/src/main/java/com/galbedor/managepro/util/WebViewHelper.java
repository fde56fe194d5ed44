/*
 * Configures an X5WebView and routes its client events to one WebViewCallback. setupWebView turns
 * on JavaScript, DOM storage and wide-viewport overview layout, then installs a WebViewClient and
 * a WebChromeClient whose overrides call the matching callback method, after the default behaviour
 * where super is called. WebViewCallback has empty bodies, so callers override only the events
 * they need.
 */
package com.galbedor.managepro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.galbedor.managepro.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页设置: settings of the web view, and its client events handed to a WebViewCallback.
 */
public class WebViewHelper {

	public static void setupWebView(Context context, X5WebView webView, final WebViewCallback callback) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// DOM storage is needed by pages that use localStorage; wide viewport with overview mode
		// fits wide pages to the screen width.
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				callback.onPageStarted2(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				callback.onPageFinished2(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				callback.onProgressChanged2(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				callback.onTitleReceived(title);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				// The older single-file chooser passes only uploadFile, with uploadFiles null; the
				// newer one does the reverse, so onFileChooser must check which is non-null and
				// answer exactly that one.
				callback.onFileChooser(uploadFile, null);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> uploadFiles,
					WebChromeClient.FileChooserParams params) {
				callback.onFileChooser(null, uploadFiles);
				// Returning true tells the view the callback now owns uploadFiles and must call
				// onReceiveValue, even with null on cancel, or later choosers won't open.
				return true;
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
				// Fullscreen content such as video arrives here without a super call, so the
				// callback must show the view itself and hide it again in onCustomViewHidden.
				callback.onCustomViewShown(view, customViewCallback);
			}

			@Override
			public void onHideCustomView() {
				callback.onCustomViewHidden();
			}
		});
	}

	/**
	 * 网页事件; override what is needed.
	 */
	public static class WebViewCallback {

		public void onProgressChanged2(int newProgress) {
		}

		public void onTitleReceived(String title) {
		}

		public void onPageStarted2(WebView view, String url, Bitmap favicon) {
		}

		public void onPageFinished2(WebView view, String url) {
		}

		public void onFileChooser(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
		}

		public void onCustomViewShown(View view, IX5WebChromeClient.CustomViewCallback callback) {
		}

		public void onCustomViewHidden() {
		}
	}
}
