/*
 * Lists the fees owed for the current property and submits payment of them. Action 0 requests the
 * list, and volleyResult flag 0 rebuilds costs with every item checked and its amount set to the
 * sum due. refreshCostList then shows the list and the total. CostItemClickListener toggles items
 * or edits amounts, and each change re-renders the list and the total. Action 1 gathers the
 * checked items with a positive amount, asks for confirmation and submits them. A returned order
 * code opens PayAppActivity and sets needRefresh, so onResume reloads the list.
 */
package com.galbedor.managepro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.CostData;
import com.galbedor.managepro.data.House;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.EditDialog;
import com.galbedor.managepro.view.ListViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物业缴费
 *
 */
public class PropertyPayActivity extends BaseActivity {
	/**
	 * Shared by the adapter, the row listeners and totalPayFee. A reload clears and refills this
	 * same list because costAdapter was built on it.
	 */
	private List<CostData> costs;					//收费信息

	/**
	 * Filled when a submission starts and read later by the confirmation dialog's click handler.
	 */
	private JSONArray detailArray = null;//缴费项目明细

	/**
	 * onResume reloads only when this is above 0 and differs from the current house uid.
	 */
	private int lastUid = 0;						//用于判断房产是否切换

	private BindingListAdapter<CostData> costAdapter;

	private ImageButton moreButton;
	private PopupWindow menuPopup;		//弹出菜单
	private List<Map<String, String>> menuItems;	//菜单对象
	private TextView buildShow;
	private TextView needPayHead;
	private TextView needPayText;
	private Button confirmButton;
	private ListView costList;

	private String houseName = "";
	/**
	 * Set once a submission opens the payment screen, so the next onResume reloads the fees and
	 * clears it again.
	 */
	private boolean needRefresh = false;				//判断是否重新加载数据标识

	/*
	 * 物业缴费处理
	 */
	private void onPayAction(int action) {
		JSONObject obj;
		switch (action) {
			//刷新费用列表
			case 0:
				LoadingDialog.show(this, "");
				if (AppValue.m_info != null)
					lastUid = AppValue.m_info.getUid();
				// Takes no parameters, and its reply comes back under flag 0.
				requestVolley("F0005", 0, (String[][])null, false);
				break;
			//提交
			case 1:
				detailArray = new JSONArray();
				try {
					for (CostData cost : costs) {
						// Only checked items with an amount above 0 are sent. For example, checked
						// items of 120.0 and 0 give a single entry, and an unchecked item is never
						// sent.
						if (!cost.isChecked() || !(cost.getPayFee() > 0))
							continue;
						obj = new JSONObject();
						obj.put("code", cost.getCode());
						obj.put("payfee", cost.getPayFee());
						obj.put("name", cost.getName());
						detailArray.put(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure while building the JSON ends the submission without a message.
					return;
				}
				// Stops here when no item qualifies, such as when all are unchecked or set to 0.
				if (detailArray.length() == 0) {
					CommonUtils.showNoticeDialog((Context) this, "无缴费内容", (OnClickListener) null);
					return;
				}
				//提交
				ConfirmDialog.show(this, "是否确定要为房产 <" + houseName + "> 缴费" + totalPayFee() + "元?",
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								ConfirmDialog.dismiss();
								// Only button dialog_notic_1 sends the request, and any other
								// button just closes the dialog. The detail parameter is the JSON
								// text of detailArray, and the reply comes back under flag 1.
								switch (v.getId()) {
									case R.id.dialog_notic_1:
										LoadingDialog.show(PropertyPayActivity.this, "");
										requestVolley("F0002", 1, new String[][] { { "detail", detailArray.toString() } },false);
										break;
								}
							}
						});
				break;
		}
	}

	private void bindItemList(ListViewOnScroll listView, List<ListSelect> itemList) {
		// Binds one fee's sub-items into its nested list, one row per item, showing the name,
		// getCostPay and getCostLeave.
		listView.setAdapter(new BindingListAdapter<ListSelect>(this, itemList,
				R.layout.item_propertypay_listitem){

			@Override
			public void bindView(CommonViewHolder holder, ListSelect item, int position) {
				TextView textView;
				TextView textView2;
				TextView textView3;
				textView = (TextView) holder.findView(R.id.item_propertypay_listitem_title);
				textView2 = (TextView) holder.findView(R.id.item_propertypay_listitem_ys);
				textView3 = (TextView) holder.findView(R.id.item_propertypay_listitem_ye);
				textView.setText(item.getName());
				textView2.setText(item.getCostPay()+"");
				textView3.setText(item.getCostLeave()+"");
			}
		}
		);
	}

	/*
	 * 缴费总额
	 */
	private String totalPayFee() {
		// Adds up payFee over every checked item, including items at 0 that a submission would
		// drop. Any exception leaves 0, so a null costs list shows "0.00". The "0.00" pattern
		// gives two decimals, for example 120.5 plus 30 gives "150.50".
		double totalFee = 0;
		try {
			double sum = 0;
			for (CostData cost : costs)
				if (cost.isChecked())
					sum += cost.getPayFee();
			totalFee = sum;
		} catch (Exception e) {}
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(totalFee);
	}

	private void onMenuSelected(int flag) {
		Intent intent;
		// flag is the menu row position, so 0 and 1 follow the order of the rows added in
		// initView.
		switch (flag) {
			case 0:
				onPayAction(0);
				break;
			case 1:
				intent = new Intent(this, CostHisActivity.class);
				intent.putExtra("page_flag", 1);
				startActivityForResult(intent, 1);
				break;
		}
	}

	private void refreshCostList() {
		// The first call builds the adapter on costs and attaches it. Later calls only notify,
		// since the adapter already holds the same list.
		if (costAdapter == null) {
			costAdapter = new BindingListAdapter<CostData>(this, costs, R.layout.item_cost_detail){

				@Override
				public void bindView(CommonViewHolder holder, CostData item, int position) {
					TextView title;
					TextView tag;
					TextView payTow;
					OnClickListener clickListener;

					title = (TextView) holder.findView(R.id.item_cost_detail_title);
					tag = (TextView) holder.findView(R.id.item_cost_detail_circle);
					payTow = (TextView) holder.findView(R.id.item_cost_detail_ys);
					TextView payThree = (TextView) holder.findView(R.id.item_cost_detail_sj);
					Button editButton = (Button) holder.findView(R.id.item_cost_detail_edit);

					//显示项目名称
					title.setText(item.getName());

					//显示起始日期
					if (item.getBeginDate().length() != 0 && item.getEndDate().length() != 0) {
						tag.setVisibility(View.VISIBLE);
						tag.setText(item.getBeginDate() + "~" + item.getEndDate());
					} else {
						tag.setVisibility(View.GONE);
					}

					//显示应交
					payTow.setText("应交金额:" + item.getSumPay());

					//显示实缴
					if (item.isLock()) {
						// A locked item hides its amount and edit button, so its amount stays at
						// the sum due. It can still be checked or unchecked through the check
						// image.
						payThree.setVisibility(View.GONE);
						editButton.setVisibility(View.GONE);
					} else {
						payThree.setText("实收金额:" + item.getPayFee());
						editButton.setVisibility(View.VISIBLE);
						// Rows are reused, so each bind makes a new listener for the current
						// position.
						clickListener = new CostItemClickListener(position);
						editButton.setOnClickListener(clickListener);
					}

					//显示是否选中
					ImageView checkImage = (ImageView) holder.findView(R.id.item_cost_detail_check);
					clickListener = new CostItemClickListener(position);
					checkImage.setOnClickListener(clickListener);
					checkImage.setImageResource(item.isChecked() ? R.drawable.check_on : R.drawable.check_off);

					ListViewOnScroll listView = (ListViewOnScroll) holder.findView(R.id.item_cost_detail_list);
					// The nested sub-item list gets a new adapter on every bind.
					bindItemList(listView, item.getItemList());
				}
			};
			costList.setAdapter(costAdapter);
		} else {
			costAdapter.notifyDataSetChanged();
		}

		confirmButton.setText("支付  (共计" + totalPayFee() + "元)");
	}

	private void addHeaderView() {
		// buildShow and needPayHead live in this header view. That is why initView calls this
		// before it writes the house name, and before any reply fills in the total.
		View view = LayoutInflater.from(this).inflate(R.layout.listview_head_propertypay, null);
		buildShow = ((TextView) view.findViewById(R.id.propertypay_buildshow));
		needPayHead = ((TextView) view.findViewById(R.id.propertypay_needpay));
		costList.addHeaderView(view);
	}

	public void showMenu() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.popup_cost_menu, null);
		ListView menuList;
		menuList = (ListView) popupView.findViewById(R.id.popup_menu_list);
		menuList.setAdapter(new BindingListAdapter<Map<String, String>>(this, menuItems,
				R.layout.list_popup_costmenu){

			@Override
			public void bindView(CommonViewHolder holder, Map<String, String> dictItem, int position) {
				TextView textView;
				textView = ((TextView) holder.findView(R.id.popup_costmenu_title));
				textView.setText(dictItem.get("name") + "");
			}
		});

		menuList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position, long id){
				// The popup is closed first, and the clicked row position is used as the menu
				// flag.
				menuPopup.dismiss();
				onMenuSelected(position);
			}
		});

		menuPopup = new PopupWindow(popupView,CommonUtils.dp2px(this, 100),
				LayoutParams.WRAP_CONTENT);
		// Focus, outside touch and a background drawable together let a tap outside the popup, or
		// the back key, close it.
		menuPopup.setFocusable(true);

		menuPopup.setOutsideTouchable(true);
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		//背景变黑
		LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed to 0.3 while the popup is open. The dismiss listener below restores
		// 1.0, so every way of closing the popup undims the window.
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		menuPopup.showAsDropDown(moreButton,0,5);
		menuPopup.update();
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

	}

	@Override
	public void initView(int layout) {

		super.initView(layout);

		setHeadBack(true);
		setHeadTitle("物业缴费");

		//右上角按钮：更多选项按钮
		moreButton = (ImageButton) findViewById(R.id.imgbtn_head_right);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setImageResource(R.drawable.head_more);
		moreButton.setOnClickListener(this);

		costList = (ListView) findViewById(R.id.cost_list);
		needPayText=(TextView)findViewById(R.id.propertypay_needpay);
		confirmButton = (Button) findViewById(R.id.cost_confirm);
		confirmButton.setOnClickListener(this);

		// Row order matters, because onMenuSelected acts on the position: 0 refreshes and 1 opens
		// the history.
		menuItems = new ArrayList<Map<String, String>>();
		Map<String, String> dictItem = new HashMap();
		dictItem.put("flag", "0");
		dictItem.put("name", "立即刷新");
		menuItems.add(dictItem);
		dictItem = new HashMap();
		dictItem.put("flag", "1");
		dictItem.put("name", "缴费历史");
		menuItems.add(dictItem);

		this.addHeaderView();

		//显示房产信息
		if (AppValue.m_info != null) {
			House house = AppValue.m_info;

			// Example: aname A, lou 3 and door 101 give "A-3  101" when part is empty, and "A-3
			// 2-101" when part is 2. houseName stays "" when AppValue.m_info is null, and the
			// confirmation text uses it.
			houseName = house.getAname() + "-" + house.getLou() + "  " +
					(house.getPart().length() == 0 ? house.getDoor() : house.getPart() + "-" + house.getDoor());
			buildShow.setText("当前房产: "+houseName);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.imgbtn_head_right:
				showMenu();
				break;

			case R.id.cost_confirm:
				// Pressing confirm does nothing until a non-empty fee list has loaded.
				if (costs == null || costs.size() == 0) return;
				this.onPayAction(1);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_propertypay);
		// The first fee load runs only after initView has set up the views its reply writes to.
		onPayAction(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads after a house change or after a submission, and needRefresh is cleared so the
		// reload happens once.
		if ((lastUid > 0 && lastUid != AppValue.m_info.getUid()) || needRefresh) {
			needRefresh = false;
			onPayAction(0);
		}
	}

	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);
		LoadingDialog.dismiss();
		if (!result.isSucceed()) {
			CommonUtils.showToast(this, "网络链接失败,请检查网络链接");
			return;
		}

		CommonUtils.debugLog("data:" + result.getStr_result());
		switch (result.getFlag()) {
			case 0://缴费信息
				try {
					JSONObject obj = new JSONObject(result.getStr_result());
					String msg = obj.getString("msg");
					if (msg.equals("ok")) {
						CostData costData;
						JSONObject aobj;
						JSONArray list;

						// data holds the array as a string, so it is parsed a second time.
						JSONArray array = new JSONArray(obj.getString("data"));
						// Cleared in place rather than replaced, so an existing costAdapter keeps
						// showing this list.
						if (costs == null)
							costs = new ArrayList();
						else
							costs.clear();
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							costData = new CostData();
							costData.setCode(obj.getString("code"));
							costData.setName(obj.getString("name"));
							costData.setSumPay(obj.getDouble("sumpay"));
							// Each amount starts at the full sum due, and every item is checked
							// below. The first total is therefore the sum of all sumpay values.
							costData.setPayFee(costData.getSumPay());
							costData.setLock(obj.getInt("islock") == 1);
							costData.setBeginDate(obj.getString("begin"));
							costData.setEndDate(obj.getString("end"));
							// These limits are checked by the edit dialog, and a max_num of 0 or
							// less there means no upper limit.
							costData.setMaxNum(obj.getDouble("max_num"));
							costData.setMinNum(obj.getDouble("min_num"));
							list = obj.getJSONArray("list");
							List<ListSelect> itemList = new ArrayList();
							for (int j = 0; j < list.length(); j++) {
								aobj = list.getJSONObject(j);
								ListSelect item = new ListSelect();
								item.setName(aobj.getString("name"));
								item.setNum(aobj.getInt("num"));
								item.setPrice(aobj.getDouble("price"));
								item.setCostPay(aobj.getDouble("cost_pay"));
								item.setCostLeave(aobj.getDouble("cost_leave"));
								itemList.add(item);
							}
							costData.setChecked(true);
							costData.setItemList(itemList);
							costs.add(costData);
						}
						confirmButton.setText("支付  (共计" + totalPayFee() + "元)");
						// The total goes into both the button and the list header.
						needPayHead.setText(totalPayFee() + "");
						refreshCostList();
						// An empty reply still refreshes the list, then tells the user nothing is
						// owed.
						if (costs.size() == 0)
							CommonUtils.showNoticeDialog((Context) this, "当前无应交费用", (OnClickListener) null);
					} else {
						CommonUtils.showToast(this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(this, "数据异常");
				}
				break;

			case 1://提交
				try {
					JSONObject obj = new JSONObject(result.getStr_result());
					String msg = obj.getString("msg");
					if (msg.equals("ok")) {
						// On success the order code and pageFlag 2 are passed to PayAppActivity,
						// which starts the payment.
						String ordercode = obj.getString("ordercode");
						Intent intent = new Intent(this, PayAppActivity.class);
						intent.putExtra("pageFlag", 2);
						intent.putExtra("ordercode", ordercode);
						startActivity(intent);
						needRefresh = true;
					} else {
						CommonUtils.showToast(this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(this, "数据异常");
				}
				break;
		}
	}

	/**
	 * Handles the check image and the edit button of one row. It keeps the row position and the
	 * CostData found there when it was built.
	 */
	private class CostItemClickListener implements OnClickListener {

		private CostData cost;
		private int position;

		public CostItemClickListener(int _position) {
			position = _position;
			// Reads costs at construction, so it can only be built once the list holds this
			// position.
			cost = costs.get(position);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 是否选中
				case R.id.item_cost_detail_check:
					// Flips the check, then re-renders so the icon and the total update together.
					costs.get(position).setChecked(!cost.isChecked());
					refreshCostList();
					break;

				// 修改缴费金额
				case R.id.item_cost_detail_edit:
					// The dialog opens with the current amount and accepts decimal number input.
					EditDialog.showEditDialog(PropertyPayActivity.this,
							"请输入您要缴费的该项金额", "" + cost.getPayFee(),
							InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new OnClickListener() {//点击事件

								@Override
								public void onClick(View v) {
									String txt;
									switch (v.getId()) {
										case R.id.dialogedit_btn1://点击确定按钮时：将消费金额输入并核对，最后返回给costs
											txt = EditDialog.takeEditText();
											double payFee = 0;
											try {
												// Text that cannot be parsed leaves 0, which the
												// minimum check then rejects whenever min_num is
												// above 0. Example with min 10 and max 200: "abc"
												// and 5 are refused, 250 is refused, and 150 is
												// stored and re-rendered. With max 0 there is no
												// upper limit.
												payFee = Double.parseDouble(txt);
											} catch (Exception e) {}
											if (payFee < cost.getMinNum()) {
												CommonUtils.showNoticeDialog(PropertyPayActivity.this, "该项实际缴费金额必须大于" + cost.getMinNum() + "元", null);
											} else if (cost.getMaxNum() > 0 && payFee > cost.getMaxNum()) {
												CommonUtils.showNoticeDialog(PropertyPayActivity.this, "该费用不能超过最大缴费金额(" + cost.getMaxNum() + "元)", null);
											} else {
												costs.get(position).setPayFee(payFee);
												refreshCostList();
											}
											break;
										case R.id.dialogedit_btn2://点击取消按钮时无反应（退出）
											// Cancel only reads the text, and the stored amount
											// stays as it was.
											txt = EditDialog.takeEditText();
											break;
									}
								}
							}, "确定", "取消");
					break;
			}
		}

	}
}
