/*
 * Hosts an X5WebView that loads the URL from the "url" extra after passing it through
 * CommonUtils.buildAltApiUrl, under a header that starts with the "title" extra and then follows
 * the page title. initView wires a JavaScript object named "app", whose time-selection callback
 * ends the activity with yyTimeId, yyDate and yyTime as the result. It also wires a progress bar,
 * file-chooser handling and back navigation through the web history. For file uploads, the page's
 * callbacks are stored in uploadFile and uploadFiles, the system chooser is started with request
 * 0, and onActivityResult answers them with the picked Uri or null and then clears them. onDestroy
 * detaches and destroys the web view.
 */
package com.galbedor.managepro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.MainUiInterfaceCallback;
import com.galbedor.managepro.callback.WebViewInterface;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.WebViewHelper;
import com.galbedor.managepro.view.X5WebView;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * Suppresses the lint warning about enabling JavaScript.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MobileActivity extends BaseActivity {
    private ImageButton m_img_back;
    private TextView m_txt_title;
    private String m_title;
    private String m_url;

    private RelativeLayout contentLayout;
    private X5WebView m_web;
    private ProgressBar mProgressBar;

    /**
     * Callback for a single Uri. It receives the chooser result and is then set to null, so it is
     * answered at most once.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Callback for an array of Uris, handled the same way as uploadFile but given the result
     * wrapped in an array.
     */
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * A null type gives just the current time in milliseconds. Otherwise the type string comes
     * first, so "img" gives "img" followed by the milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private void initView() {

        m_txt_title = (TextView) findViewById(R.id.head_title);
        m_txt_title.setText(m_title);

        m_img_back = (ImageButton) findViewById(R.id.head_back);
        m_img_back.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.webview_load);
        m_web = (X5WebView) findViewById(R.id.webview_show);
        // The page reaches this object under the name "app".
        m_web.addJavascriptInterface(new WebViewInterface(new MainUiInterfaceCallback() {
            @Override
            public void onYyTimeSelect(int parentPos, String chooseDate, String chooseTime) {
                // Hands the chosen appointment back to the activity that started this one for a
                // result, then closes.
                super.onYyTimeSelect(parentPos, chooseDate, chooseTime);
                Intent intent = new Intent();
                intent.putExtra("yyTimeId", parentPos);
                intent.putExtra("yyDate", chooseDate);
                intent.putExtra("yyTime", chooseTime);
                setResult(RESULT_OK, intent);
                finish();
            }
        }), "app");
        WebViewHelper.setupWebView(this, m_web, new WebViewHelper.WebViewCallback() {
            @Override
            public void onProgressChanged2(int newProgress) {
                // Reaching 100 hides the bar. Any lower value shows the bar if it is hidden and
                // updates its progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    mProgressBar.setProgress(newProgress);
                }

                super.onProgressChanged2(newProgress);
            }

            @Override
            public void onFileChooser(ValueCallback<Uri> valueCallback, ValueCallback<Uri[]> valueCallback2) {
                super.onFileChooser(valueCallback, valueCallback2);
                // Both callbacks are stored before the chooser starts, so that onActivityResult
                // can answer them.
                uploadFile = valueCallback;
                uploadFiles = valueCallback2;
                openFileChooseProcess();
            }

            @Override
            public void onPageFinished2(WebView view, String url) {
                super.onPageFinished2(view, url);
                // After loading, the header shows the page title instead of the "title" extra.
                m_txt_title.setText(view.getTitle());
            }

            @Override
            public void onTitleReceived(String title) {
                super.onTitleReceived(title);
                m_txt_title.setText(title);
            }
        });
        m_web.loadUrl(CommonUtils.buildAltApiUrl(m_url));

        // createInstance has to run before getInstance can be used to sync cookies.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        m_web.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The hardware back key steps back through web history first. Returning false when
                // there is no history lets the activity handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (m_web.canGoBack()) {
                        m_web.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        // Kept so that onDestroy can detach the web view from its parent.
        contentLayout = (RelativeLayout) findViewById(R.id.mobile_content);
    }

    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent intent = Intent.createChooser(i, "文件选择");
        // Request code 0 matches case 0 in onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (null != uploadFile) {
                        // A result without a data intent gives a null Uri.
                        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    if (null != uploadFiles) {
                        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                        // A single picked Uri is wrapped in a one-element array, and null stays
                        // null.
                        uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
                        uploadFiles = null;
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    if (null != uploadFile) {
                        uploadFile.onReceiveValue(null);
                        uploadFile = null;
                    }
                    if (null != uploadFiles) {
                        uploadFiles.onReceiveValue(null);
                        uploadFiles = null;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The header back button walks back through web history when it can, and any other view id
        // returns without finishing.
        switch (v.getId()) {
            case R.id.head_back:
                if (m_web.canGoBack()) {
                    m_web.goBack();
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only from the header back button when there is no page to go back to.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);

        Intent intent = getIntent();
        m_url = intent.getStringExtra("url");
        m_title = intent.getStringExtra("title");

        initView();
    }

    @Override
    protected void onDestroy() {
        if (m_web != null) {
            // The web view is removed from its layout before destroy is called on it.
            contentLayout.removeView(m_web);
            m_web.destroy();
        }
        super.onDestroy();
    }
}
