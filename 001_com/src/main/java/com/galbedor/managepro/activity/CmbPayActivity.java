/*
 * Hosts a WebView that loads the URL from the "url" extra with JavaScript, DOM storage and a wide
 * viewport enabled, and exposes a WebViewInterface to page scripts as "app". The page title is
 * copied into the header and a progress bar tracks loading. Each navigation is offered first to
 * CMBKeyboardFunc; a URL it does not handle is checked against a redirect tag, and a match ends
 * the screen with RESULT_OK.
 */
package com.galbedor.managepro.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cmb.pb.util.CMBKeyboardFunc;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.WebViewInterface;
import com.galbedor.managepro.util.CommonUtils;

/**
 * 招商银行的页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class CmbPayActivity extends BaseActivity {
	private WebView pageWebView;
	private ProgressBar mProgressBar;
	private String currentUrl = "";

	@Override
	public void initView(int titleRid) {
		super.initView(titleRid);
		setHeadBack(true);
		mProgressBar=(ProgressBar) findViewById(R.id.webview_load);
		pageWebView = (WebView) findViewById(R.id.webview_show);
		WebSettings settings = pageWebView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		
		pageWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is hidden; any lower value shows it again, so a new page load
				// after a finished one brings the bar back.
				if (progress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() != View.VISIBLE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 设置标题
				super.onReceivedTitle(view, title);
				CommonUtils.debugLog("title:" + title);
				// Both onReceivedTitle and onPageFinished set the header, so the title follows the
				// page even when no title event fires.
				setHeadTitle(title);
			}
		});
		pageWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setHeadTitle(view.getTitle());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A new keyboard helper is created for each navigation; when HandleUrlCall returns
				// true, the URL counts as handled and the WebView does not load it.
				CMBKeyboardFunc leCloudKFunc = new CMBKeyboardFunc(CmbPayActivity.this);
				if (!leCloudKFunc.HandleUrlCall(pageWebView, url)) {
					// The URL is lowercased first, so the tag match ignores case.
					String redirectTag = url.toLowerCase();
					CommonUtils.debugLog("" +redirectTag);
					if (url != null && redirectTag.contains("")) {
						// Tells the caller that navigation reached a URL containing the tag.
						setResult(RESULT_OK);
						finish();
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				} else {
					return true;
				}
			}
		});
		pageWebView.addJavascriptInterface(new WebViewInterface(), "app");
		pageWebView.loadUrl(currentUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUrl = getIntent().getStringExtra("url");
		initView(R.layout.activity_cmbpay);
	}

}
