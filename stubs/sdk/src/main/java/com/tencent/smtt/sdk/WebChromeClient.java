// Stand-in for Tencent X5's WebChromeClient: browser-UI events of an X5 WebView (progress, title,
// full-screen view, file chooser), handed on from the system WebView it runs on.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onReceivedTitle(WebView view, String title) {
	}

	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
	}

	public void onHideCustomView() {
	}

	/** The one-file chooser of older engines; by default nothing is picked. */
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
		uploadFile.onReceiveValue(null);
	}

	/** Return true to take the chooser; the callback must then get the picked uris (or null). */
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		return false;
	}

	/** What the page's file input asks for. */
	public static class FileChooserParams {
		FileChooserParams() {
		}
	}
}
