// Stand-in for Tencent X5's WebView: like X5 without its core, it is a frame holding a system
// android.webkit.WebView (getView) that does the real loading; the calls and the X5 clients are
// handed on to it.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

	private final android.webkit.WebView webView;

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new android.webkit.WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getView() {
		return webView;
	}

	public WebSettings getSettings() {
		return new WebSettings(webView.getSettings());
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public String getTitle() {
		return webView.getTitle();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public void reload() {
		webView.reload();
	}

	public void clearHistory() {
		webView.clearHistory();
	}

	public void destroy() {
		webView.destroy();
	}

	/** Key events go to the system WebView, which has the focus. */
	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		webView.setOnKeyListener(listener);
	}

	public void setWebViewClient(final WebViewClient client) {
		// Only page start and finish reach the X5 client; its other callbacks, such as URL
		// overriding, are never called here, unlike X5.
		webView.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		webView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				client.onReceivedTitle(WebView.this, title);
			}

			@Override
			public void onShowCustomView(View view, final CustomViewCallback callback) {
				client.onShowCustomView(view, new com.tencent.smtt.export.external.interfaces.IX5WebChromeClient.CustomViewCallback() {
					@Override
					public void onCustomViewHidden() {
						callback.onCustomViewHidden();
					}
				});
			}

			@Override
			public void onHideCustomView() {
				client.onHideCustomView();
			}

			@Override
			public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A new, empty FileChooserParams goes to the client, so the page's accepted types
				// and capture mode never reach it, unlike X5.
				return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
					@Override
					public void onReceiveValue(Uri[] value) {
						filePathCallback.onReceiveValue(value);
					}
				}, new WebChromeClient.FileChooserParams());
			}
		});
	}
}
