/*
 * Opens the url extra in an in-app WebView with JavaScript on, titled with the title extra or left
 * blank. Setting a WebViewClient keeps followed links inside this view instead of handing them to
 * a browser.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;

/**
 * 网页(首页广告链接)
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_web);
		String title = getIntent().getStringExtra("title");
		setHeadBack(title == null ? "" : title);
		WebView webView = (WebView) findViewById(R.id.web_content);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
