/*
 * Settings screen offering logout, password change and, on one server only, account deletion.
 * Logout and a successful deletion reply run the same reset: they clear the cached house list and
 * user info, turn off the stored auth and auto-login flags, blank the saved repair name and phone,
 * start MainActivity and finish all activities.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.MainActivity;
import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.PreferenceUtil;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.ConfirmDialog;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {
	private Button logoutButton;
	private TextView modifyText;
	private RelativeLayout resetLayout;
	@Override
	public void initView(int resId) {
		super.initView(resId);
		setHeadBack(true);
		setHeadTitle("设置");
		logoutButton = (Button) findViewById(R.id.setting_logout);
		logoutButton.setOnClickListener(this);
		modifyText = (TextView) findViewById(R.id.setting_modify);
		modifyText.setOnClickListener(this);
		resetLayout = (RelativeLayout) findViewById(R.id.setting_reset);
		resetLayout.setOnClickListener(this);
		// The deletion row is visible only when the base URL starts with a fixed server prefix.
		if(BaseUrls.baseUrl.startsWith("https://server.example")){
			resetLayout.setVisibility(View.VISIBLE);
		}else{
			resetLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		switch (paramView.getId()) {
		case R.id.setting_logout:{
			// The same reset is repeated in volleyResult, so any change to what logout clears has
			// to be made in both places.
			AppValue.list_house = new ArrayList<>();
			AppValue.m_info = null;
			PreferenceUtil.setBooleanPreference(this, "not_auth", false);
			PreferenceUtil.setBooleanPreference(this, "auto_login", false);
			CommonUtils.saveString(this, "repair_name", "");
			CommonUtils.saveString(this, "repair_tel", "");
			Intent intent = new Intent(SettingActivity.this,MainActivity.class);
			startActivity(intent);
			MyApplication.getInstance().finishAllActivities();
			break;
		}
		case R.id.setting_modify:{
			startActivity(new Intent(SettingActivity.this, PassModif.class));
			break;
		}
		case R.id.setting_reset:
			// Deletion needs confirmation; only dialog_notic_1 sends N1002, with no parameters and
			// result flag 0.
			ConfirmDialog.show(this, "账号注销后无法恢复,是否继续?", new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ConfirmDialog.dismiss();
					switch (v.getId()) {
					case R.id.dialog_notic_1:
						LoadingDialog.show(SettingActivity.this, "");
						requestVolley("N1002", 0, null, false);
						break;
					default:
						break;
					}
				}
			}, "立即注销", "取消");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_setting);
	}

	@Override
	protected void volleyResult(ResultBean resultBean) {
		super.volleyResult(resultBean);
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, resultBean);
		if (parser.getState() != 1	) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}
		switch (resultBean.getFlag()) {
		// Flag 0 answers the deletion request; on success the user is signed out exactly as on
		// logout.
		case 0:
			try {
				AppValue.list_house = new ArrayList<>();
				AppValue.m_info = null;
				PreferenceUtil.setBooleanPreference(this, "not_auth", false);
				PreferenceUtil.setBooleanPreference(this, "auto_login", false);
				CommonUtils.saveString(this, "repair_name", "");
				CommonUtils.saveString(this, "repair_tel", "");
				Intent intent = new Intent(SettingActivity.this,MainActivity.class);
				startActivity(intent);
				MyApplication.getInstance().finishAllActivities();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
