/*
 * Shows one release record passed in through the "modifyRelease" extra, with the "pageFlag" extra
 * choosing the mode: 2 is the used-goods mode, while 1 and 3 share the other branch. refreshUi
 * fills the views from releaseInfo, and clicks either open edit, contract or pay screens or send
 * requests whose second argument matches a case of volleyResult. That callback reloads the record
 * (0), confirms a delete (1), fills the shared DataCache price lists and then opens the pay popup
 * (2, 3), or opens PayActivity for a created order (4). Returning from the edit or contract screen
 * with RESULT_OK reloads the record.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.model.UserInfo;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.LogUtil;
import com.galbedor.powerhelp.util.PriceCalculator;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseDetailActivity extends BaseActivity {

	/**
	 * Read from the "pageFlag" extra and 0 when absent; it picks the title, the delete request,
	 * which price list is used and whether certify state matters.
	 */
	int pageType;

	private TextView titleView, typeView, uptimeView, releaseStateView,
			checkStateView, checkResultView;
	private LinearLayout checkLayout;
	private Button deleteButton, detailButton, submitButton;

	/**
	 * Comes from the "modifyRelease" extra; refreshUi does nothing while it is null, and the
	 * detail reload writes its fields in place.
	 */
	UserInfo releaseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageType = getIntent().getIntExtra("pageFlag", 0);
		releaseInfo = (UserInfo) getIntent().getSerializableExtra(
				"modifyRelease");
		initView(R.layout.activity_releasedetail);
	}

	@Override
	public void initView(int resId) {
		super.initView(resId);
		String title = "";
		// Only mode 2 gets a non-empty title; every other mode passes "" to setHeadBack.
		switch (pageType) {
		case 1:
			title = "";
			break;
		case 2:
			title = "二手商品详情";
			break;
		case 3:
			title = "";
			break;
		default:
			break;
		}
		setHeadBack(title);
		titleView = (TextView) findViewById(R.id.releasedetail_title);
		typeView = (TextView) findViewById(R.id.releasedetail_type);
		uptimeView = (TextView) findViewById(R.id.releasedetail_uptime);
		releaseStateView = (TextView) findViewById(R.id.releasedetail_releasestate);
		checkStateView = (TextView) findViewById(R.id.releasedetail_checkstate);
		checkResultView = (TextView) findViewById(R.id.releasedetail_checkresult);
		deleteButton = (Button) findViewById(R.id.releasedetail_del);
		deleteButton.setOnClickListener(this);
		detailButton = (Button) findViewById(R.id.releasedetail_detail);
		detailButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.releasedetail_submit);
		// The submit button gets its click listener only in refreshUi, for release states 2 and 4,
		// and for state 3 in mode 2 when uncertified.
		checkLayout = (LinearLayout) findViewById(R.id.layout_check);

		refreshUi();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the edit screen and 2 from the contract screen; both reload
		// the record as request code 0, sending type "1" in mode 2 and "0" otherwise.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
			case 2:
				LoadingDialog.show(this, "");
				requestVolley("708", 0, new String[][] {
						{ "", releaseInfo.getReleaseId() + "" },
						{ "type", pageType == 2 ? "1" : "0" } }, false, true);
				break;
			default:
				break;
			}
		}
	}

	// 刷新页面信息
	private void refreshUi() {
		if (releaseInfo != null) {
			titleView.setText(releaseInfo.getPhone());
			typeView.setText(releaseInfo.getTypeName());
			uptimeView.setText(ToastUtil.formatDate(releaseInfo.getUptime(),
					"yyyy-MM-dd"));
			// The check section shows for any non-zero release state, and is hidden for state 0.
			if (releaseInfo.getReleaseState() != 0) {
				checkLayout.setVisibility(View.VISIBLE);
				checkStateView.setText(releaseInfo.getCheckState() == 1 ? ""
						: "");
				String res = releaseInfo.getCheckResult();
				checkResultView.setText(res.length() == 0 ? "" : res);
			} else
				checkLayout.setVisibility(View.GONE);
			// The release state picks the labels and buttons: state 3 hides delete, and in mode 2
			// also shows the certify state (0 unverified, 1 waiting, any other value verified).
			switch (releaseInfo.getReleaseState()) {
			case 0:
				releaseStateView.setText("");
				break;
			case 1:
				releaseStateView.setText("");
				break;
			case 2:
				releaseStateView.setText("");
				submitButton.setVisibility(View.VISIBLE);
				submitButton.setOnClickListener(this);
				submitButton.setText("");
				detailButton.setText("");
				break;
			case 3:
				detailButton.setText("");
				deleteButton.setVisibility(View.GONE);
				if (pageType != 2)
					releaseStateView.setText("");
				else {
					if (releaseInfo.getCertifyState() == 0)
						releaseStateView.setText("发布成功 | 未认证");
					else if (releaseInfo.getCertifyState() == 1)
						releaseStateView.setText("发布成功 | 等待认证");
					else
						releaseStateView.setText("发布成功 | 认证成功");
				}
				// Only an uncertified used-goods record in state 3 gets the submit button, which
				// leads to the contract screen.
				if (pageType == 2 && releaseInfo.getCertifyState() == 0) {
					submitButton.setVisibility(View.VISIBLE);
					submitButton
							.setOnClickListener(ReleaseDetailActivity.this);
					submitButton.setTag("");
				}
				break;
			case 4:
				detailButton.setText("");
				deleteButton.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
				submitButton.setText("");
				submitButton.setOnClickListener(this);
				releaseStateView.setText("");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Deletion sends "709" in modes 1 and 3 and "710" in mode 2, both as request code 1, whose
		// success shows a ConfirmDialog.
		case R.id.releasedetail_del:
			LoadingDialog.show(this, "");
			switch (pageType) {
			case 1:
			case 3:
				requestVolley("709", 1, new String[][] {
						{ "", releaseInfo.getReleaseId() + "" } }, false, true);
				break;
			case 2:
				requestVolley("710", 1,
						new String[][] { { "", releaseInfo.getReleaseId() + "" } }, false,
						true);
				break;
			}
			break;
		// Opens an edit screen without passing releaseInfo: the buy edit screen in mode 2,
		// otherwise ReleaseEditActivity with the current mode.
		case R.id.head_btn_right2:
			if (pageType == 2) {
				Intent intent = new Intent(this, ReleaseBuyEditActivity.class);
				intent.putExtra("", 10);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ReleaseEditActivity.class);
				intent.putExtra("pageFlag", pageType);
				intent.putExtra("", 10);
				startActivity(intent);
			}
			break;
		// Passes the current record to the edit screen under request code 1, so a RESULT_OK return
		// reloads the details.
		case R.id.releasedetail_detail:
			Intent intent = new Intent(this, ReleaseEditActivity.class);
			intent.putExtra("pageFlag", pageType);
			Bundle bundle = new Bundle();
			bundle.putSerializable("modifyRelease", releaseInfo);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.releasedetail_submit:
			// In state 3 only the used-goods, uncertified case acts, opening the contract screen
			// under request code 2 with the release id.
			if (releaseInfo.getReleaseState() == 3) {
				if (releaseInfo.getReleaseState() == 3 && pageType == 2
						&& releaseInfo.getCertifyState() == 0) {
					Intent intent2 = new Intent(this, ContractActivity.class);
					intent2.putExtra("", releaseInfo.getReleaseId());
					intent2.putExtra("contractFlag", 1);
					startActivityForResult(intent2, 2);
				}
			} else {
				// The price list is fetched lazily: when the cache for this mode is null, it is
				// requested (code 2 or 3) and the popup opens from volleyResult instead of here.
				if (pageType == 1 || pageType == 3) {
					if (DataCache.priceList == null) {
						LoadingDialog.show(this, "");
						requestVolley("302", 2, null,
								false, false);
						break;
					}
				} else {
					if (DataCache.usedPriceList == null) {
						LoadingDialog.show(this, "");
						requestVolley("304", 3, null,
								false, false);
						break;
					}
				}
				// State 2 opens the popup with flag 0 and state 4 with flag 1; other states open
				// nothing.
				if (releaseInfo.getReleaseState() == 2) {
					showPayPopup(0);
				} else if (releaseInfo.getReleaseState() == 4) {
					showPayPopup(1);
				}
			}
			break;
		default:
			break;
		}
	}

	// 解析具体信息
	@Override
	protected void volleyResult(ResponseWrapper res) {
		super.volleyResult(res);
		LoadingDialog.dismiss();
		// The loading dialog is dismissed before the status check, so a failed status leaves the
		// screen unchanged without a spinner.
		PagedResult pr = new PagedResult();
		pr.parse(this, res);
		if (pr.getStatus() != 1)
			return;
		switch (res.getRequestCode()) {
		case 0:// 发布信息详情
			try {
				// Only the first array element is read; a missing key throws, is caught below, and
				// skips refreshUi, leaving earlier setters already applied.
				JSONArray dataArray = new JSONArray(pr.getData());
				JSONObject ob = dataArray.getJSONObject(0);
				releaseInfo.setReleaseId(ob.getInt(""));
				releaseInfo.setSortId(ob.getInt("sortid"));
				releaseInfo.setSortName(ToastUtil.filterString(ob
						.getString("sortname")));
				releaseInfo.setPhone(ToastUtil.filterString(ob.getString("name")));
				releaseInfo
						.setBrand(ToastUtil.filterString(ob.getString("brand")));
				releaseInfo.setSpec(ToastUtil.filterString(ob.getString("spec")));
				releaseInfo.setProduction(ToastUtil.filterString(ob
						.getString("production")));
				releaseInfo
						.setPrice(ToastUtil.filterString(ob.getString("price")));
				releaseInfo.setPics(ToastUtil.filterString(ob
						.getString("pics")));
				releaseInfo.setIntro(ToastUtil.filterString(ob
						.getString("intro")));
				releaseInfo.setCheckState(ob.getInt("checkstate"));
				releaseInfo.setCheckResult(ToastUtil.filterString(ob
						.getString("checkresult")));
				releaseInfo.setCheckId(ob.getInt("checkid"));
				releaseInfo.setCheckTime(ob.getString("checktime"));
				releaseInfo.setEndDate(ob.getString("enddate"));
				releaseInfo.setUptime(ToastUtil.filterString(ob.getString("uptime")));
				releaseInfo.setReleaseState(ob.getInt("releasestate"));
				releaseInfo.setAreas(ToastUtil.filterString(ob.getString("areas")));
				releaseInfo.setLocation(ToastUtil.filterString(ob
						.getString("location")));
				// These two fields are read only in mode 2, the only mode where refreshUi uses
				// certify state.
				if (pageType == 2) {
					releaseInfo.setOldNotice(ToastUtil.filterString(ob
							.getString("oldnotic")));
					releaseInfo
							.setCertifyState(ob.getInt("certifystate"));
				}

				releaseInfo.setLinker(ToastUtil.filterString(ob
						.getString("linker")));
				releaseInfo.setLinkTel(ToastUtil.filterString(ob
						.getString("linktel")));
				releaseInfo.setLinkAddress(ToastUtil.filterString(ob
						.getString("linkaddress")));
				refreshUi();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "");
			}
			break;
		case 1:// 删除发布
			ConfirmDialog.show(this, "", new ActionCallback(this));
			break;
		case 2:// 价格列表
			try {
				JSONArray dataArray = new JSONArray(pr.getData());
				// An existing list is cleared rather than replaced, so the DataCache reference
				// stays the same; each entry's id is later matched against the record's sortId in
				// findPrice.
				if (DataCache.priceList == null) {
					DataCache.priceList = new ArrayList<OrderInfo>();
				} else
					DataCache.priceList.clear();
				for (int i = 0; i < dataArray.length(); i++) {
					OrderInfo info = new OrderInfo();
					info.setId(dataArray.getJSONObject(i).getInt(""));
					info.setName(dataArray.getJSONObject(i).getString("name"));
					info.setPrice(dataArray.getJSONObject(i).getDouble(""));
					DataCache.priceList.add(info);
				}

				// The popup opens only if parsing succeeded, since this check sits inside the try.
				if (releaseInfo.getReleaseState() == 2) {
					showPayPopup(0);
				} else if (releaseInfo.getReleaseState() == 4) {
					showPayPopup(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "数据异常,请联系平台工作人员");
			}
			break;
		case 3:// 二手价格列表
			try {
				JSONArray dataArray = new JSONArray(pr.getData());
				if (DataCache.usedPriceList == null) {
					DataCache.usedPriceList = new ArrayList<OrderInfo>();
				} else
					DataCache.usedPriceList.clear();
				for (int i = 0; i < dataArray.length(); i++) {
					OrderInfo info = new OrderInfo();
					info.setId(dataArray.getJSONObject(i).getInt(""));
					info.setName(dataArray.getJSONObject(i).getString("name"));
					info.setPrice(dataArray.getJSONObject(i).getDouble(""));
					DataCache.usedPriceList.add(info);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "数据异常,请联系平台工作人员");
			}
			// Here the popup check sits outside the try, so it runs even after a parse error, with
			// whatever the list holds.
			if (releaseInfo.getReleaseState() == 2) {
				showPayPopup(0);
			} else if (releaseInfo.getReleaseState() == 4) {
				showPayPopup(1);
			}
			break;
		case 4:// 创建订单信息
			try {
				// The order's page flag is pageType + 3, so mode 2 gives 5; this activity finishes
				// after launching PayActivity.
				ProductInfo info = parseOrder(pr.getData());
				Intent intent = new Intent(this, PayActivity.class);
				intent.putExtra("pageFlag", pageType + 3);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orders", info);
				intent.putExtras(bundle);
				startActivity(intent);
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "");
			}
			break;
		default:
			break;
		}
	}

	// 解析订单信息
	private ProductInfo parseOrder(String jsonStr) throws JSONException {
		// Builds the order from the first array element only; a missing key throws JSONException
		// to the caller's catch.
		JSONArray dataArray = new JSONArray(jsonStr);
		ProductInfo info = new ProductInfo();
		JSONObject ob = dataArray.getJSONObject(0);
		info.setId(ob.getInt(""));
		info.setCode(ob.getString("code"));
		info.setWareId(ob.getInt("wareid"));
		info.setWareName(ob.getString("warename"));
		info.setCost(ob.getDouble("cost"));
		info.setOrderState(ob.getInt("orderstate"));
		return info;
	}

	// 查找当前品类的价格
	private double findPrice() {
		LogUtil.log(releaseInfo.getSortId() + "");
		// Any mode other than 1 or 3, including 0, uses the used-goods list; the first entry whose
		// id equals sortId wins.
		if (pageType != 1 && pageType != 3) {
			if (DataCache.usedPriceList != null) {
				for (OrderInfo info : DataCache.usedPriceList) {
					if (info.getId() == releaseInfo.getSortId()) {
						return info.getPrice();
					}
				}
			}
		} else if (DataCache.priceList != null) {
			for (OrderInfo info : DataCache.priceList) {
				if (info.getId() == releaseInfo.getSortId()) {
					return info.getPrice();
				}
			}
		}
		// Returned when the list is null or no id matches, so the popup then shows a price and
		// total of 0.
		return 0;
	}

	/**
	 * quantity is reset to 1 on each popup open; totalPrice holds the per-item price from
	 * findPrice.
	 */
	int quantity;// 数量
	double totalPrice;// 单价
	/**
	 * Holds the latest popup; each showPayPopup call replaces it.
	 */
	PopupWindow payPopup;

	// 订单支付界面
	@SuppressWarnings("deprecation")
	public void showPayPopup(int pageFlag) {
		quantity = 1;
		totalPrice = findPrice();
		View pw_view = LayoutInflater.from(this).inflate(
				R.layout.popup_releasepay, null);
		// The content view must be focusable for the key listener set at the end to receive key
		// events.
		pw_view.setFocusable(true);
		pw_view.setFocusableInTouchMode(true);
		TextView buyconfirm_title = (TextView) pw_view
				.findViewById(R.id.buyconfirm_title);
		TextView buyconfirm_price = (TextView) pw_view
				.findViewById(R.id.buyconfirm_price);
		TextView buyconfirm_num = (TextView) pw_view
				.findViewById(R.id.buyconfirm_num);
		TextView buyconfirm_btn_jia = (TextView) pw_view
				.findViewById(R.id.buyconfirm_btn_jia);
		TextView buyconfirm_btn_jian = (TextView) pw_view
				.findViewById(R.id.buyconfirm_btn_jian);
		Button buyconfirm_buy = (Button) pw_view
				.findViewById(R.id.buyconfirm_buy);
		TextView buyconfirm_quantity = (TextView) pw_view
				.findViewById(R.id.releasepay_total);
		ImageButton buyconfirm_close = (ImageButton) pw_view
				.findViewById(R.id.buyconfirm_close);
		// One listener instance serves the plus, minus, close and buy buttons, given the count and
		// total views.
		QuantityListener listener = new QuantityListener(this, buyconfirm_num,
				buyconfirm_quantity);
		// Flag 0 comes from release state 2 and flag 1 from state 4.
		buyconfirm_title.setText(pageFlag == 0 ? "" : "");
		buyconfirm_price.setText(totalPrice + "");
		buyconfirm_num.setText(quantity + "");
		// Starting total is price × 1, computed through PriceCalculator.multiply; for a price of
		// 12.5 it shows 12.5.
		buyconfirm_quantity.setText(PriceCalculator.multiply(totalPrice, quantity)
				+ "");
		buyconfirm_btn_jia.setOnClickListener(listener);
		buyconfirm_btn_jian.setOnClickListener(listener);
		buyconfirm_close.setOnClickListener(listener);
		buyconfirm_buy.setOnClickListener(listener);
		// Full width and content height; focusable so it takes input, and outside touches do not
		// dismiss it.
		payPopup = new PopupWindow(pw_view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		payPopup.setFocusable(true);
		payPopup.setOutsideTouchable(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 0.3 alpha while the popup is up; the popup is anchored at
		// the bottom centre of the decor view.
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		payPopup.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		payPopup.update();
		// The dismiss and key listeners receive this activity, so they can reach its window and
		// fields.
		payPopup.setOnDismissListener(new DismissListener(this));
		pw_view.setOnKeyListener(new KeyListener(this));
	}

}
