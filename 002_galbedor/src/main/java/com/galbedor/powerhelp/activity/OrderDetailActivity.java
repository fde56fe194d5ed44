/*
 * Shows a single order received through the intent extras "orders" and "pageFlag", and lets the
 * user pay for it, confirm it or cancel it. onCreate reads both extras before initView, because
 * initView ends with updateView, which reads the order to fill every view and decide which layouts
 * and buttons appear. Button clicks go to onClick, which either starts PayActivity or sends a
 * request through requestVolley tagged with a sub-action code. volleyResult uses that code to pick
 * the follow-up: a confirmation marks the order as received and redraws it, and a cancellation
 * opens a ConfirmDialog.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.LoadingDialog;

public class OrderDetailActivity extends BaseActivity {
	
	private TextView titleView;
	private TextView codeView;
	private TextView stateView;
	private TextView costView;
	/**
	 * 收货人信息布局
	 */
	private LinearLayout addressLayout;
	private TextView recvNameView;
	private TextView recvTelView;
	private TextView recvAddressView;
	/**
	 * 未付款时显示的布局
	 */
	private LinearLayout confirmLayout;
	/**
	 * 支付布局
	 */
	private LinearLayout payLayout;
	private Button payButton;
	private TextView payTypeView;
	private TextView payTimeView;
	private TextView payCodeView;
	/**
	 * 确认收货
	 */
	private Button confirmButton;
	/**
	 * 当前订单所在页签中的第几页
	 */
	private int pageFlag;
	/**
	 * 当前订单
	 */
	private ProductInfo order;
	
	/**
	 * 设置各个控件的状态
	 */
	private void updateView(){
		// Layouts are only ever set to VISIBLE in this method, never hidden, so a later redraw
		// keeps whatever an earlier call showed.
		titleView.setText(order.getTitle());
		codeView.setText(order.getCode());
		// Appending "" turns the number into text, because setText with an int argument would
		// treat it as a resource id.
		costView.setText(order.getCost()+"");
		//订单已发货，则显示确认收货按钮
		if(order.getOrderState() == 2){
			if(pageFlag == 0){
				confirmButton.setText("");
			}else{
				confirmButton.setText("");
			}
			confirmButton.setVisibility(View.VISIBLE);
			// The click is handled in onClick under orderdetail_confirm, which chooses the request
			// from pageFlag.
			confirmButton.setOnClickListener(this);
		}else{
			confirmButton.setVisibility(View.GONE);
		}
		if(pageFlag == 0){
			//根据不同状态下订单各项的显示情况
			switch(order.getOrderState()){
			//未付款
			case 0:
				stateView.setText("");
				confirmLayout.setVisibility(View.VISIBLE);
				payButton.setOnClickListener(this);
				// The header right button is set up only in this branch (pageFlag 0, state 0), the
				// same pair of conditions onClick checks before it allows a cancellation.
				setHeadRBtn("");
				break;
			//已付款未发货
			case 1:
				stateView.setText("");
				break;
			//已发货未收货
			case 2:
				stateView.setText("");
				break;
			//已收货
			case 3:
				stateView.setText("");
				break;
			}
			//所有状态下都显示此项
			addressLayout.setVisibility(View.VISIBLE);
			recvNameView.setText(order.getReceiveName());
			recvTelView.setText(order.getReceiveTel());
			recvAddressView.setText(order.getReceiveAddress());
		}else{
			switch(order.getOrderState()){
			//未付款
			case 0:
				stateView.setText("");
				confirmLayout.setVisibility(View.VISIBLE);
				payButton.setOnClickListener(this);
				break;
				//已付款未发货
			case 1:
				stateView.setText("");
				break;
				//已发货未收货
			case 2:
				stateView.setText("等待用户确认完成");
				break;
				//已收货
			case 3:
				stateView.setText("");
				break;
			}
		}
		//已支付
		if(order.getOrderState() > 0){
			// Payment details appear for every state above 0; a pay type other than 1 or 2 falls
			// to the default label.
			payLayout.setVisibility(View.VISIBLE);
			String payType = "";
			switch(order.getPayType()){
			case 1:
				payType = "";
				break;
			case 2:
				payType = "";
				break;
			default:
				payType = "";
				break;
			}
			payTypeView.setText(payType);
			payCodeView.setText(order.getPayCode());
			payTimeView.setText(order.getPayTime());
		}
	}

	public void initView(int resId) {
		super.initView(resId);
		setHeadBack("");
		titleView = (TextView)findViewById(R.id.orderdetail_title);
		codeView = (TextView)findViewById(R.id.orderdetail_code);
		stateView = (TextView)findViewById(R.id.orderdetail_orderstate);
		costView = (TextView)findViewById(R.id.orderdetail_cost);
		addressLayout = (LinearLayout)findViewById(R.id.orderdetail_layout_address);
		recvNameView = (TextView)findViewById(R.id.orderdetail_recvname);
		recvTelView = (TextView)findViewById(R.id.orderdetail_recvtel);
		recvAddressView = (TextView)findViewById(R.id.orderdetail_recvaddress);
		confirmLayout = (LinearLayout)findViewById(R.id.orderdetail_layout_confirm);
		payLayout = (LinearLayout)findViewById(R.id.orderdetail_layout_pay);
		payButton = (Button)findViewById(R.id.orderdetail_pay);
		payTypeView = (TextView)findViewById(R.id.orderdetail_paytype);
		payTimeView = (TextView)findViewById(R.id.orderdetail_paytime);
		payCodeView = (TextView)findViewById(R.id.orderdetail_paycode);
		confirmButton = (Button)findViewById(R.id.orderdetail_confirm);
		// This runs last, so every view field above is bound before updateView uses it.
		updateView();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.head_btn_right2: //取消订单
			//仅在pageFlag为0且订单未付款时可取消
			if(pageFlag == 0 && order.getOrderState() == 0){
				LoadingDialog.show(this, "");
				// Tagging the request with SUB_ACTION_CANCELORDER lets volleyResult tell its reply
				// apart from a confirmation.
				requestVolley("306", SUB_ACTION_CANCELORDER, new String[][]{{"", order.getId()+""}}, false, true);
			}
			break;
		case R.id.orderdetail_confirm: //确认收货
			LoadingDialog.show(this, "");
			if(pageFlag == 0){
				requestVolley("309", SUB_ACTION_CONFIRMRECV, new String[][]{{"", order.getId()+""}}, false, true);
			}else{
				// pageFlag 1 maps to type 2, 2 to 3, and 3 to 1, and any other value leaves type
				// 0; for example pageFlag 2 sends type "3".
				int type = 0;
				switch(pageFlag){
				case 1:
					type = 2;
					break;
				case 2:
					type = 3;
					break;
				case 3:
					type = 1;
					break;
				}
				// Both confirmation paths share SUB_ACTION_CONFIRMRECV, so their replies are
				// handled the same way.
				requestVolley("805", SUB_ACTION_CONFIRMRECV, new String[][]{{"", order.getId()+""}, {"type", type+""}}, false, true);
			}
			break;
		case R.id.orderdetail_pay: //进行付款操作
			Intent payIntent = new Intent(this, PayActivity.class);
			// The order and pageFlag are passed on under the same extra keys that onCreate reads.
			payIntent.putExtra("pageFlag", pageFlag);
			Bundle bundle = new Bundle();
			bundle.putSerializable("orders", order);
			payIntent.putExtras(bundle);
			startActivityForResult(payIntent, 1);
			finish();
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before initView, since updateView reads the order; a missing pageFlag
		// defaults to 0.
		order = (ProductInfo)getIntent().getSerializableExtra("orders");
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_orderdetail);
	}

	/**
	 * 取消订单回调
	 */
	private static final int SUB_ACTION_CANCELORDER = 2;
	/**
	 * 确认收货回调
	 */
	private static final int SUB_ACTION_CONFIRMRECV = 1;
	
	@Override
	protected void volleyResult(ResponseWrapper response) {
		super.volleyResult(response);
		// The loading dialog is dismissed before the status is checked, so it also closes on an
		// error reply.
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.parse(this, response);
		//接口返回正确
		if(result.getStatus() == 1){
			switch(response.getRequestCode()){
			case SUB_ACTION_CONFIRMRECV: //确认收货回调
				// The state is changed locally without reloading the order; with state 3,
				// updateView hides the confirm button.
				order.setOrderState(3);
				updateView();
				break;
			case SUB_ACTION_CANCELORDER: //取消订单回调
				ConfirmDialog.show(this, "", new OrderDetailDialogClickListener(this));
				break;
			}
		}
	}

}
