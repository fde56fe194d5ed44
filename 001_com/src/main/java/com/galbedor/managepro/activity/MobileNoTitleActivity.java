/*
 * Shows a full-screen web page inside an X5WebView and serves the page's native requests: file
 * choosing and picking a receiving address. The page URL comes from the launching intent's "url"
 * extra and is built with CommonUtils.buildApiUrl. When the page asks for a file, the WebView's
 * pending upload callbacks are stored and an image picker is started. onActivityResult then
 * answers those callbacks with a file Uri, downscaling large images first, or with null. Each
 * callback is answered once and then cleared. An address picked in RecvAddressManageActivity is
 * passed back to the page by calling the JavaScript function onAddressSelectCallBack.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.MainUiInterfaceCallback;
import com.galbedor.managepro.callback.WebViewInterface;
import com.galbedor.managepro.data.RecvAddress;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.FilePathResolver;
import com.galbedor.managepro.util.PictureUtil;
import com.galbedor.managepro.util.WebViewHelper;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.X5WebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MobileNoTitleActivity extends BaseActivity {
    private X5WebView pageWebView;
    /**
     * currentUrl holds the intent's "url" extra; thumbPath holds the file last handed to the
     * page's file chooser.
     */
    private String currentUrl = "", thumbPath;
    private Intent mSourceIntent;
    /**
     * Pending WebView file-chooser callbacks; at most one is usually non-null. Each is answered
     * once and then set to null.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Remembers the select type the page passed to openRecvAddressActivity, so it can be echoed
     * back in onAddressSelectCallBack.
     */
    private int addressSelectType = 0;
    LinearLayout layoutContent;
    /**
     * Base name of the current thumbnail, without the ".jpg" extension. It is kept so the previous
     * thumbnail can be deleted before a new one is made.
     */
    private String thumbName = "";

    /**
     * Rotates the image by its stored orientation and scales it by scale percent. The result is
     * written as a JPEG at quality 80 to an "estar" folder on external storage. Returns the
     * thumbnail's absolute path, or "" if no file was written. If the source is missing, it
     * returns a message text instead of a path.
     */
    public String compressImageByScale(String imagePath, int scale, String thumbName) {
        // A scale of 0 becomes 1 percent, so the scale factor is never zero.
        int mcompressRate = scale == 0 ? 1 : scale;

        File sourceImgFile = new File(imagePath);
        if (!sourceImgFile.exists()) {
            return "所选文件不存在";
        }


        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        int degree = FilePathResolver.readPictureDegree(imagePath);


        int bitmapWidth = bm.getWidth();
        int bitmapHeight = bm.getHeight();


        Matrix matrix = new Matrix();
        // Rotation is applied before scaling. A 25 percent scale on a 4000x3000 photo rotated 90
        // degrees gives a 750x1000 bitmap.
        matrix.postRotate((float) degree);

        float rate = mcompressRate / 100.0f;
        matrix.postScale(rate, rate);


        // Filtering is on (true) so the downscaled pixels are smoothed rather than sampled.
        Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, bitmapWidth, bitmapHeight, matrix, true);


        // This assigns the parameter, which hides the field of the same name. The field keeps the
        // name without ".jpg", and that is why the delete step in onActivityResult appends it
        // again.
        thumbName = thumbName + ".jpg";


        File newFile = new File(Environment.getExternalStorageDirectory() + File.separator + "estar", thumbName);
        FileOutputStream newFileStream = null;
        try {
            newFile.getParentFile().mkdirs();
            newFileStream = new FileOutputStream(newFile);
        } catch (Exception ex) {
        }
        try {
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, newFileStream);
        } catch (Exception ex) {
        }
        try {
            newFileStream.flush();
        } catch (Exception ex) {
        }
        try {
            newFileStream.close();
        } catch (Exception ex) {
        }


        // The path is returned only if the file now exists on disk. This is the only check that
        // the write, whose failures are ignored, produced a file.
        File thumbFile = new File(Environment.getExternalStorageDirectory() + File.separator + "estar" + File.separator + thumbName);
        String path = "";
        if (thumbFile.exists()) {
            path = thumbFile.getAbsolutePath();
        }
        return path;
    }


    /**
     * Starts the image picker with request code 1; its result arrives in onActivityResult.
     */
    public void showOptions() {


        PictureUtil.checkPermissionAndPickImage(MobileNoTitleActivity.this, 1);


    }


    @Override
    public void initView(int layoutResID) {
        super.initView(layoutResID);

        layoutContent = (LinearLayout) findViewById(R.id.layout_content);

        pageWebView = (X5WebView) findViewById(R.id.webview_show);
        WebViewHelper.setupWebView(this, pageWebView, new WebViewHelper.WebViewCallback() {
            @Override
            public void onProgressChanged2(int newProgress) {
                super.onProgressChanged2(newProgress);
            }

            @Override
            public void onFileChooser(ValueCallback<Uri> uploadMessage, ValueCallback<Uri[]> filePathCallback) {
                super.onFileChooser(uploadMessage, filePathCallback);

                // The callbacks are stored before the picker opens, so onActivityResult can answer
                // whichever one the WebView supplied.
                uploadFile = uploadMessage;
                uploadFiles = filePathCallback;
                showOptions();
            }

            @Override
            public void onPageFinished2(WebView webView, String url) {
                super.onPageFinished2(webView, url);
                // A loading dialog still showing is closed when a page starts and when it finishes
                // loading.
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted2(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted2(webView, url, bitmap);
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onTitleReceived(String title) {
                super.onTitleReceived(title);
            }
        });
        // Exposes a WebViewInterface to page scripts under the name "app". Its address request
        // opens RecvAddressManageActivity with pageFlag 1 and request code 241.
        pageWebView.addJavascriptInterface(new WebViewInterface(new MainUiInterfaceCallback() {
            @Override
            public void openRecvAddressActivity(int selectType) {
                super.openRecvAddressActivity(selectType);
                addressSelectType = selectType;
                Intent i = new Intent(MobileNoTitleActivity.this, RecvAddressManageActivity.class);
                i.putExtra("pageFlag", 1);
                startActivityForResult(i, 241);
            }
        }), "app");
        // 访问页面
        pageWebView.loadUrl(CommonUtils.buildApiUrl(currentUrl));
    }

    // Escapes text for use inside a single-quoted JavaScript string
    private static String escapeJs(Object value) {
        // Backslashes are escaped first. Otherwise the backslashes added for quotes and line
        // breaks would be doubled.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // On cancel or failure, any pending callback is answered with null, whatever the request
        // code, so the page's chooser request is closed.
        if (resultCode != this.RESULT_OK) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
            return;
        }

        switch (requestCode) {
            case 188: {// image picked with PictureSelector
                try {
                    List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(result);
                    if (localMedia.size() > 0) {
                        String path = "";
                        // A path the picker library has compressed takes priority over the
                        // original path.
                        if (localMedia.get(0).isCompressed()) {
                            path = localMedia.get(0).getCompressPath();
                        } else {
                            path = localMedia.get(0).getPath();
                        }
                        Uri uri = Uri.fromFile(new File(path));
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(uri);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(new Uri[]{uri});
                            uploadFiles = null;
                        }
                    } else {
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(null);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(null);
                            uploadFiles = null;
                        }
                    }
                } catch (Exception ex) {
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(null);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(null);
                        uploadFiles = null;
                    }
                }
            }
            break;
            case 1:
            case 2: {
                try {
                    // Resolves the picked file's local path from mSourceIntent and the returned
                    // data.
                    String path = FilePathResolver.retrievePath(this, mSourceIntent, result);
                    if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
                        // Deletes the thumbnail made for the previous pick, so only one generated
                        // file is kept in the folder.
                        if (thumbName.length() > 0) {
                            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "estar", thumbName + ".jpg");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // A millisecond timestamp gives each new thumbnail a unique base name.
                        thumbName = System.currentTimeMillis() + "";

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // Reads only the image size into options, without loading its pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);


                        options.inJustDecodeBounds = false;

                        int w = options.outWidth;
                        int h = options.outHeight;

                        // The scale fits the longer side to 1000 px. For 4000x3000, the ratios are
                        // 0.25 and 0.33, the smaller one wins, scale is 25, and the output is
                        // 1000x750. For 800x1200, the ratios are 1.25 and 0.83, scale is 83, and
                        // the output is about 664x996.
                        float widthRatio = 1000f / w;
                        float heightRatio = 1000f / h;
                        int scale;
                        // The image is scaled only if at least one side exceeds 1000 px.
                        if (widthRatio < 1 || heightRatio < 1) {
                            if (widthRatio > heightRatio) {
                                scale = (int) (heightRatio * 100);
                            } else {
                                scale = (int) (widthRatio * 100);
                            }
                            thumbPath = compressImageByScale(path, scale, thumbName);
                        } else {
                            // Images within 1000x1000 are sent as they are, with no copy or
                            // rotation.
                            thumbPath = path;
                        }


                        File file = new File(thumbPath);
                        Uri uri = Uri.fromFile(file);

                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(uri);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(new Uri[]{uri});
                            uploadFiles = null;
                        }
                    } else {
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(null);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(null);
                            uploadFiles = null;
                        }
                        // A missing or unresolvable file is reported with a toast after the
                        // callbacks are answered with null.
                        CommonUtils.showToast(this, "所选文件不存在");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(null);
                        uploadFile = null;
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(null);
                        uploadFiles = null;
                    }
                }
            }
            break;
            case 241: {
                try {
                    // The selected RecvAddress comes back in the "selectAddress" extra. If it is
                    // absent, the exception is swallowed and the page is not called.
                    RecvAddress selectAddress = result.getParcelableExtra("selectAddress");
                    // The id is inserted unquoted. The name, phone and address are escaped and
                    // single-quoted as JavaScript string arguments.
                    pageWebView.loadUrl("javascript:onAddressSelectCallBack("+addressSelectType+"," + selectAddress.getId() + ",'" + escapeJs(selectAddress.getRecvName()) + "','" + escapeJs(selectAddress.getRecvtel()) + "','" + escapeJs(selectAddress.getAddress()) + "')");
                } catch (Exception ex) {

                }

            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentUrl must be set before initView, because initView loads it.
        currentUrl = getIntent().getStringExtra("url");
        initView(R.layout.activity_mobile_notitle);
    }

    @Override
    protected void onDestroy() {
        if (pageWebView != null) {
            // The WebView is detached from its parent before destroy is called.
            layoutContent.removeView(pageWebView);
            pageWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When there is back history, the page's own backClick function decides what Back
            // does. With no history, the activity closes.
            if (pageWebView.canGoBack()) {
                pageWebView.loadUrl("javascript:backClick()");
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
