/*
 * Base activity that every screen extends: it removes the window title and registers itself with
 * MyApplication's activity stack for its lifetime. It also builds a UiHelper and a
 * SharedPrefsCache, and supplies header helpers and network request methods. Views passed to
 * setListener, and the header buttons, all send their clicks to onClick, where only the back
 * button is handled here. Requests send a map of rcode plus caller parameters to VolleyRequest.
 * Every response comes back through one shared callback to volleyResult, whose base version
 * dismisses LoadingDialog.
 */
package com.galbedor.managepro.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Resource ids of the header title, the right image button and the back button.
	 */
	protected int head_title = R.id.head_title;
	protected int head_rbtn = R.id.imgbtn_head_right;
	protected int head_back = R.id.head_back;
	public UiHelper BaseUi;
	public SharedPrefsCache BaseData;

	public void initView(int layoutId) {

		this.setContentView(layoutId);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before any content view is set, so it comes ahead of super.onCreate and before
		// initView can be called.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 入栈
		MyApplication.getInstance().pushActivity(this);

		CommonUtils.debugLog("进入创建方法");

		// Built after pushActivity, because UiHelper measures the screen through MyApplication's
		// topActivity while it is being constructed.
		BaseUi = new UiHelper(this);
		BaseData = new SharedPrefsCache();

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移出
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header back button is handled, by finishing the activity; all other ids fall
		// through with no action here.
		case R.id.head_back:
			finish();
			break;
		}
	}

	// 添加全局监听器
	public void setListener(View... views) {
		// Each view gets this activity as its listener, so all clicks reach onClick and are told
		// apart there by view id.
		for (int i = 0; i < views.length; i++) {
			views[i].setOnClickListener(this);
		}
	}

	protected void setHeadBack(boolean isShow) {
		ImageButton back_btn = (ImageButton) findViewById(R.id.head_back);
		if (!isShow) {
			back_btn.setVisibility(View.GONE);
			return;
		}
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

	}

	protected void setHeadTitle(String title) {
		TextView nd_title = (TextView) findViewById(R.id.head_title);
		// An empty title hides the title view; a null title throws NullPointerException at
		// length().
		if (title.length() == 0) {
			nd_title.setVisibility(View.GONE);
		} else {
			nd_title.setVisibility(View.VISIBLE);
			nd_title.setText(title);
		}
	}

	protected void setHeadRIBtn(boolean isShow) {
		// Controls the right image button, while setHeadRBtn controls the right text button
		// btn_head_right.
		ImageButton back_btn = (ImageButton) findViewById(R.id.imgbtn_head_right);
		if (!isShow) {
			back_btn.setVisibility(View.GONE);
			return;
		}
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

	}

	protected void setHeadRBtn(String title) {
		Button nd_rbtn = (Button) findViewById(R.id.btn_head_right);
		if (title.length() == 0) {
			nd_rbtn.setVisibility(View.GONE);
		} else {
			nd_rbtn.setVisibility(View.VISIBLE);
			nd_rbtn.setOnClickListener(this);
			nd_rbtn.setText(title);
		}
	}

	/**
	 * 网络请求
	 * 
	 * @param rcode
	 *            请求指令
	 * @param requestFlag
	 *            请求标志
	 * @param params
	 *            请求参数
	 */
	protected void requestVolley(String rcode, int requestFlag,
			String[][] params, boolean isShowLoading) {
		// The callback is created once and reused for every later request from this activity, so
		// every response, whatever the request, arrives at the same volleyResult.
		if (volleyListener == null) {
			volleyListener = new ResponseCallback() {
				@Override
				public void onResult(ResultBean resultBean) {
					volleyResult(resultBean);
				}
			};
		}
		Map<String, String> str_parmas = new HashMap<String, String>();
		// rcode is put first, so a params row whose key is rcode replaces it. Each row is read as
		// key at index 0 and value at index 1, and a later duplicate key wins. For rcode "list"
		// and params {{"page","1"}} the map is {rcode=list, page=1}.
		str_parmas.put("rcode", rcode);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				str_parmas.put(params[i][0], params[i][1]);
			}
		}
		RequestBean requestBean = new RequestBean();
		requestBean.setContext(this);
		requestBean.setRequest_flag(requestFlag);
		requestBean.setListener(volleyListener);
		requestBean.setStr_parmas(str_parmas);
		// requestVolley passes 1 and requestRouter passes 0 as the second argument; apart from
		// that, the two methods build the same request.
		VolleyRequest.request(requestBean, 1);
	}

	protected void requestRouter(String rcode, int requestFlag,
			String[][] params) {
		if (volleyListener == null) {
			volleyListener = new ResponseCallback() {
				@Override
				public void onResult(ResultBean resultBean) {
					volleyResult(resultBean);
				}
			};
		}
		Map<String, String> str_parmas = new HashMap<String, String>();
		str_parmas.put("rcode", rcode);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				str_parmas.put(params[i][0], params[i][1]);
			}
		}
		RequestBean requestBean = new RequestBean();
		requestBean.setContext(this);
		requestBean.setRequest_flag(requestFlag);
		requestBean.setListener(volleyListener);
		requestBean.setStr_parmas(str_parmas);
		VolleyRequest.request(requestBean, 0);
	}

	/**
	 * The base handling only dismisses the loading dialog; overriding methods receive every
	 * response from both request methods.
	 */
	protected void volleyResult(ResultBean resultBean) {
		LoadingDialog.dismiss();
	}

	protected ResponseCallback volleyListener;

}
