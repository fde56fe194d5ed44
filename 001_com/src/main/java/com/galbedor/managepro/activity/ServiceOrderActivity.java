/*
 * Shows one service order fetched by its code. onCreate reads the code from the intent,
 * requestOrderDetail sends O0002, and volleyResult dispatches each reply by the flag its request
 * carried. Flag 0 fills the header through fillOrder, parses the lines into carts and rebinds the
 * list through refreshCartList. Flags 1 to 3 answer the set-address, cancel and confirm-receipt
 * requests started from onClick. The server's order state decides which bottom buttons appear,
 * whether the note and address can still be edited, and which actions onClick accepts. The address
 * field is shared by fillOrder, the address picker result and the pay request.
 */
package com.galbedor.managepro.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Cart;
import com.galbedor.managepro.data.Items;
import com.galbedor.managepro.data.Orders;
import com.galbedor.managepro.data.RecvAddress;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.JsonUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ListViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOrderActivity extends BaseActivity {
	/**
	 * Null until the first detail reply has been parsed; the click handlers return early while it
	 * is null.
	 */
	private Orders order;
	/**
	 * Address shown on screen and sent with the pay request; it can stay null for an unpaid order
	 * with no matching saved address and no default.
	 */
	private RecvAddress address;
	/**
	 * Backing list for cartAdapter; each detail reply clears and refills it in place, so the
	 * adapter always holds the same list instance.
	 */
	private List<Cart> carts;
	private ListViewOnScroll orderListView;
	private BindingListAdapter<Cart> cartAdapter;
	// 下面两个按纽
	private Button cancelButton, actionButton;

	private EditText noteEdit;
	private RelativeLayout addressLayout;
	private TextView nameAndTelView, addressView, totalMoneyView, stateView,
			orderTimeView, yyTimeView,codeView;
	private Button buchaButton;
	private LinearLayout yyTimeLayout;
	/**
	 * Taken from the launching intent and used for the detail request, the clipboard copy and the
	 * supplement page; the cancel, pay and confirm requests use order.getCode() instead.
	 */
	String orderCode = "";

	/**
	 * Acts on the first server-supplied button of the line at the captured position and opens the
	 * page chosen by its type and action; type -1 marks a text-only entry and does nothing.
	 */
	private class RefundClickListener implements View.OnClickListener {
		private int position;

		public RefundClickListener(int paramInt) {
			this.position = paramInt;
		}

		@Override
		public void onClick(View paramView) {
			switch (paramView.getId()) {
			case R.id.item_service_detail_refund:
				if (carts.get(position).getListBtns().size() > 0) {
					Items item = carts.get(position).getListBtns().get(0);
					if (item.getType() != -1) {
						IntentNavigator.openPageByType(
								ServiceOrderActivity.this, item.getType(),
								item.getAction());
					}
				}
				break;
			}
		}
	}

	/**
	 * Creates and attaches the adapter on the first call only; later calls just notify it, which
	 * works because carts is the list the adapter was given.
	 */
	private void refreshCartList() {
		if (cartAdapter == null) {
			cartAdapter = new BindingListAdapter<Cart>(ServiceOrderActivity.this,
					carts, R.layout.item_service_detail) {

				@Override
				public void bindView(CommonViewHolder vh, Cart obj, int position) {
					ImageView imageView = (ImageView) vh
							.findView(R.id.item_service_detail_img);
					TextView nameTextView = (TextView) vh
							.findView(R.id.item_service_detail_title);
					TextView specNameTextView = (TextView) vh
							.findView(R.id.item_service_detail_specname);
					TextView priceTextView = (TextView) vh
							.findView(R.id.item_service_detail_price);
					// 第一个按纽
					Button refundButton = (Button) vh
							.findView(R.id.item_service_detail_refund);
					// 退款退货项时，用该文字代替上面按纽
					TextView refundDescView = (TextView) vh
							.findView(R.id.item_service_detail_refunddesc);
					TextView orderNoteView = (TextView) vh
							.findView(R.id.item_service_detail_ordernote);
					TextView numView = (TextView) vh
							.findView(R.id.item_service_detail_num);
					ImageLoader.getInstance().displayImage(obj.getPic(),imageView,
							ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));
					nameTextView.setText(obj.getName());
					// Spec name and order note rows are hidden when empty; length() is called on
					// both, so they must be non-null here.
					if (obj.getSpecname().length() > 0) {
						specNameTextView.setVisibility(View.VISIBLE);
						specNameTextView.setText("规格:" + obj.getSpecname());
					} else {
						specNameTextView.setVisibility(View.GONE);
					}
					if (obj.getOrderNote().length() > 0) {
						orderNoteView.setVisibility(View.VISIBLE);
						orderNoteView.setText(obj.getOrderNote());
					} else
						orderNoteView.setVisibility(View.GONE);

					priceTextView.setText(obj.getPrice() + "元");
					numView.setText("X" + obj.getNum());
					// Only the first btns entry is shown: a type other than -1 becomes a clickable
					// button with its name, type -1 shows the name as plain text, and no entries
					// hides both views.
					if (obj.getListBtns().size() > 0) {
						if (obj.getListBtns().get(0).getType() != -1) {
							refundButton.setVisibility(View.VISIBLE);
							refundDescView.setVisibility(View.GONE);
							refundButton.setText(obj.getListBtns().get(0)
									.getName());
							refundButton.setOnClickListener(new RefundClickListener(
									position));
						} else {
							refundButton.setVisibility(View.GONE);
							refundDescView.setVisibility(View.VISIBLE);
							refundDescView.setText(obj.getListBtns().get(0)
									.getName());
						}
					} else {
						refundDescView.setVisibility(View.GONE);
						refundButton.setVisibility(View.GONE);
					}
				}

			};
			orderListView.setAdapter(cartAdapter);
		} else {
			cartAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a fresh Orders from the detail JSON; getString/getInt throw JSONException on a
	 * missing key, and the caller catches it and shows a toast. ordertype may be absent or empty
	 * and then counts as 0, e.g. "" gives 0 and "3" gives 3.
	 */
	private void fillOrder(JSONObject jobject) throws JSONException {
		order = new Orders();
		order.setCode(jobject.getString("ordercode"));
		String strOrdertypeString = JsonUtil.safeGetString(jobject, "ordertype");
		order.setOrdertype(strOrdertypeString.length()>0?Integer.parseInt(strOrdertypeString):0);
		order.setOrdertime(jobject.getString("ordertime"));
		order.setOrderstate(jobject.getInt("orderstate"));
		order.setPaytype(jobject.getInt("paytype"));
		order.setPaycode(jobject.getString("paycode"));
		order.setPaytime(jobject.getString("paytime"));
		order.setSendtime(jobject.getString("sendtime"));
		order.setReceivetime(jobject.getString("receive"));
		order.setRecvId(jobject.getInt("recvId"));
		order.setRecvName(jobject.getString("recvname"));
		order.setRecvTel(jobject.getString("recvtel"));
		order.setRecvAreaName(jobject.getString("recvareaname"));
		order.setRecvLouName(jobject.getString("recvlouname"));
		order.setRecvPart(jobject.getString("recvpart"));
		order.setRecvDoor(jobject.getString("recvdoor"));
		order.setOrderNote(JsonUtil.safeGetString(jobject, "ordernote"));
		// State 0 (unpaid) offers cancel and pay, state 2 offers only confirm receipt, and every
		// other state hides both buttons.
		switch (order.getOrderstate()) {
		case 0:
			cancelButton.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			cancelButton.setText("取消订单");
			actionButton.setText("立即支付");
			break;
		case 2:
			cancelButton.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText("确认收货");
			break;
		default:
			cancelButton.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			break;
		}

		// Past state 0 the address is rebuilt from the order's own fields and the note becomes
		// read-only; a blank note is shown as a single space. The supplement button appears only
		// in this branch.
		if (order.getOrderstate() > 0) {
			address = new RecvAddress();
			address.setId(order.getRecvId());
			address.setRecvName(order.getRecvName());
			address.setRecvtel(order.getRecvTel());
			address.setAreaName(order.getRecvAreaName());
			address.setLouName(order.getRecvLouName());
			address.setPartName(order.getRecvPart());
			address.setDoorName(order.getRecvDoor());
			noteEdit.setEnabled(false);
			noteEdit.setText(order.getOrderNote().length()>0?order.getOrderNote():" ");
			buchaButton.setVisibility(View.VISIBLE);
		} else {
			noteEdit.setText(order.getOrderNote());
			noteEdit.setEnabled(true);
			// 获取之前选择的地址
			if (order.getRecvId() != 0) {
				// For an unpaid order, reuse the saved address whose id matches recvId; if none
				// matches, address keeps its previous value. With recvId 0 the app-wide default is
				// used when one is set.
				for (RecvAddress obj : AppValue.list_recvAddress) {
					if (obj.getId() == order.getRecvId()) {
						address = obj;
						break;
					}
				}
			} else if (AppValue.default_RecvAddress != null) {
				address = AppValue.default_RecvAddress;
			}
			buchaButton.setVisibility(View.GONE);
		}

		refreshAddressView();

		// Labels: 0 awaiting payment, 1 awaiting shipment, 2 awaiting receipt, 3 completed, and
		// any other value cancelled.
		switch (order.getOrderstate()) {
		case 0:
			stateView.setText("待支付");
			break;
		case 1:
			stateView.setText("待发货");
			break;
		case 2:
			stateView.setText("待收货");
			break;
		case 3:
			stateView.setText("已完成");
			break;
		default:
			stateView.setText("已取消");
			break;
		}
		orderTimeView.setText(order.getOrdertime());

		// Shows the code from the launching intent, not the one parsed from the reply.
		codeView.setText(orderCode);
	}

	/**
	 * With a null address the name and address views keep whatever text they already had.
	 */
	private void refreshAddressView() {
		if (address != null) {
			nameAndTelView.setText(address.getRecvName() + "    "
					+ address.getRecvtel());
			addressView.setText(address.getAddress());
		}
	}

	/**
	 * Always sends O0002 with result flag 0, so volleyResult handles the reply as a detail load
	 * and refills the page.
	 */
	public void requestOrderDetail(int flag) {
		LoadingDialog.show(this, "");
		requestVolley("O0002", 0, new String[][] { { "ordercode", orderCode } },
				false);
	}

	@Override
	public void initView(int resId) {
		super.initView(resId);
		setHeadBack(true);
		setHeadTitle("订单详情");

		orderListView = (ListViewOnScroll) findViewById(R.id.listview_order);
		// Created before any reply arrives, so the adapter has a list to bind to.
		carts = new ArrayList<Cart>();
		cancelButton = (Button) findViewById(R.id.service_order_btn1);
		actionButton = (Button) findViewById(R.id.service_order_btn2);
		cancelButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		noteEdit = (EditText) findViewById(R.id.edit_mark);
		addressLayout = (RelativeLayout) findViewById(R.id.layout_address);
		addressLayout.setOnClickListener(this);
		nameAndTelView = (TextView) findViewById(R.id.service_order_nameandtel);
		addressView = (TextView) findViewById(R.id.service_order_address);

		totalMoneyView = (TextView) findViewById(R.id.item_service_order_totalmoney);
		stateView = (TextView) findViewById(R.id.service_orderstate);
		orderTimeView = (TextView) findViewById(R.id.service_order_ordertime);

		yyTimeLayout = (LinearLayout) findViewById(R.id.layout_yytime);
		yyTimeView = (TextView) findViewById(R.id.service_order_yytime);

		codeView  = (TextView) findViewById(R.id.service_order_code);
		findViewById(R.id.service_order_copy).setOnClickListener(this);

		buchaButton = (Button) findViewById(R.id.service_order_bucha);
		buchaButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 1:
			// 选择该地址
			try {
				// If the extra is missing, address becomes null and the views keep their old text;
				// an exception here, such as null data, is swallowed.
				address = data.getParcelableExtra("selectAddress");
				refreshAddressView();
			} catch (Exception e) {
			}
			break;
		case 2:
			requestOrderDetail(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		switch (paramView.getId()) {
		case R.id.layout_address:
			// The address can be changed only while the order is unpaid; the picker opens with
			// pageFlag 1 and its result arrives as request 1.
			if (order == null)
				return;
			if (order.getOrderstate() != 0)
				return;
			Intent intent = new Intent(ServiceOrderActivity.this,
					RecvAddressManageActivity.class);
			intent.putExtra("pageFlag", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.service_order_btn1: {
			if (order == null)
				return;
			switch (order.getOrderstate()) {
			// Cancelling asks for confirmation first; only the dialog_notic_1 button sends N0056
			// with flag 2, and success on that flag closes this page.
			case 0: {
				String str_content = "是否取消该订单,取消后的订单无法恢复,请慎重操作";
				ConfirmDialog.show(this,
						str_content,new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								ConfirmDialog.dismiss();
								switch (v.getId()) {
								case R.id.dialog_notic_1:
									LoadingDialog.show(
											ServiceOrderActivity.this,"正在取消订单,请稍等");
									requestVolley(
											"N0056",
											2,
											new String[][] { { "code",
													order.getCode() } }, false);
									break;
								default:
									break;
								}
							}
						}
						);
				break;
			}
			default: {
				break;
			}
			}
			break;
		}
		case R.id.service_order_btn2: {
			if (order == null)
				return;
			switch (order.getOrderstate()) {
			// Paying first saves the chosen address id and the note through O0003 with flag 1;
			// success on that flag opens the payment page for this order.
			case 0:
				if (address == null) {
					CommonUtils.showNoticeDialog(this, "请选择收货地址", null);
					return;
				}
				LoadingDialog.show(this, "正在设置收货地址");
				requestVolley("O0003", 1,
						new String[][] { { "recvId", address.getId() + "" },
								{ "mark", noteEdit.getText().toString() },
								{ "code", order.getCode() } }, false);
				break;
			// Confirming receipt also needs confirmation; N0057 goes out with flag 3, and its
			// success reloads the order to show the new state.
			case 2:
				String str_content = "确认收货后,即视为该订单交易完毕,请谨慎操作";
				ConfirmDialog.show(this,
						 str_content,new View.OnClickListener() {	
							@Override
							public void onClick(View v) {
								ConfirmDialog.dismiss();
								switch (v.getId()) {
						case R.id.dialog_notic_1:
							LoadingDialog.show(ServiceOrderActivity.this,
									"正在确认收货,请稍等");
							requestVolley(
									"N0057",
									3,
									new String[][] { { "code",
											order.getCode() } }, false);
							break;
						default:
							break;
						}
					}
				}
				);
				break;
			}
			break;
		}
		case R.id.service_order_copy:
			// Puts the order code on the system clipboard as plain text labelled with the
			// order-number title.
			ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("订单号",orderCode);
			cm.setPrimaryClip(clipData);
			CommonUtils.showToast(ServiceOrderActivity.this, "内容已复制到剪贴板");
			break;
		case R.id.service_order_bucha:
			// Started for result 2, so coming back with RESULT_OK reloads the order detail.
			Intent it = new Intent(ServiceOrderActivity.this, BuChaActivity.class);
			it.putExtra("ordercode", orderCode);
				startActivityForResult(it, 2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// initView must run before requestOrderDetail because the reply handler writes into the
		// views that initView looks up.
		orderCode = getIntent().getStringExtra("ordercode");
		initView(R.layout.activity_service_order);
		requestOrderDetail(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void volleyResult(ResultBean resultBean) {
		super.volleyResult(resultBean);
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, resultBean);
		if (parser.getState() != 1) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}
		switch (resultBean.getFlag()) {
		case 0:
			try {
				JSONObject jobject = new JSONObject(
						resultBean.getStr_result());
				String msg = jobject.getString("msg");
				// A msg other than ok is shown as a toast, and the page keeps its current content.
				if (msg.equals("ok")) {
					fillOrder(jobject);
					totalMoneyView.setText(jobject.getString("totalMoney") + "元");
					carts.clear();
					// data holds the lines as a JSON array string; each line must have a btns
					// array, though it may be empty.
					JSONArray jarray = new JSONArray(jobject.getString("data"));
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject object = jarray.getJSONObject(i);
						Cart cart = new Cart();
						cart.setName(object.getString("name"));
						cart.setSpecname(object.getString("specname"));
						cart.setPrice(object.getDouble("price"));
						cart.setNum(object.getInt("num"));
						cart.setPic(object.getString("pic"));
						cart.setOrderNote(JsonUtil.safeGetString(object, "ordernote"));
						// yytimeid is read as a string and parsed, and a non-numeric value throws
						// into the catch and ends parsing. yytime is kept only for a positive id.
						if (object.has("yytimeid")) {
							int nYytimeid =  Integer.parseInt(JsonUtil.safeGetString(object, "yytimeid"));
							cart.setYytimeid(nYytimeid);
							if(nYytimeid >0){
								cart.setYyTime(JsonUtil.safeGetString(object, "yytime"));
							}
						} else {
							cart.setYytimeid(0);
						}
						List<Items> listBtns = new ArrayList<Items>();
						JSONArray childrenJsonArray = object
								.getJSONArray("btns");
						if (childrenJsonArray.length() > 0) {
							for (int j = 0; j < childrenJsonArray.length(); j++) {
								Items items = new Items();
								items.setType(childrenJsonArray.getJSONObject(j)
										.getInt("type"));
								items.setName(childrenJsonArray.getJSONObject(j)
										.getString("text"));
								items.setAction(childrenJsonArray
										.getJSONObject(j).getString("action"));
								listBtns.add(items);
							}
						}
						cart.setListBtns(listBtns);
						carts.add(cart);
					}
					// The booking time row follows the first line only. The fixed prefix is
					// stripped, e.g. "预约时间:10:00-12:00" gives "10:00-12:00", and text without the
					// prefix shows as empty.
					if (carts.size() > 0 && carts.get(0).getYytimeid() >0) {
						yyTimeLayout.setVisibility(View.VISIBLE);
						String yyTime = carts.get(0).getYyTime();
						yyTimeView.setText(yyTime.startsWith("预约时间:")?yyTime.substring(5):"");
					}
					refreshCartList();
				} else {
					CommonUtils.showToast(this, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.showToast(this, e.getMessage());
			}
			break;
		case 1: {
			// 设置支付订单
			Intent intent = new Intent(this, PayAppActivity.class);
			// pageFlag is derived from the order code by CommonUtils.getTypeCode.
			intent.putExtra("pageFlag", CommonUtils.getTypeCode(order.getCode()));
			intent.putExtra("ordercode", order.getCode());
			startActivity(intent);
		}
		case 2:{
			finish();
			break;
		}
		case 3:
			// Reloads through the flag-0 path, so buttons, labels and lines reflect the state
			// after receipt.
			LoadingDialog.show(this, "正在获取最新订单状态");
			requestOrderDetail(0);
			break;
		default:
			break;
		}
	}
}
