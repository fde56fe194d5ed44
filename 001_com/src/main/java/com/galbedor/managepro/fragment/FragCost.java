/*
 * Lists the charges the current user has to pay, lets the user submit selected ones as a payment
 * order, and opens the payment screen with the order code that comes back. Every server call goes
 * through requestAction, then sendRequest, and its response comes back through the shared
 * ResponseCallback into handleResult. handleResult branches on the request flag: 0 rebuilds the
 * charge list, the selection and the total; 1 starts the payment activity. onResume reloads the
 * list when the logged-in user has changed or a payment order was just created. A header popup
 * menu offers a manual refresh or the payment history.
 */
package com.galbedor.managepro.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.CostHisActivity;
import com.galbedor.managepro.activity.PayAppActivity;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.CostData;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缴费处
 */
public class FragCost extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * View fields are bound in initViews and exist only after the first onCreateView.
	 */
	private TextView title_text;
	private ImageButton head_back, head_right;
	private ListView cost_list;
	private TextView cost_total;
	private Button cost_confirm;

	// 数据
	private List<CostData> data; // 数据源
	/**
	 * Each entry has "flag" and "name" keys, but only "name" is shown; handleMenuItem dispatches
	 * on the list position, not on "flag".
	 */
	private List<Map<String, String>> popup_data; // 列表数据
	private PopupWindow popupWindow = null; // 弹出框
	BaseActivity activity;

	private View rootView;
	protected ResponseCallback listener;
	private Context context;
	/**
	 * Set after an order is created, so that returning from the payment screen reloads the list.
	 */
	private boolean needRefresh = false;
	private BindingListAdapter<CostData> adapter; // 列表适配器
	/**
	 * Keys are indexes into data, because requestAction(1) reads data.get(key). A successful list
	 * load replaces this map with an empty one.
	 */
	private Map<Integer, CostData> selectedCostMap;

	/**
	 * Uid the list was last loaded for; 0 means no successful load yet, so onResume skips the user
	 * check.
	 */
	private int user_id = 0; // 当前用户id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		context = getActivity();
	}

	// 还原该界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view recreation, so inflation and the first load happen once per
		// fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_cost, null);
			initViews(rootView);
			requestAction(0);
		}

		// The cached view may still be attached to its old container, and adding a view that
		// already has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// 用户切换或缴费后刷新数据
	@Override
	public void onResume() {
		super.onResume();
		// Example: the list was loaded for uid 7 and the current uid is now 8, so it reloads.
		// While user_id is 0, only needRefresh triggers a reload.
		if ((user_id > 0 && user_id != AppValue.m_info.getUid()) || needRefresh) {
			// Cleared before the request, so one payment causes one reload.
			needRefresh = false;
			requestAction(0);
		}
	}

	// 初始化界面
	private void initViews(View view) {
		// 顶层标题
		title_text = (TextView) view.findViewById(R.id.head_title);
		title_text.setText("缴费");
		head_back = (ImageButton) view.findViewById(R.id.head_back);
		head_back.setOnClickListener(this);
		head_right = (ImageButton) view.findViewById(R.id.imgbtn_head_right);
		head_right.setVisibility(View.VISIBLE);
		head_right.setImageResource(R.drawable.head_more);
		head_right.setOnClickListener(this);

		cost_list = (ListView) view.findViewById(R.id.cost_list);
		cost_total = (TextView) view.findViewById(R.id.cost_total);
		cost_confirm = (Button) view.findViewById(R.id.cost_confirm);
		cost_confirm.setOnClickListener(this);

		popup_data = new ArrayList<Map<String, String>>();
		Map<String, String> data_no = new HashMap<String, String>();
		data_no.put("flag", "0");
		data_no.put("name", "立即刷新");
		popup_data.add(data_no);
		Map<String, String> data_finish = new HashMap<String, String>();
		data_finish.put("flag", "1");
		data_finish.put("name", "缴费历史");
		popup_data.add(data_finish);
	}

	// 设置与刷新列表
	@SuppressWarnings("unchecked")
	private void refreshList() {
		CommonUtils.debugLog("" + selectedCostMap.size());
		// The adapter is built once over the data list. Later loads clear and refill that same
		// list instead of replacing it, so notifyDataSetChanged is enough.
		if (adapter == null) {
			adapter = new BindingListAdapter<CostData>(context, data,
					R.layout.item_cost_detail) {
				@Override
				public void bindView(final CommonViewHolder helper,
						final CostData item, final int position) {

				}
			};
			cost_list.setAdapter(adapter);
		} else {
			CommonUtils.debugLog("刷新listView");
			adapter.notifyDataSetChanged();
		}
	}

	private void handleMenuItem(int position) {
		// Positions follow the order of popup_data: 0 is refresh, 1 is history.
		switch (position) {
		case 0: // 立即刷新
			requestAction(0);
			break;
		case 1: // 缴费记录
			Intent record = new Intent(context, CostHisActivity.class);
			record.putExtra("page_flag", 1);
			startActivityForResult(record, 1);
			break;

		}
	}

	/**
	 * Sums getPayFee over the selected entries. Any exception while summing leaves total at 0, so
	 * the label shows "0.00". Example: fees 12.5 and 3 give "15.50".
	 */
	private String formatTotal() {
		double total = 0;
		try {
			double sum = 0;
			for (Map.Entry<Integer, CostData> entry : selectedCostMap.entrySet()) {
				sum += entry.getValue().getPayFee();
			}
			total = sum;
		} catch (Exception e) {
		}
		DecimalFormat formatter = new DecimalFormat("0.00");
		return formatter.format(total);
	}

	// 弹出框
	public void showMenu() {
		// 自定义布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_cost_menu, null);
		ListView listview = (ListView) view.findViewById(R.id.popup_menu_list);

		listview.setAdapter(new BindingListAdapter<Map<String, String>>(
				context, popup_data, R.layout.list_popup_costmenu) {
			@Override
			public void bindView(final CommonViewHolder helper,
					final Map<String, String> item, final int position) {
				TextView title = (TextView) helper
						.findView(R.id.popup_costmenu_title);
				title.setText("" + item.get("name"));
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Dismissing first runs onDismiss, which restores the window alpha before the
				// chosen action possibly starts another activity.
				popupWindow.dismiss();
				handleMenuItem(position);
			}
		});

		// Width is a fixed 100dp converted to pixels, and height wraps the rows.
		popupWindow = new PopupWindow(view, CommonUtils.dp2px(context, 100),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable plus a background drawable let an outside touch or the back key close the
		// popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Dims the whole activity window while the menu is open; the dismiss listener sets alpha
		// back to 1.0.
		lp.alpha = 0.3f;
		activity.getWindow().setAttributes(lp);
		popupWindow.showAsDropDown(head_right, 0, 5);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().setAttributes(lp);
			}
		});
	}

	// 处理网络请求结果
	protected void handleResult(ResultBean result) {
		// Dismissed before any branch, so the loading dialog closes on failure, on a server error
		// message and on success alike.
		LoadingDialog.dismiss();
		if (!result.isSucceed()) {
			CommonUtils.showToast(context, "网络链接失败,请检查网络链接");
			return;
		}
		CommonUtils.debugLog("data:" + result.getStr_result());
		// The flag is the requestFlag given to sendRequest: 0 loads the list, 1 submits payment.
		switch (result.getFlag()) {
		case 0:
			try {
				JSONObject dataObject = new JSONObject(result.getStr_result());
				String msg = dataObject.getString("msg");
				// Any msg other than "ok" is shown to the user as it stands.
				if (msg.equals("ok")) {
					JSONArray array = new JSONArray(dataObject
							.getString("data"));

					if (data == null) {
						data = new ArrayList<CostData>();
					} else {
						data.clear();
					}
					// A fresh map on every load keeps old indexes from pointing into the new list.
					selectedCostMap = new HashMap<Integer, CostData>();
					for (int i = 0; i < array.length(); i++) {
					}
					// Computed right after the reset, so the total reads "0.00" after each load.
					cost_total.setText("总金额: " + formatTotal() + " 元");
					// Recorded only after a successful load, for onResume's comparison.
					user_id = AppValue.m_info.getUid();
					refreshList();
					if (data.size() == 0) {
						CommonUtils.showNoticeDialog(context, "当前无应交费用",
								null);
					}
				} else {
					CommonUtils.showToast(context, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.showToast(context, "数据异常");
			}
			break;
		case 1:
			try {
				JSONObject dataObject = new JSONObject(result.getStr_result());
				String msg = dataObject.getString("msg");
				if (msg.equals("ok")) {
					// The order code from the server is passed to PayAppActivity together with
					// pageFlag 2.
					String orderNo = dataObject.getString("ordercode");
					Intent intent = new Intent(context, PayAppActivity.class);
					intent.putExtra("pageFlag", 2);
					intent.putExtra("ordercode", orderNo);
					startActivity(intent);
					needRefresh = true; // 标志下界面需要更新
				} else {
					CommonUtils.showToast(context, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.showToast(context, "数据异常");
			}
			break;
		}
	}

	// 网络请求
	@SuppressWarnings("unchecked")
	protected void sendRequest(String rcode, int requestFlag,
			String[][] valuePairs, boolean needLogin) {
		CommonUtils.debugLog("请求网络数据");
		// Created lazily once and reused for every request; all responses arrive in handleResult,
		// which tells them apart by flag.
		if (listener == null) {
			listener = new ResponseCallback() {
				@Override
				public void onResult(ResultBean result) {
					handleResult(result);
				}
			};
		}
		// rcode is always sent. Each valuePairs row is {key, value}, and a later duplicate key,
		// including "rcode", overwrites the earlier value.
		Map<String, String> map = new HashMap<String, String>();
		map.put("rcode", rcode);
		if (valuePairs != null) {
			for (int i = 0; i < valuePairs.length; i++) {
				map.put(valuePairs[i][0], valuePairs[i][1]);
			}
		}
		RequestBean requestBean = new RequestBean();
		requestBean.setContext(context);
		requestBean.setRequest_flag(requestFlag);
		requestBean.setListener(listener);
		requestBean.setStr_parmas(map);
		VolleyRequest.request(requestBean, 1);
	}

	// 接受处理请求
	private void requestAction(int flag) {
		// Shown for every action; handleResult dismisses it when the response arrives.
		LoadingDialog.show(context, "");
		switch (flag) {
		case 0: // 数据展示
			sendRequest("F0005", 0, null, false);
			break;
		case 1: // 缴费
			// 合并费用
			JSONArray cost_list = new JSONArray();
			try {
				for (Map.Entry<Integer, CostData> entry : selectedCostMap
						.entrySet()) {
					JSONObject object = new JSONObject();
					object.put("payfee", "" + data.get(entry.getKey()).getPayFee());
					cost_list.put(object);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If building the JSON throws, nothing is sent.
				return;
			}
			sendRequest("F0002", 1,
					new String[][] { { "detail", cost_list.toString() } }, false);
			break;
		}
	}

	// 点击事件的处理
	@Override
	public void onClick(View v) { // 监听事件
		switch (v.getId()) {
		case R.id.head_back: // 返回首页
			// Switches the hosting activity's tab host to the tab tagged "首页".
			FragmentTabHost main = (FragmentTabHost) activity
					.findViewById(android.R.id.tabhost);
			main.setCurrentTabByTag("首页");
			break;
		case R.id.imgbtn_head_right:// 弹出框
			showMenu();
			break;
		case R.id.cost_confirm: // 确认交费
			// With nothing loaded, or an empty list, the confirm button does nothing.
			if (data == null || data.size() == 0) {
				break;
			}
			// At least one charge must be selected before an order is submitted.
			if (selectedCostMap.size() == 0) {
				CommonUtils.showNoticeDialog(context, "请选择您要缴费的单据", null);
				break;
			}
			requestAction(1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
