/*
 * The app's web view, declared in the web page layouts (webview_show). Its settings and clients
 * are applied by WebViewHelper.setupWebView.
 */
package com.galbedor.managepro.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
