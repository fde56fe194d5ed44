/*
 * Hosts a web page in an X5 web view and answers the page's file-chooser requests with a picked
 * image. onCreate reads the url extra, and initView loads it after wiring the web view callbacks
 * and a JavaScript interface named "app". When the page asks for a file, the pending callback is
 * stored in uploadFile or uploadFiles and the image picker is started. onActivityResult then
 * resolves the chosen image, shrinks it to fit 1000 by 1000 when needed, and hands its Uri to
 * whichever callback is set, or null on cancel or error. The back key walks the page history
 * before asking whether to leave.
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
import android.view.View;
import android.widget.LinearLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.WebViewInterface;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.FilePathResolver;
import com.galbedor.managepro.util.PictureUtil;
import com.galbedor.managepro.util.WebViewHelper;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.X5WebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class FriendActivity extends BaseActivity {
    LinearLayout layoutContent;
    private X5WebView pageWebView;

    /**
     * Filled from the "url" intent extra in onCreate before initView reads it.
     */
    private String currentUrl = "";

    /**
     * The web view's single-file and multi-file chooser callbacks. Each is set to null right after
     * it is answered, so a later result cannot reuse it.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    private Intent mSourceIntent;

    /**
     * Path of the image last sent to the page: either the original file or the scaled copy.
     */
    private String thumbPath;
    /**
     * Base name (a millisecond timestamp) of the last scaled copy. The previous copy is deleted
     * before a new name is chosen, so within one activity instance older copies do not pile up.
     */
    private String thumbName = "";

    /**
     * Scales the bitmap at path by scale percent on both axes and writes it as a JPEG at quality
     * 80, named fileName.jpg, in the estar folder on external storage. Returns the absolute path
     * when compression succeeded and the file exists, an empty string otherwise, and a message
     * string when the source file is missing.
     */
    public String compressImageByScale(String path, int scale, String fileName) {
        String newPath = "";
        // A scale of 0 is raised to 1 percent, so the matrix never scales to zero size.
        if (scale == 0) {
            scale = 1;
        }
        File file = new File(path);
        if (!file.exists()) {
            newPath = "所选文件不存在";
            return newPath;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int num = scale;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Converts the percent to a factor. For example, 25 gives 0.25, and a 4000 by 2000 bitmap
        // becomes 1000 by 500.
        float sc = (float) num / 100;
        matrix.postScale(sc, sc);
        Bitmap tempMap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        fileName = fileName + ".jpg";
        File file2 = new File(Environment.getExternalStorageDirectory() + File.separator + "estar", fileName);
        // Creates the estar folder if needed, so the output stream can open.
        file2.getParentFile().mkdirs();
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(file2);
        } catch (Exception e) {
        }
        try {
            if (tempMap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                written = true;
            }
        } catch (Exception e) {
        }
        try {
            out.flush();
        } catch (Exception e) {
        }
        try {
            out.close();
        } catch (Exception e) {
        }
        // Built from the same folder and name as file2, to confirm the write actually produced a
        // file.
        File file3 = new File(Environment.getExternalStorageDirectory() + File.separator + "estar"
                + File.separator
                + fileName);
        if (written && file3.exists()) {
            newPath = file3.getAbsolutePath();
        } else {
            newPath = "";
        }
        return newPath;
    }

    @Override
    public void initView(int id) {
        super.initView(id);

        layoutContent = findViewById(R.id.layout_content);
        pageWebView = findViewById(R.id.webview_show);

        WebViewHelper.setupWebView(this, pageWebView,
                new WebViewHelper.WebViewCallback() {
                    @Override
                    public void onProgressChanged2(int newProgress) {
                        super.onProgressChanged2(newProgress);
                    }

                    @Override
                    public void onFileChooser(ValueCallback<Uri> uploadFiles1,
                                              ValueCallback<Uri[]> uploadFile1) {
                        super.onFileChooser(uploadFiles1, uploadFile1);
                        // Both callbacks are stored before the picker opens, and onActivityResult
                        // answers whichever is non-null.
                        uploadFile = uploadFiles1;
                        uploadFiles = uploadFile1;
                        showOptions();
                    }

                    @Override
                    public void onPageFinished2(WebView view, String url) {
                        super.onPageFinished2(view, url);
                        // Dismissed on both page start and page finish, so a loading dialog left
                        // open does not cover the page.
                        if (LoadingDialog.isShowing()) {
                            LoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onPageStarted2(WebView view, String url,
                                               Bitmap favicon) {
                        super.onPageStarted2(view, url, favicon);
                        if (LoadingDialog.isShowing()) {
                            LoadingDialog.dismiss();
                        }

                    }

                    @Override
                    public void onTitleReceived(String title) {
                        super.onTitleReceived(title);
                    }
                });
        // Exposes WebViewInterface to page scripts under the name "app".
        pageWebView.addJavascriptInterface(new WebViewInterface(), "app");
        pageWebView.loadUrl(CommonUtils.buildUserUrl(this, currentUrl));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick still answers the callbacks with null, so the page's pending
        // file request is closed.
        if (resultCode != RESULT_OK) {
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
            // Request codes 1 and 2 share the same handling, because case 1 falls through into
            // case 2.
            case 1:

            case 2: {
                try {
                    String filePath = FilePathResolver.retrievePath(FriendActivity.this,
                            mSourceIntent, data);
                    if (!TextUtils.isEmpty(filePath)
                            && new File(filePath).exists()) {
                        // Deletes the previous scaled copy before naming the new one after the
                        // current time.
                        if (thumbName.length() > 0) {
                            File file = new File(Environment
                                    .getExternalStorageDirectory()
                                    + File.separator
                                    + "estar",
                                    thumbName + ".jpg");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        thumbName = System.currentTimeMillis() + "";

                        // Read only the image bounds to decide whether it must be scaled down
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath,
                                options);
                        options.inJustDecodeBounds = false;
                        int w = options.outWidth;
                        int h = options.outHeight;
                        // Only the bounds were decoded above, so w and h are the full image size
                        // without loading pixels. The 1000 by 1000 box sets the largest size sent
                        // to the page.
                        float hh = (float) 1000;
                        float ww = (float) 1000;
                        float scale = 1.0f;
                        float wscale = ww / w;
                        float hscale = hh / h;

                        // Uses the smaller of the two ratios so the aspect ratio is kept. Example:
                        // 4000 by 2000 gives wscale 0.25 and hscale 0.5, so scale is 25 percent
                        // and the copy is 1000 by 500. A 3000 by 600 image gives 33.33, which the
                        // int cast turns into 33, so the copy is 990 by 198.
                        if ((wscale < 1) || (hscale < 1)) {
                            if (wscale > hscale) {
                                scale = hscale * 100;
                            } else {
                                scale = wscale * 100;
                            }
                            thumbPath = compressImageByScale(filePath,
                                    (int) scale, thumbName);
                        } else {
                            // Images already within 1000 by 1000 are sent unchanged, and no copy
                            // is written.
                            thumbPath = filePath;
                        }
                        // An empty result from compressImageByScale is turned into an exception,
                        // so the catch below answers both callbacks with null.
                        if (TextUtils.isEmpty(thumbPath)) {
                            throw new IllegalStateException("compressed image not written");
                        }
                        Uri imageUri = Uri.fromFile(new File(thumbPath));
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(imageUri);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(new Uri[]{imageUri});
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

                        // An unresolved or missing path answers null and tells the user the chosen
                        // file does not exist.
                        CommonUtils.showToast(FriendActivity.this, "所选文件不存在");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
            case PictureConfig.CHOOSE_REQUEST: {
                try {
                    // Handles results from the picture selector library. Only the first selected
                    // item is used, taking its compressed path when the library compressed it.
                    List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                    String filePath = "";
                    if (localMedia.size() > 0) {
                        if (localMedia.get(0).isCompressed()) {
                            filePath = localMedia.get(0).getCompressPath();
                        } else {
                            filePath = localMedia.get(0).getPath();
                        }
                        Uri imageUri = Uri.fromFile(new File(filePath));
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(imageUri);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(new Uri[]{imageUri});
                            uploadFiles = null;
                        }
                    } else {
                        // An empty selection answers the callbacks with null.
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(null);
                            uploadFile = null;
                        }
                        if (uploadFiles != null) {
                            uploadFiles.onReceiveValue(null);
                            uploadFiles = null;
                        }
                    }
                } catch (Exception e) {
                    // Any error here answers both callbacks with null without logging.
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

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUrl = getIntent().getStringExtra("url");
        initView(R.layout.activity_friend);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open confirm dialog, then steps back in the page history, and only
        // at the first page asks whether to leave. Every back press is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ConfirmDialog.isShowing()) {
                ConfirmDialog.dismiss();
                return true;
            }
            if (pageWebView.canGoBack()) {
                pageWebView.goBack();
                return true;
            }
            ConfirmDialog.show(this, "是否退出邻里圈?",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog.dismiss();
                            // Only the dialog_notic_1 button finishes the activity, while any
                            // other button just closes the dialog.
                            switch (v.getId()) {
                                case R.id.dialog_notic_1:
                                    finish();
                                    break;
                            }
                        }
                    });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showOptions() {
        // Runs from the file-chooser callback once the pending callback is stored. The permission
        // check and the picker launch are left to PictureUtil.
        PictureUtil.checkPermissionAndPickImage(FriendActivity.this, 1);
    }
}
