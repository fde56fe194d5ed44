/*
 * Lets the user submit a repair request (mode 0) or a feedback entry (mode 1), with the mode read
 * from the "flag" extra. In mode 0 the title is fixed from the passed "data" map and a picture
 * grid is shown. Confirming uploads the text and picture files on a background thread through
 * HttpUploader, and the response comes back to the main thread through handler. Mode 1 hides the
 * grid, shows a history button, and sends title and content through VolleyRequest with the shared
 * callback. Each onResume also asks the server for an unread count that shows or hides the history
 * badge.
 */
package com.galbedor.managepro.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.SubmitPicAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.SeriableMap;
import com.galbedor.managepro.data.UploadFile;
import com.galbedor.managepro.util.HttpUploader;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.GridViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交
 */
public class SubmitActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener {
    private EditText titleEdit, contentEdit;
    private GridViewOnScroll picGrid;
    private Button confirmButton, historyButton;
    private TextView headTitle;
    private ImageButton headBack;
    /**
     * Badge next to the history button; volleyResult shows it when the first N0038 row reports num
     * > 0, and hides it otherwise.
     */
    private TextView rightNewBadge = null;

    /**
     * title and content are read from the edit boxes when confirm is pressed, and content is
     * URL-encoded before either request uses it; picPath is built from picName when a camera
     * result arrives.
     */
    private String title, content, picName, picPath;
    /**
     * Picture entries for the grid; the placeholder added in initViews stays last because new
     * pictures are inserted at size() - 1.
     */
    private List<UploadFile> pictures;
    private SubmitPicAdapter picAdapter;
    /**
     * Grid position of the tapped real picture, or -1 when the placeholder was tapped, in which
     * case the next camera or gallery result is added instead of replacing one.
     */
    private int selectedIndex;

    // 页面模式：0-故障报修 1-意见反馈
    private int pageMode;
    /**
     * Map taken from the "data" serializable extra, or null when the extra is absent; mode 0 reads
     * "name", "price", "hours" and "id" from it.
     */
    private Map<String, Object> data;
    /**
     * Built on the first submitRequest call and reused by later calls, so repeated submits do not
     * create new listeners.
     */
    private ResponseCallback callback;

    /**
     * Must run after pageMode and data are set in onCreate, because both the header text and the
     * mode 0 title are taken from them.
     */
    private void initViews() {
        // Seeds the list with one placeholder entry (defau = true), which the grid shows as the
        // add-picture slot.
        pictures = new ArrayList<UploadFile>();
        UploadFile defau = new UploadFile();
        defau.setDefau(true);
        pictures.add(defau);
        headTitle = (TextView) findViewById(R.id.head_title);
        if (pageMode == 0) {
            headTitle.setText("故障维修");
        } else {
            headTitle.setText("意见提交");
        }

        headBack = (ImageButton) findViewById(R.id.head_back);
        headBack.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.submit_confirm);
        confirmButton.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.submit_edit_title);

        contentEdit = (EditText) findViewById(R.id.submit_edit_content);

        historyButton = (Button) findViewById(R.id.btn_head_right);
        historyButton.setText("历史");
        historyButton.setOnClickListener(this);
        rightNewBadge = (TextView) findViewById(R.id.head_right_new);
        if (pageMode == 0) {
            // In repair mode the title is not editable, so the confirm check on title length
            // depends on the text built from data.
            titleEdit.setFocusable(false);
            // Joins the three values with two spaces each, e.g. name "Pump", price 30, hours 2
            // gives "Pump  30  2"; a missing "name" key makes toString throw.
            titleEdit.setText(data.get("name").toString() + "  "
                    + data.get("price") + "  " + data.get("hours"));
        } else {
            contentEdit.setHint("(内容不能为空)");
            historyButton.setVisibility(View.VISIBLE);
        }

        picGrid = (GridViewOnScroll) findViewById(R.id.submit_pic);
        picAdapter = new SubmitPicAdapter(this, pictures);
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener(this);

        // Feedback mode sends no pictures, so the grid and its notice are hidden.
        if (pageMode != 0) {
            picGrid.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.submit_notic))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when there is no window token, e.g. when no view had focus.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle; the bounds are strict, so a touch exactly on an edge counts as outside. Example:
     * an edit at left 10, top 100, size 200 x 50 covers x 10 to 210 and y 100 to 150, so a touch
     * at (50, 120) returns false and one at (50, 170) returns true.
     */
    private boolean isTouchOutside(View view, MotionEvent event) {
        if ((view != null) && (view instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            view.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top
                    + view.getHeight(), right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void onPicChosen(int index) {
    }

    /**
     * Runs the network work on a new thread and always ends by posting a message with what = type
     * to handler, which dismisses the loading dialog on the main thread.
     */
    public void sendRequest(final int type) {
        new Thread() {
            @Override
            public void run() {
                switch (type) {
                case 0:
                    try {
                        // Insertion order is kept so the text fields go out as rcode, rid,
                        // content.
                        Map<String, Object> textMap = new LinkedHashMap<String, Object>();
                        textMap.put("rcode", "N0008");
                        textMap.put("rid", data.get("id").toString());
                        textMap.put("content", content);

                        Map<String, File> fileMap = new HashMap<String, File>();
                        // Skips the placeholder and any path whose file no longer exists; keys use
                        // the list index, so three pictures give image0, image1 and image2.
                        for (int i = 0; i < pictures.size(); i++) {
                            if (!pictures.get(i).isDefau()) {
                                CommonUtils.debugLog("长度："
                                        + pictures.get(i).getName());
                                File file = new File(pictures.get(i).getName());
                                if (file.exists()) {
                                    fileMap.put("image" + i, file);
                                }
                            }
                        }

                        String response = HttpUploader.post(
                                BaseUrls.fileBaseUrl, textMap, fileMap,
                                AppValue.AppCookie);
                        // The reply string is handed to the main thread, because the dialogs it
                        // leads to cannot be shown from this thread.
                        handler.obtainMessage(type, response).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadingDialog.dismiss();
                        // An empty string fails JSON parsing in handler, which then shows the
                        // "提交失败" dialog.
                        handler.obtainMessage(type, "").sendToTarget();
                    }
                    break;

                case 1:
                    handler.obtainMessage(type).sendToTarget();
                    break;
                }
            }
        }.start();

    }

    /**
     * Shows the loading dialog, then builds the parameters for the mode; only modes 0 and 1 send
     * anything, and any other mode returns before a request is made.
     */
    public void submitRequest(int mode) {
        LoadingDialog.show(this, "");
        if (callback == null) {
            callback = new ResponseCallback() {
                @Override
                public void onResult(ResultBean result) {
                    LoadingDialog.dismiss();
                    // A failed result only dismisses the loading dialog; no message is shown from
                    // here.
                    if (!result.isSucceed()) {
                        return;
                    }
                    // The flag is the mode passed to setRequest_flag below, so it picks the
                    // matching branch.
                    switch (result.getFlag()) {
                    case 0:
                        // 故障维修
                        CommonUtils.debugLog("data:" + result.getStr_result());
                        try {
                            JSONObject obj = new JSONObject(result.getStr_result());
                            String msg = obj.getString("msg");
                            // A "msg" of "ok" shows a success dialog whose button closes the
                            // screen; any other msg is shown both as a toast and in a dialog, and
                            // a reply that is not JSON or has no "msg" gives "提交失败".
                            if (msg.equals("ok")) {
                                CommonUtils.showNoticeDialog(SubmitActivity.this, "提交成功",
                                                new OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            View arg0) {
                                                        finish();
                                                    }
                                                });
                            } else {
                                CommonUtils.showToast(
                                        SubmitActivity.this, msg);
                                CommonUtils.showNoticeDialog(SubmitActivity.this, msg,
                                        null);
                            }
                        } catch (Exception e) {
                            CommonUtils.showNoticeDialog(SubmitActivity.this, "提交失败",
                                    null);
                        }
                        break;

                    case 1:
                        // 意见反馈
                        CommonUtils.debugLog("data:" + result.getStr_result());

                        try {
                            JSONObject obj = new JSONObject(result.getStr_result());
                            String msg = obj.getString("msg");
                            if (msg.equals("ok")) {
                                CommonUtils.showNoticeDialog(SubmitActivity.this, "提交成功",
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    View arg0) {
                                                finish();
                                            }
                                        });
                            } else {
                                CommonUtils.showToast(
                                        SubmitActivity.this, msg);
                                CommonUtils.showNoticeDialog(SubmitActivity.this, msg,
                                        null);
                            }
                        } catch (Exception e) {
                            CommonUtils.showNoticeDialog(SubmitActivity.this, "提交失败",
                                    null);
                        }
                        break;
                    }
                }
            };
        }
        RequestBean request = new RequestBean();
        request.setContext(this);
        request.setRequest_flag(mode);
        request.setListener(callback);

        // LinkedHashMap keeps rcode first, then the mode's key, then content.
        Map<String, String> params = new LinkedHashMap<String, String>();
        switch (mode) {
        case 0:
            params.put("rcode", "N0008");
            params.put("rid", data.get("id").toString());
            break;

        case 1:
            params.put("rcode", "N0005");
            params.put("title", title);
            break;
        default:
            return;
        }
        // content was already URL-encoded in onClick.
        params.put("content", content);
        request.setStr_parmas(params);
        request.setUrl(BaseUrls.fileBaseUrl);
        VolleyRequest.request(request, 1);
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there; msg.what is the type passed to sendRequest.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Same reply handling as the callback: "ok" leads to a success dialog that finishes
            // the screen, another msg is shown as toast and dialog, and unparseable data
            // (including the empty string from a failed upload) shows "提交失败".
            case 0:
                LoadingDialog.dismiss();
                String data = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(data);
                    String result = obj.getString("msg");
                    if (result.equals("ok")) {
                        CommonUtils.showNoticeDialog(SubmitActivity.this, "提交成功",
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        finish();
                                    }
                                });
                    } else {
                        CommonUtils.showToast(
                                SubmitActivity.this, result);
                        CommonUtils.showNoticeDialog(SubmitActivity.this, result,
                                null);
                    }
                } catch (Exception e) {
                    CommonUtils.showNoticeDialog(SubmitActivity.this, "提交失败",
                            null);
                }
                break;

            // Type 1 carries no reply and only closes the loading dialog.
            case 1:
                LoadingDialog.dismiss();
                break;
            }
        }
    };

    /**
     * On each press, hides the soft keyboard when the touch lands outside the focused EditText,
     * then still passes the event on so the touched view receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, event)) {
                // 触摸在view外部
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or failed results skip the picture handling.
        if (resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String path;
        switch (requestCode) {
        case 2:
            // 拍照
            try {
                // The camera result is read from a fixed folder under external storage named
                // "estar" plus picName, not from the returned intent.
                picPath = Environment.getExternalStorageDirectory()
                        + File.separator + "estar" + File.separator
                        + picName;
                // -1 means the placeholder was tapped, so the new picture goes just before it and
                // the placeholder stays last.
                if (selectedIndex < 0) {
                    UploadFile file = new UploadFile();
                    file.setName(picPath);
                    pictures.add(pictures.size() - 1, file);
                } else {
                    pictures.get(selectedIndex).setName(picPath);
                }

                List<UploadFile> list = new ArrayList<UploadFile>();
                // More than 4 entries means 4 pictures plus the placeholder, so the adapter gets a
                // copy without the placeholder and no add slot is shown. With 3 pictures the size
                // is 4 and the full list, placeholder included, is shown.
                if (pictures.size() > 4) {
                    for (UploadFile uploadFile : pictures) {
                        if (!uploadFile.isDefau()) {
                            list.add(uploadFile);
                        }
                    }
                } else {
                    // Shares the same list object, so the adapter sees later insertions directly.
                    list = pictures;
                }
                picAdapter.setFiles(list);
                picAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 3:
            // 相册
            try {
                // The gallery returns a content Uri, which CommonUtils turns into a file path so
                // sendRequest can open it as a File.
                Uri uri = data.getData();
                path = CommonUtils.getPathFromUri(this, uri);

                // Same insert-or-replace and 4-picture limit as the camera branch.
                if (selectedIndex < 0) {
                    UploadFile file = new UploadFile();
                    file.setName(path);
                    pictures.add(pictures.size() - 1, file);
                } else {
                    pictures.get(selectedIndex).setName(path);
                }

                List<UploadFile> list = new ArrayList<UploadFile>();
                if (pictures.size() > 4) {
                    for (UploadFile uploadFile : pictures) {
                        if (!uploadFile.isDefau()) {
                            list.add(uploadFile);
                        }
                    }
                } else {
                    list = pictures;
                }
                picAdapter.setFiles(list);
                picAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        // Also reached after handling codes 2 and 3, so the base class sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_back:
            finish();
            break;

        // Confirm requires a non-empty title; content may be empty here.
        case R.id.submit_confirm:
            title = titleEdit.getText().toString();
            content = contentEdit.getText().toString();
            if (title.length() > 0) {
                try {
                    // URL-encodes with UTF-8, e.g. "a b&c" becomes "a+b%26c"; if encoding throws,
                    // the raw text is sent.
                    content = URLEncoder.encode(content, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Repair mode uploads files on the background path, while feedback goes through
                // Volley with the mode as the request flag.
                if (pageMode == 0) {
                    LoadingDialog.show(this, "");
                    sendRequest(0);
                } else {
                    submitRequest(pageMode);
                }
            } else {
                CommonUtils.showToast(this, "标题不能为空");
            }
            break;

        case R.id.btn_head_right:
            Intent intent = new Intent(SubmitActivity.this,
                    SuggestHistory.class);
            // Flag 2 makes SuggestHistory open in its feedback list mode.
            intent.putExtra("flag", 2);
            startActivity(intent);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);

        // flag：0-故障报修 1-意见反馈
        Intent intent = getIntent();
        // Defaults to repair mode (0) when no flag is passed.
        pageMode = intent.getIntExtra("flag", 0);
        SeriableMap seriableMap = (SeriableMap) intent.getSerializableExtra("data");
        if (seriableMap != null) {
            // data must be read before initViews, which uses it in mode 0.
            data = seriableMap.getMap();
        }
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions match the pictures list even when the adapter hides the placeholder, because
        // the placeholder is always the last entry.
        if (!pictures.get(position).isDefau()) {
            selectedIndex = position;
        } else {
            selectedIndex = -1;
        }

        onPicChosen(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the unread count each time the screen returns, so the badge updates after
        // visiting the history screen; the reply arrives in volleyResult under flag 0.
        requestVolley("N0038", 0, new String[][] { { "type", "2" } }, false);
    }

    @Override
    protected void volleyResult(ResultBean resultBean) {
        super.volleyResult(resultBean);
        LoadingDialog.dismiss();
        ResponseParser parser = new ResponseParser();
        parser.handleResult(this, resultBean);

        // Any parser state other than 1 is handed to IntentNavigator to show a dialog, and the
        // reply is not read further.
        if (parser.getState() != 1) {
            IntentNavigator.showActionDialog(this, parser);
            return;
        }

        switch (resultBean.getFlag()) {
        case 0:
            // 获取最近的历史
            try {
                JSONObject obj = new JSONObject(resultBean.getStr_result());
                String msg = obj.getString("msg");
                // Only the first row's "num" is checked; an empty array hides the badge, and a msg
                // other than "ok" leaves it as it was.
                if (msg.equals("ok")) {
                    JSONArray array = new JSONArray(obj.getString("data"));
                    if (array.length() > 0) {
                        int num = array.getJSONObject(0).getInt("num");
                        if (num > 0) {
                            rightNewBadge.setVisibility(View.VISIBLE);
                        } else {
                            rightNewBadge.setVisibility(View.GONE);
                        }
                    } else {
                        rightNewBadge.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }
}
