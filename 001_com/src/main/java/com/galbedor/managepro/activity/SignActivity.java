/*
 * Shows a sign-in page from the app's server inside a WebView. initView turns on JavaScript, DOM
 * storage, app cache and wide-viewport settings, builds the full address from a relative path with
 * CommonUtils.buildApiUrl, and loads it. The page's title becomes the header title. The loading
 * dialog is shown when a page starts and dismissed when it finishes. Links that are not http or
 * https are handed to the system.
 */
package com.galbedor.managepro.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.LoadingDialog;

public class SignActivity extends BaseActivity {

	private WebView webView;
	/**
	 * Relative path; buildApiUrl turns it into the address that is loaded.
	 */
	private String signPageUrl="/mobile/Integral/SignPage.aspx";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_sign);
	}
	
	@Override
	public void initView(int pageId) {
		super.initView(pageId);
		setHeadBack(true);
		
		webView=(WebView)findViewById(R.id.webview_show);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
	    webSettings.setJavaScriptEnabled(true);// 启用JS脚本
	    webSettings.setSupportZoom(true);
	    webSettings.setBuiltInZoomControls(false);
	    webSettings.setUseWideViewPort(true);  
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);  
        webSettings.setDomStorageEnabled(true);
        // Mixed-content compatibility mode is set from API level 21, where the setting exists.
        if (Build.VERSION.SDK_INT >= 21) { 
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); 
        }  
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
        		return super.onJsAlert(view, url, message, result);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	super.onProgressChanged(view, newProgress);
            }
            @Override
			public void onReceivedTitle(WebView view, String title) {
            	super.onReceivedTitle(view, title);
            	setHeadTitle(title);
			}
        });
        
        webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (LoadingDialog.isShowing())
					LoadingDialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The isShowing checks keep a redirect chain from stacking dialogs or dismissing
				// one that is already gone.
				if (!LoadingDialog.isShowing())
					LoadingDialog.show(SignActivity.this, "加载中");
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// On any certificate error the load is cancelled, so the page is not shown.
				handler.cancel();// 证书校验失败时终止加载
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtils.debugLog("url:"+url);
				// Returning false lets the WebView load http and https links itself; other schemes
				// open through an ACTION_VIEW intent, and true stops the WebView from loading
				// them.
				if ((!url.startsWith("http:")) && (!url.startsWith("https:"))) {
					Intent whatever = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try {
						startActivity(whatever);
					} catch (ActivityNotFoundException e) {
						CommonUtils.debugLog("no app for url:"+url);
					}
					return true;
				} else {
					return false;
				}
			}
		});
        String serverUrl=CommonUtils.buildApiUrl(signPageUrl);
        webView.loadUrl(serverUrl);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
