/*
 * Hosts the home page: a cached X5WebView showing a server page, plus a native gift popup that is
 * driven by the W0002 request. onResume calls refreshUiShow, which sends that request when
 * AppValue.currentArea differs from the area of the last successful response, and also reloads the
 * page except on the first pass. volleyResult copies contact settings into AppValue and builds a
 * UIPopup from the response. UI changes go through uihandler: message 2 shows the popup, 1 follows
 * its action, and 3 and 4 show and hide the loading dialog. Web file-chooser callbacks wait in
 * fields until onActivityResult answers them.
 */
package com.galbedor.managepro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.WebViewInterface;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.UIPopup;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.util.WebViewHelper;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 首页

@SuppressLint("SetJavaScriptEnabled")
public class FragIndex extends Fragment {
	LinearLayout contentLayout; // 整个页面内容
	private View rootView; // 缓存Fragment view

	private BaseActivity currentActivity;
	private Context context;

	/**
	 * webview
	 */
	FrameLayout videoLayout;
	private X5WebView wViewContent;

	/**
	 * Relative page path; initView turns it into a full address with CommonUtils.buildApiUrl
	 * before loading.
	 */
	private String currentUrl = "/mobile/module/index/index.aspx";
	// 标识 第一次加载数据 使用onresume
	private boolean isFirst = true;
	/**
	 * Set only after a successful W0002 response, so a failed request makes the next onResume try
	 * again.
	 */
	private Buildings currentBuildings; // 当前楼盘

	/**
	 * Pending web file-chooser callbacks, one for single and one for multiple selection;
	 * onActivityResult answers them and clears them.
	 */
	private ValueCallback<Uri> uploadFile;
	private ValueCallback<Uri[]> uploadFiles;
	private PopupWindow giftPopup;
	IX5WebChromeClient.CustomViewCallback customViewCallback;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Built from the "uipopup" object of the last response, or null when that response had none.
	 */
	private UIPopup currentUiPopup;
	private SharedPreferences appShare = null;

	/**
	 * Created on first use in requestVolley and reused for every later request.
	 */
	protected ResponseCallback volleyListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = (BaseActivity) getActivity();
		context = getActivity();

		appShare = context.getSharedPreferences("galbedor_app",
				Context.MODE_PRIVATE);

		screenWidth = currentActivity.BaseUi.screenSize.width;
		screenHeight = currentActivity.BaseUi.screenSize.height;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated only once and kept across view recreation, so the WebView and its
		// loaded page survive tab switches.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.frag_index, null);

			initView(rootView);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。

		ViewGroup parent = (ViewGroup) rootView.getParent();

		if (parent != null) {

			parent.removeView(rootView); // 已经有parent的，从parent中删除
		}

		return rootView;

	}

	@Override
	public void onDestroy() {
		if (wViewContent != null) {
			// The WebView is removed from its parent before destroy().
			contentLayout.removeView(wViewContent);
			wViewContent.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUiShow();
	}

	/**
	 * Receives the steps posted by page, popup and network callbacks: 1 follows the popup's
	 * action, 2 shows the popup, 3 shows loading, 4 hides it.
	 */
	Handler uihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 礼品弹出窗口按钮
				giftPopup.dismiss();
				IntentNavigator.openPageByType(context, currentUiPopup.getActionType(),
						currentUiPopup.getActionUrl());
				break;
			case 2: // 礼品弹出窗口
				// The id of the last popup shown is read from the galbedor_app preferences under
				// "ui_popup"; a type 1 popup with the same id is not shown again. For example,
				// stored "7" with id 7 and type 1 returns early, while type 0 shows it again.
				String uiPopupString = appShare.getString("ui_popup", "");
				if (currentUiPopup != null) {
					if (uiPopupString.equals("" + currentUiPopup.getId())
							&& currentUiPopup.getType() == 1) { // 一次弹窗
						return;
					}
					showGiftWindows();
					// The id is stored only after the popup is shown, so the check in the next
					// message 2 can see it.
					CommonUtils.saveString(context, "ui_popup",
							"" + currentUiPopup.getId());
				}
				break;
			case 3: // Loading 画面
				// The check avoids stacking a second dialog when two page starts send message 3.
				if (!LoadingDialog.isShowing()) {
					LoadingDialog.show(context, "");
				}
				break;
			case 4: // 关闭Loading 画面
				LoadingDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化界面
	 * 
	 * @param v
	 */
	private void initView(View v) {
		contentLayout = (LinearLayout) v.findViewById(R.id.content_layout);
		videoLayout = (FrameLayout) v.findViewById(R.id.videoLayout);

		wViewContent = (X5WebView) rootView.findViewById(R.id.webview_show);
		wViewContent.clearHistory();
		wViewContent.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		// Page scripts can reach WebViewInterface under the name "app".
		wViewContent.addJavascriptInterface(new WebViewInterface(), "app");
		WebViewHelper.setupWebView(getActivity(), wViewContent,
				new WebViewHelper.WebViewCallback() {
					@Override
					public void onProgressChanged2(int newProgress) {
						// Loading is hidden only at full progress and only while a dialog is
						// shown, which avoids extra dismiss messages during loading.
						if (newProgress == 100 && LoadingDialog.isShowing()) {
							uihandler.obtainMessage(4)
									.sendToTarget();
						}
						super.onProgressChanged2(newProgress);
					}
					@Override
					public void onFileChooser(ValueCallback<Uri> uploadFile,
											  ValueCallback<Uri[]> uploadFiles) {
						super.onFileChooser(uploadFile, uploadFiles);
						// The callbacks are kept until the chooser activity returns, where
						// onActivityResult hands back the chosen file.
						FragIndex.this.uploadFile = uploadFile;
						FragIndex.this.uploadFiles = uploadFiles;
						openFileChooseProcess();
					}
					@Override
					public void onPageStarted2(WebView view, String url,
											   Bitmap favicon) {
						super.onPageStarted2(view, url, favicon);
						uihandler.obtainMessage(3)
								.sendToTarget();
					}
				});
		wViewContent.loadUrl(CommonUtils.buildApiUrl(currentUrl));
	}

	private void openFileChooseProcess() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		// Request code 0 is the one that onActivityResult answers for the web chooser.
		startActivityForResult(Intent.createChooser(i, "文件选择"), 0);
	}

	/**
	 * 刷新页面,更新数据和界面
	 */
	private void refreshUiShow() {
		try {
			if (AppValue.currentArea != null) {
				// A request is made when no area has been confirmed yet or the selected area id
				// has changed. With the same id, onResume does nothing.
				if (currentBuildings == null
						|| AppValue.currentArea.getId() != currentBuildings
								.getId()) {

					// On the first pass initView has already loaded the page, so only the request
					// is sent.
					if (!isFirst) {
						wViewContent.reload();
					} else {
						isFirst = false;
					}
					RequestData(0);
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * 请求数据
	 * 
	 * @param index
	 */
	private void RequestData(int index) {
		// Index 0 is the only case; it sends W0002 with request flag 2, which is the flag
		// volleyResult handles.
		switch (index) {
		case 0: {
			requestVolley("W0002", 2, null, false);
		}
			break;
		}
	}

	/**
	 * 弹出礼品窗口
	 */
	private void showGiftWindows() {
		if (currentUiPopup == null) {
			return;
		}
		final ImageView imageView;
		View parentView = LayoutInflater.from(context).inflate(
				R.layout.popup_index_gift, null);
		// The content view has to be focusable so that its key listener below receives the back
		// key.
		parentView.setFocusable(true);
		parentView.setFocusableInTouchMode(true);

		ImageView imageView2 = (ImageView) parentView
				.findViewById(R.id.indexgift_close);

		imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (v.getId() == R.id.indexgift_close) {
						giftPopup.dismiss();
						giftPopup = null;
					}
				} catch (Exception e) {
				}
			}
		});

		imageView = (ImageView) parentView.findViewById(R.id.indexgift_img);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (v.getId() == R.id.indexgift_img) {
						uihandler.obtainMessage(1)
								.sendToTarget();
					}
				} catch (Exception e) {
				}
			}
		});

		// The popup spans the full screen width, and its height follows the image, which is
		// resized after it loads.
		giftPopup = new PopupWindow(parentView, currentActivity.BaseUi.screenSize
				.width, ViewGroup.LayoutParams.WRAP_CONTENT);

		giftPopup.setFocusable(true);
		giftPopup.setOutsideTouchable(false);
		int x = Build.VERSION.SDK_INT;
		// On SDK 24 the popup is placed with an explicit y offset, because gravity placement is
		// not used there. Before the image arrives, a height of half the screen width is assumed.
		// With 1080×1920 and position 0, y = 960 − 270 = 690; any other position gives y = 1920 −
		// 1080 = 840.
		if (x == 24) { // Android 7.0 需要手动计算弹出位置
			giftPopup.showAtLocation(
					rootView,
					Gravity.NO_GRAVITY,
					0,
					currentUiPopup.getPosition() == 0 ? (screenHeight / 2 - screenWidth / 2 / 2)
							: screenHeight - screenWidth);
		} else {
			giftPopup.showAtLocation(rootView,
					currentUiPopup.getPosition() == 0 ? Gravity.CENTER_VERTICAL
							| Gravity.CENTER : Gravity.BOTTOM, 0, 0);
		}
		giftPopup.setBackgroundDrawable(new BitmapDrawable());

		WindowManager.LayoutParams lp = currentActivity.getWindow()
				.getAttributes();
		// The activity window is dimmed to 30% while the popup is open; onDismiss restores full
		// alpha.
		lp.alpha = 0.3f;
		currentActivity.getWindow().setAttributes(lp);
		giftPopup.update();
		giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = currentActivity.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				currentActivity.getWindow().setAttributes(lp);
				// Clearing the field lets the image callback below skip its update once the popup
				// is gone.
				giftPopup = null;
			}
		});

		parentView.setOnKeyListener(new View.OnKeyListener() {// 监控返回键

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == event.KEYCODE_BACK) {
							giftPopup.dismiss();
						}
						// Returning false leaves the back key unconsumed after the popup is
						// dismissed.
						return false;
					}
				});

		ImageLoader.getInstance().displayImage(currentUiPopup.getPic(), imageView,
				ImageOptions.createOptions(false),
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, android.view.View view,
							com.nostra13.universalimageloader.core.assist.FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String imageUri, android.view.View view,
							Bitmap loadedImage) {
						// The image is scaled to the full screen width, keeping its aspect ratio.
						// For example, a 600×400 bitmap on a 1080-wide screen gets dh = 400 × 1080
						// / 600 = 720.
						int dw = screenWidth;
						int width = loadedImage.getWidth();
						int dh = (loadedImage.getHeight()) * dw / width;
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view
								.getLayoutParams();
						layout.height = dh;
						layout.width = dw;
						view.setLayoutParams(layout);
						if (Build.VERSION.SDK_INT == 24) { // Android 7.0 需要手动重新计算弹出位置
							// Now that the real height is known, the SDK 24 position is
							// recomputed. With dh = 720 on a 1920-high screen, position 0 gives
							// 960 − 360 = 600; otherwise it gives 1920 − 720 = 1200.
							int y = currentUiPopup.getPosition() == 0 ? (screenHeight / 2 - dh / 2)
									: screenHeight - dh;
							if (giftPopup != null)
								giftPopup.update(0, y, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, android.view.View arg1) {
					}
				});

	}

	// 文件选择回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri result = null;
		// Each pending callback is given a value and cleared. The single-selection callback gets
		// the Uri itself, and the multiple-selection one gets a one-element array. Result codes
		// other than OK and CANCELED leave both callbacks pending.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (null != uploadFile) {
					if (null != data && resultCode == Activity.RESULT_OK) {
						result = data.getData();
					}
					uploadFile.onReceiveValue(result);
					uploadFile = null;
				}
				if (null != uploadFiles) {
					if (null != data && resultCode == Activity.RESULT_OK) {
						result = data.getData();
					}
					uploadFiles.onReceiveValue(result == null ? null : new Uri[] { result });
				}
				uploadFiles = null;
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				if (null != uploadFile) {
					// On cancel, both callbacks receive null, so the page still gets an answer.
					uploadFile.onReceiveValue(null);
					uploadFile = null;
				}
				if (null != uploadFiles) {
					uploadFiles.onReceiveValue(null);
				}
				uploadFiles = null;
				break;

			default:
				break;
			}
		}
	}

	protected void requestVolley(String rcode, int request_flag, String[][] values,
			boolean multiRequest) {
		CommonUtils.debugLog("请求网络数据");
		if (volleyListener == null) {
			volleyListener = new ResponseCallback() {
				@Override
				public void onResult(ResultBean result) {
					volleyResult(result);
				}
			};
		}
		// Each row of values is a key/value pair. A later row with the same key, including
		// "rcode", overwrites the earlier value.
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("rcode", rcode);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				parmas.put(values[i][0], values[i][1]);
			}
		}

		RequestBean request_obj = new RequestBean();
		request_obj.setContext(context);
		request_obj.setRequest_flag(request_flag); // 请求标识
		request_obj.setListener(volleyListener);
		request_obj.setStr_parmas(parmas);

		VolleyRequest.request(request_obj, 1); // 连接网络
	}

	protected void volleyResult(ResultBean obj) {
		// Loading is hidden on every response, before its state is checked.
		LoadingDialog.dismiss();
		ResponseParser response = new ResponseParser();
		response.handleResult(currentActivity, obj);
		// A state other than 1 shows the action dialog and skips parsing, so currentBuildings
		// stays unchanged.
		if (response.getState() != 1) { // 异常
			IntentNavigator.showActionDialog(context,
					response);
			return;
		}
		switch (obj.getFlag()) {
		case 2:
			try {

				JSONObject data = new JSONObject(obj.getStr_result());
				String msg = data.getString("msg");
				// On "ok", each optional field is copied into AppValue only when present, so
				// absent keys keep their previous values.
				if (msg.equals("ok")) {

					if (data.has("shopminmoney")) {
						AppValue.shopMinMoney = data.getDouble("shopminmoney");
					}
					if (data.has("reltel"))
						AppValue.relTel = data.getString("reltel");
					if (data.has("relqq"))
						AppValue.relQQ = data.getString("relqq");
					if (data.has("relnet"))
						AppValue.relNet = data.getString("relnet");
					if (data.has("relcompany"))
						AppValue.relCompany = data.getString("relcompany");

					if (data.has("minetel")) {
						AppValue.mineTel = data.getString("minetel");
					}

					// "uipopup" is a JSON object nested as a string; an empty string means no
					// popup and clears currentUiPopup.
					if (data.has("uipopup")
							&& data.getString("uipopup").length() > 0) { // 弹窗信息
						data = new JSONObject(data.getString("uipopup"));
						currentUiPopup = new UIPopup();
						currentUiPopup.setId(data.getInt("id"));
						currentUiPopup.setType(data.getInt("type"));
						currentUiPopup.setPosition(data.getInt("position"));
						currentUiPopup.setActionType(data.getInt("actionType"));
						currentUiPopup.setActionUrl(data.getString("actionUrl"));
						currentUiPopup.setPic(data.getString("pic"));
						uihandler.obtainMessage(2)
								.sendToTarget();
					} else {
						currentUiPopup = null;
					}
					uihandler.obtainMessage(4)
							.sendToTarget();

					currentBuildings = AppValue.currentArea;
				} else {
					CommonUtils.showToast(context, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
