/*
 * Shows one web article in an X5WebView with a title bar, a load progress bar, back navigation,
 * file upload from the page, tap-to-preview for article images and sharing to WeChat. onCreate
 * reads the "url" and "title" extras and builds the share link, then initView wires the header,
 * the web view callbacks and a JavaScript bridge named "app" before loading the page. When a page
 * finishes, injected script makes each article image call back into ImageBrowser, which opens
 * ImagePreviewActivity. The header share button opens a bottom popup whose choice sets ShareType,
 * and shareToWeChat builds the request on a worker thread and sends it from uiHandler on the main
 * thread. Upload callbacks from the page wait in fields until onActivityResult answers them.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.image.BitmapUtils;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.MainUiInterfaceCallback;
import com.galbedor.managepro.callback.WebViewInterface;
import com.galbedor.managepro.data.ImageEntity;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.WebViewHelper;
import com.galbedor.managepro.view.X5WebView;
import com.galbedor.managepro.view.SharePopupWindow;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fields are shared by the header, the web view callbacks, the share popup and the worker
 * thread, so most are written in one place and read in another.
 */
public class NewsDetailActivity extends BaseActivity {
    private String m_title;
    private TextView m_txt_title;
    private ImageButton m_img_back;
    private TextView txtAdd;
    private X5WebView m_web;
    private String m_url;
    private ProgressBar mProgressBar;
    LinearLayout headerLayout = null;
    private int screenWidth = 0;
    private SharePopupWindow shareWindow = null;
    private IWXAPI wxApi;
    /**
     * ShareUrl is set once in onCreate, while ShareTitle starts as the title extra and is later
     * replaced by the page's own title, so a share sends the latest title seen.
     */
    private String ShareUrl = "";
    private String ShareTitle = "";
    private String ShareDesc = "";
    /**
     * 0 selects the WeChat chat session and any other value selects the timeline; it is read
     * later, when the share runnable runs.
     */
    private int ShareType;
    IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * These hold the page's pending upload callbacks between onFileChooser and onActivityResult;
     * whichever one is non-null gets answered and then cleared.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    private RelativeLayout contentLayout;
    /**
     * ShareType must be set before shareToWeChat is called, because the runnable reads the field
     * rather than taking a parameter.
     */
    private View.OnClickListener ShareClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.popup_detail_share_haoyou:
                    ShareType = 0;
                    shareWindow.dismiss();
                    break;
                case R.id.popup_detail_share_pengyouquan:
                    shareWindow.dismiss();
                    ShareType = 1;
                    break;
                default:
                    // A click from any other view returns here, so it never triggers a share.
                    return;
            }
            // The current title is passed as both the message title and its description.
            shareToWeChat(ShareUrl, ShareTitle, ShareTitle);
        }
    };

    /**
     * The handler is created with the activity on the main thread, so wxApi.sendReq runs there
     * even though the request is built on a worker thread.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    SendMessageToWX.Req req = (SendMessageToWX.Req) message.obj;
                    wxApi.sendReq(req);
                    break;
            }
        }
    };

    /**
     * Appends the current time in milliseconds to the type, or uses the time alone for a null
     * type; for example "webpage" at time 1000 gives "webpage1000".
     */
    private String buildTransaction(final String type){
        return type == null ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Request code 0 is the one onActivityResult matches to answer uploadFile or uploadFiles.
        startActivityForResult(Intent.createChooser(i, "文件选择"), 0);
    }
    private void setImageBrowser(){
        // The script gathers the src of every img inside the first element with class
        // estar-ncontent and makes each image call window.app.ImageBrowser with the JSON list and
        // the clicked src; if the page has no such element the script stops before attaching any
        // handler.
        m_web.loadUrl("javascript:(function(){" +
                "   var objs = document.getElementsByClassName(\"estar-ncontent\")[0].getElementsByTagName(\"img\");" +
                "  var list = new Array();" +
                " for (var i = 0; i < objs.length; i++){ list.push(objs[i].src); }" +
                " for (var i = 0; i < objs.length; i++){" +
                " var tempIndex = i; " +
                " objs[i].onclick = function (e,tempIndex) { " +
                " window.app.ImageBrowser(JSON.stringify(list),this.src); " +
                " } " +
                " } " +
                "})()");
    }
    /**
     * 分享到微信通道
     */
    private void shareToWeChat(final String url, final String title, final String description) {
        // The API object is created and registered on the first share only and reused after that.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", false);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // Decoding and compressing the thumbnail happens off the main thread; the finished request
        // goes back to uiHandler as message 1.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_4);
                msg.thumbData = BitmapUtils.toByteArray(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The millisecond timestamp makes each transaction string differ from the previous
                // one.
                req.transaction = "starstreet" + String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = (ShareType == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                uiHandler.obtainMessage(1, req).sendToTarget();
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }
    //图片预览
    public void ImageBrowser(String jsonString, String currentUrl){
        CommonUtils.debugLog(jsonString+";"+currentUrl);
        // An empty string or an empty JSON array opens nothing, and malformed JSON is only logged.
        if(jsonString.length()>0){
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                if(jsonArray.length()>0){
                    int currentIndex = 0;
                    for(int i=0;i<jsonArray.length();i++){
                        // With duplicate URLs the first match wins, and an unmatched URL leaves
                        // the position at 0.
                        if (jsonArray.getString(i).equals(currentUrl)) {
                            currentIndex = i;
                            break;
                        }
                    }
                    ArrayList<ImageEntity> imgList = new ArrayList<ImageEntity>();
                    for(int i=0;i<jsonArray.length();i++){
                        ImageEntity entity = new ImageEntity();
                        entity.setShowPath(jsonArray.getString(i));
                        imgList.add(entity);
                    }
                    Intent intent = new Intent(NewsDetailActivity.this,ImagePreviewActivity.class);
                    intent.putExtra("position",currentIndex);
                    intent.putExtra("images",imgList);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void initView(int resLayout){
        super.initView(resLayout);
        // The stored screen width later becomes the share popup's width.
        screenWidth = BaseUi.screenSize.width;
        headerLayout = (LinearLayout) findViewById(R.id.head_layout);

        m_txt_title = (TextView) findViewById(R.id.head_title);
        m_txt_title.setText(m_title);

        m_img_back = (ImageButton) findViewById(R.id.head_back);
        // The header back and share views both route to this activity's onClick.
        m_img_back.setOnClickListener(this);

        txtAdd = (TextView) findViewById(R.id.head_add);
        txtAdd.setText("分享");
        txtAdd.setVisibility(View.VISIBLE);
        txtAdd.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.webview_load);
        m_web = (X5WebView) findViewById(R.id.webview_show);
        m_web.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // The bridge name "app" must match window.app in the injected script, or image taps reach
        // nothing.
        m_web.addJavascriptInterface(new WebViewInterface(new MainUiInterfaceCallback() {
            @Override
            public void ImageBrowser(String jsonString, String currentUrl) {
                NewsDetailActivity.this.ImageBrowser(jsonString,currentUrl);
            }
        }), "app");
        WebViewHelper.setupWebView(this, m_web, new WebViewHelper.WebViewCallback(){
            @Override
            public void onCustomViewHidden() {
                super.onCustomViewHidden();
            }

            @Override
            public void onProgressChanged2(int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again and updates its
                // progress, so a reload brings it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged2(newProgress);
            }

            @Override
            public void onCustomViewShown(View view, IX5WebChromeClient.CustomViewCallback callback) {
                super.onCustomViewShown(view, callback);
            }

            @Override
            public void onFileChooser(ValueCallback<Uri> uploadFile,
                                      ValueCallback<Uri[]> uploadFiles) {
                super.onFileChooser(uploadFile, uploadFiles);
                // The callbacks are stored before the chooser starts, because the result arrives
                // later in onActivityResult.
                NewsDetailActivity.this.uploadFile = uploadFile;
                NewsDetailActivity.this.uploadFiles = uploadFiles;
                openFileChooseProcess();
            }

            @Override
            public void onPageFinished2(WebView view, String url) {
                super.onPageFinished2(view, url);
                // The document title overrides the title passed in the intent once the page has
                // finished loading.
                m_txt_title.setText(view.getTitle());
                ShareTitle = view.getTitle();//重置分享title
                // The images are hooked only after the page finishes, when the article markup
                // exists.
                setImageBrowser();
            }

            @Override
            public void onTitleReceived(String title) {
                super.onTitleReceived(title);
                m_txt_title.setText(title);
                ShareTitle = title;//重置分享title
            }
        });
        // The page loads the same URL that onCreate turned into ShareUrl, so the shared link
        // matches the starting page.
        m_web.loadUrl(CommonUtils.buildAltApiUrl(m_url));

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        m_web.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event is handled, so one press of back steps back through history
                // once rather than twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {//只记录一次触发动作
                    if (keyCode == KeyEvent.KEYCODE_BACK && m_web.canGoBack()) {
                        m_web.goBack();
                        return true;
                    }
                }
                // Returning false when there is no history lets the activity handle back as usual.
                return false;
            }
        });
        contentLayout = (RelativeLayout) findViewById(R.id.mobile_content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only OK and canceled results are handled; any other result code leaves the stored
        // callbacks pending.
        switch(resultCode){
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        if (uploadFile != null) {
                            Uri uri = null;
                            if (intent != null && resultCode == RESULT_OK) {
                                uri = intent.getData();
                            }
                            // The callback gets null if the chooser returned no intent.
                            uploadFile.onReceiveValue(uri);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            Uri result = null;
                            if (intent != null && resultCode == RESULT_OK) {
                                result = intent.getData();
                            }
                            // The single picked Uri is wrapped in a one-element array, or null is
                            // passed when nothing was picked.
                            uploadFiles.onReceiveValue(result == null ? null : new Uri[] {result});
                            uploadFiles = null;
                        }
                        break;
                }
                break;
            case RESULT_CANCELED:
                switch (requestCode) {
                    case 0:
                        if (uploadFile != null) {
                            // Answering null on cancel completes the page's request, so a later
                            // chooser can start again.
                            uploadFile.onReceiveValue(null);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(null);
                            uploadFiles = null;
                        }
                        break;
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                // The header back button follows the same order as the hardware back key: page
                // history first, then closing the activity.
                if(m_web.canGoBack()){
                    m_web.goBack();
                }else {
                    finish();
                }
                break;
            case R.id.head_add:
                showShareWindow();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_url = getIntent().getStringExtra("url");
        m_title = getIntent().getStringExtra("title");

        // Both the share link and the loaded page pass through buildAltApiUrl, and ShareTitle and
        // ShareDesc start from the title extra.
        ShareUrl = CommonUtils.buildAltApiUrl(m_url);
        ShareTitle = m_title;
        ShareDesc = m_title;
        initView(R.layout.activity_news_detail);
    }

    @Override
    protected void onDestroy() {
        // The web view is detached from contentLayout before it is destroyed; both were set in
        // initView.
        if (m_web != null) {
            contentLayout.removeView(m_web);
            m_web.destroy();
        }
        super.onDestroy();
    }

    /**
     * Each call inflates a new popup and overwrites shareWindow, which onDismiss resets to null.
     */
    public void showShareWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View r = inflater.inflate(R.layout.popup_detail_share, null);

        Button close = (Button) r.findViewById(R.id.popup_detail_share_close);
        close.setOnClickListener(new View.OnClickListener() {// 关闭弹出框
            public void onClick(View v) {
                if (shareWindow != null) {
                    shareWindow.dismiss();
                }
            }
        });

        TextView txtHaoyou = (TextView) r.findViewById(R.id.popup_detail_share_haoyou);
        TextView txtPengyouquan = (TextView) r.findViewById(R.id.popup_detail_share_pengyouquan);

        txtHaoyou.setOnClickListener(ShareClickListener);
        txtPengyouquan.setOnClickListener(ShareClickListener);

        // The popup spans the screen width captured in initView and is as tall as its content.
        shareWindow = new SharePopupWindow(r, screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出框布局的焦点
        shareWindow.setFocusable(true);
        shareWindow.setOutsideTouchable(true);
        // 在弹出框布局的更目录设置弹出框（设置到底部）
        shareWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);

        shareWindow.setBackgroundDrawable(new BitmapDrawable());


        // 在相应的事件上调用,设置屏幕背景透明度

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The activity window is dimmed to 0.3 alpha while the popup is open, and onDismiss
        // restores it to 1.
        layoutParams.alpha = 0.3f;
        getWindow().setAttributes(layoutParams);


        shareWindow.update();


        // 设置弹出框消失时屏幕背景透明度恢复
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);
                // Clearing the field lets the close button's null check skip a popup that has
                // already been dismissed.
                shareWindow = null;
            }
        });

        // 设置popupWindow的布局监听事件
        r.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key code 4 is KeyEvent.KEYCODE_BACK; returning false still passes the event on
                // to other handlers.
                if (4 == keyCode) {
                    shareWindow.dismiss();
                }
                return false;
            }
        });

    }

}
