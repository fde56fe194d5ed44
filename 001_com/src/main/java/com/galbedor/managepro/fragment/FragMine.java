/*
 * Shows the "mine" page: the user's name, phone, verification-state icon, score and contact phone
 * from AppValue, plus rows that open other activities. The view is inflated once and reused.
 * refreshUserInfo runs after binding and again on every onResume, but it redraws the user fields
 * only when name, phone or auth type differ from a cloned snapshot kept in house. Repair history
 * requires the current area to be verified; otherwise a confirm dialog offers HouseActivity
 * instead.
 */
package com.galbedor.managepro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.managepro.MyApplication;
import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.AboutActivity;
import com.galbedor.managepro.activity.AuthActivity;
import com.galbedor.managepro.activity.HouseActivity;
import com.galbedor.managepro.activity.InfoActivity;
import com.galbedor.managepro.activity.IntegralActivity;
import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.activity.OrderActivity;
import com.galbedor.managepro.activity.RecvAddressManageActivity;
import com.galbedor.managepro.activity.RepairHistoryActivity;
import com.galbedor.managepro.activity.SettingActivity;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.House;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.ConfirmDialog;

/**
 * 我的
 *
 */
public class FragMine extends Fragment implements View.OnClickListener {

	/**
	 * This value comes from MyApplication's topActivity() rather than getActivity(), and it is
	 * used for the screen width in bindViews.
	 */
	private BaseActivity activity;
	private Context context;
	private View rootView;

	private TextView ordersText, repairsText, infoText, authText, addressText, settingText, aboutText;
	private LinearLayout infoLayout, kabaoLayout, jifenLayout;

	/**
	 * A clone of AppValue.m_info from the last redraw, compared against it to decide whether a
	 * redraw is needed.
	 */
	private House house;
	private TextView nicknameText, telText, relTelText, jifenText;
	private ImageView userStateImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) MyApplication.getInstance().topActivity();
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// As in the home page, the inflated view is cached, and it is detached from any old parent
		// before being returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_mine, null);
			bindViews(rootView);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUserInfo();
	}

	private void bindViews(View v) {
		RelativeLayout.LayoutParams llParams;
		llParams = (RelativeLayout.LayoutParams) ((ImageView) rootView
				.findViewById(R.id.mine_top)).getLayoutParams();
		llParams.width = activity.BaseUi.screenSize
				.width;
		// The header image is given a 2:1 ratio across the screen width; for example, 1080 wide
		// gives 540 high.
		llParams.height = llParams.width / 2;

		kabaoLayout = (LinearLayout) v.findViewById(R.id.mine_kabao);
		kabaoLayout.setOnClickListener(this);
		jifenLayout = (LinearLayout) v.findViewById(R.id.mine_jifen);
		jifenLayout.setOnClickListener(this);
		ordersText = (TextView) v.findViewById(R.id.mine_orders);
		ordersText.setOnClickListener(this);
		repairsText = (TextView) v.findViewById(R.id.mine_repairs);
		repairsText.setOnClickListener(this);
		infoText = (TextView) v.findViewById(R.id.mine_info);
		infoText.setOnClickListener(this);
		authText = (TextView) v.findViewById(R.id.mine_auth);
		authText.setOnClickListener(this);
		addressText = (TextView) v.findViewById(R.id.mine_address);
		addressText.setOnClickListener(this);
		settingText = (TextView) v.findViewById(R.id.mine_setting);
		settingText.setOnClickListener(this);

		aboutText = (TextView) v.findViewById(R.id.mine_about);
		aboutText.setOnClickListener(this);

		nicknameText = (TextView) v.findViewById(R.id.mine_nickname);
		telText = (TextView) v.findViewById(R.id.mine_tel);
		userStateImage = (ImageView) v.findViewById(R.id.mine_userstate);
		relTelText = (TextView) v.findViewById(R.id.mine_reltel);
		jifenText = (TextView) v.findViewById(R.id.mine_txtjifen);

		// The score and contact phone are taken once from AppValue here; refreshUserInfo later
		// updates only the score.
		jifenText.setText("我的积分(" + AppValue.score + ")");

		relTelText.setText(AppValue.mineTel);

		infoLayout = (LinearLayout) v.findViewById(R.id.layout_info);
		infoLayout.setOnClickListener(this);

		refreshUserInfo();
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// With no user info, nothing is refreshed, not even the score.
		if (AppValue.m_info == null)
			return;
		// The score is rewritten on every call, even when the comparison below skips the rest.
		jifenText.setText("我的积分(" + AppValue.score + ")");
		if (house != null && house.getName().equals(AppValue.m_info.getName())
				&& house.getTel().equals(AppValue.m_info.getTel())
				&& house.getAuthtype() == AppValue.m_info.getAuthtype())
			return;
		CommonUtils.debugLog("需要刷新数据");
		try {
			// A clone is stored so that later changes to AppValue.m_info show up as differences on
			// the next resume.
			house = (House) AppValue.m_info.clone();
			nicknameText.setText(house.getName());
			telText.setText(house.getTel());
			// Auth types 0, 1 and 2 each select an icon; any other value leaves the previous icon
			// in place.
			switch (house.getAuthtype()) {
				case 0:
					userStateImage.setImageResource(R.drawable.mine_13);
					break;
				case 1:
					userStateImage.setImageResource(R.drawable.mine_14);
					break;
				case 2:
					userStateImage.setImageResource(R.drawable.mine_15);
					break;
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.mine_info:
				intent = new Intent(context, HouseActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_orders:
				intent = new Intent(context, OrderActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_repairs:
				// Repair history opens only when the current area is verified. Otherwise a dialog
				// offers verification, and only its dialog_notic_1 button opens HouseActivity.
				if (!AppValue.currentArea.isAuth()) {
					ConfirmDialog.show(context,
							getResources().getString(R.string.auth_error)
									+ ",是否立即认证房产?",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ConfirmDialog.dismiss();
									switch (v.getId()) {
										case R.id.dialog_notic_1:
											Intent intent = new Intent(
													context,
													HouseActivity.class);
											startActivity(intent);
											break;
										default:
											break;
									}
								}
							}, "立即认证", "暂不认证");
					return;
				}
				intent = new Intent(context, RepairHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_auth: // 跳转认证
				intent = new Intent(context, AuthActivity.class);
				// pageFlag 1 is passed to AuthActivity as an extra.
				intent.putExtra("pageFlag", 1);
				startActivity(intent);
				break;
			case R.id.mine_address: // 地址管理
				intent = new Intent(context, RecvAddressManageActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_setting:
				intent = new Intent(context, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_about:
				intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_info:
				// InfoActivity is started for a result with request code 1.
				startActivityForResult(new Intent(context, InfoActivity.class), 1);
				break;
			case R.id.mine_kabao:
				intent = new Intent(context, MobileActivity.class);
				// The voucher page is opened in MobileActivity as a full address built from
				// BaseUrls.baseUrl.
				intent.putExtra("url", BaseUrls.baseUrl + "/mobile/Integral/VoucherList.aspx");
				startActivity(intent);
				break;
			case R.id.mine_jifen:
				intent = new Intent(context, IntegralActivity.class);
				startActivity(intent);
				break;
		}

	}

}
