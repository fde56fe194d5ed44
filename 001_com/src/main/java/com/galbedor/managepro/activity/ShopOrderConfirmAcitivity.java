/*
 * Shows one shop order and lets the user act on it according to its state. onCreate reads the
 * order code from the intent and requests the detail (flag 0). volleyResult parses the reply,
 * bindOrder fills the shared order, recvAddress and detailLines, and refreshCartList shows the
 * goods. Button clicks send further requests with flags 1, 2 and 3, which volleyResult routes by
 * flag. Most handlers read the order field, so they return early or assume it is set until the
 * first detail reply has been bound.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class ShopOrderConfirmAcitivity extends BaseActivity {

	private ListViewOnScroll orderListView;
	private TextView totalMoneyView;
	private LinearLayout orderDetailLayout;
	private ListViewOnScroll detailListView;
	private BindingListAdapter<String> detailAdapter;
	private BindingListAdapter<Cart> cartAdapter;
	
	private Button cancelButton;
	private Button payButton;
	private Button telButton;
	
	private Button addRecvButton;
	private RelativeLayout recvShowLayout;
	private TextView nameAndTelView,addressView;
	
	private RecvAddress recvAddress;
	private ScrollView scrollView;
	private EditText markEdit;
	
	private SharedPreferences prefs;
	
	/**
	 * The paid-address flow reads recvAddress; it is filled by bindOrder from the order or the
	 * saved address lists, or replaced by the picker result in onActivityResult.
	 */
	private double totalAmount=0;
	private Orders order;
	
	/**
	 * Created once and only cleared and refilled afterwards, because cartAdapter keeps this same
	 * list and relies on notifyDataSetChanged.
	 */
	private List<Cart> cartList;
	private List<String> detailLines;
	
	private String orderCode;
	
	@Override
	public void initView(int page){
		super.initView(page);
		setHeadBack(true);
		setHeadTitle("订单详情");
		
		orderListView = (ListViewOnScroll)findViewById(R.id.listview_order);
		cartList = new ArrayList<Cart>();
		
		totalMoneyView = (TextView)findViewById(R.id.textview_totalMoney);
		
		orderDetailLayout = (LinearLayout)findViewById(R.id.layout_orderdetail);
		detailListView = (ListViewOnScroll)findViewById(R.id.listview_ordedetail);
		
		cancelButton = (Button)findViewById(R.id.orderconfirm_btn1);
		payButton = (Button)findViewById(R.id.orderconfirm_btn2);
		cancelButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		
		telButton = (Button)findViewById(R.id.orderconfirm_tel);
		telButton.setOnClickListener(this);
		
		addRecvButton = (Button)findViewById(R.id.shop_orderconfirm_addrecv);
		recvShowLayout = (RelativeLayout)findViewById(R.id.shop_orderconfirm_recvshow);
		nameAndTelView = (TextView)findViewById(R.id.shop_orderconfirm_nameandtel);
		addressView = (TextView)findViewById(R.id.shop_orderconfirm_address);
		
		scrollView = (ScrollView)findViewById(R.id.shop_orderconfirm_scroll);
		markEdit = (EditText)findViewById(R.id.edit_mark);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("galbedor_app", MODE_PRIVATE);
		initView(R.layout.activity_shop_orderconfirm);
		// Every detail request sends this code, so it must be present in the launching intent.
		orderCode = getIntent().getStringExtra("ordercode");
		requestOrderDetail(0);
	}
	
	public void requestOrderDetail(int flag){
		LoadingDialog.show(this, "");
		// The reply comes back to volleyResult with flag 0, which is the branch that rebuilds the
		// whole page.
		String[][] arryParam = { { "ordercode",orderCode } };
		requestVolley("O0002", 0, arryParam,false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		// Request code 1 matches the address picker started from onClick; the picker must return
		// the chosen RecvAddress under "selectAddress".
		switch (requestCode) {		
		case 1://选择收货地址
			try {
				RecvAddress obj = data.getParcelableExtra("selectAddress");
				recvAddress = obj;
				// Only reachable while the order is awaiting payment, because refreshRecvAddress
				// attaches the click listeners only in state 0; that also means order is already
				// set here.
				refreshRecvAddress();
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id=v.getId();
		switch (id) {
		case R.id.shop_orderconfirm_addrecv://选择收货地址
		case R.id.shop_orderconfirm_recvshow:
			Intent intent = new Intent(ShopOrderConfirmAcitivity.this,RecvAddressManageActivity.class);
			intent.putExtra("pageFlag", 1);
			startActivityForResult(intent, 1);
			break;
		
		case R.id.orderconfirm_btn1://取消订单
			// Cancelling is offered only in state 0; in other states the button is hidden by
			// bindOrder, and these checks also cover a click before the detail has loaded.
			if(order==null)
				return;
			if(order.getOrderstate()!=0)
				return;
			ConfirmDialog.show(this,"是否取消该订单,取消后的订单无法恢复,请慎重操作", new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					ConfirmDialog.dismiss();
					// Only the dialog's first button sends the request; any other button just
					// closes the dialog.
					switch(view.getId()){
					case R.id.dialog_notic_1:
						LoadingDialog.show(ShopOrderConfirmAcitivity.this,"正在取消订单,请稍等");
						String[][] arryParam = { { "code",order.getCode() } };
						// A successful reply with flag 2 closes this page.
						requestVolley("N0056", 2, arryParam,false);
						break;
					}
				}
			});
			break;
		case R.id.orderconfirm_btn2://支付
			if(order==null)
				return;
			
			switch (order.getOrderstate()) {
			case 0://待支付
				// Payment first stores the chosen address and the typed note on the order; the pay
				// page is opened only after the reply with flag 1 succeeds.
				if(recvAddress==null){
					CommonUtils.showNoticeDialog(this, "请选择收货地址", null);
					return;
				}
				LoadingDialog.show(this,"正在设置收货地址");
				String[][] arryParam = { { "recvId",""+recvAddress.getId() },{ "mark",markEdit.getText().toString() },{ "code",order.getCode() } };
				requestVolley("O0003", 1, arryParam,false);
				break;
			// State 2 reuses the pay button for confirming receipt, matching the label set in
			// bindOrder; a successful reply (flag 3) reloads the detail so the new state is shown.
			case 2://确认收货
				ConfirmDialog.show(this,"确认收货后,即视为该订单交易完毕,请谨慎操作", new View.OnClickListener() {				
					@Override
					public void onClick(View view) {
						ConfirmDialog.dismiss();
						switch(view.getId()){
						case R.id.dialog_notic_1:
							LoadingDialog.show(ShopOrderConfirmAcitivity.this,"正在确认收货,请稍等");
							String[][] arryParam = { { "code",order.getCode() } };
							requestVolley("N0057", 3, arryParam,false);
							break;
						}
					}
				});
				break;
			}
			break;			
		case R.id.orderconfirm_tel:
			// Opens the dialer with the number filled in rather than calling directly.
			Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppValue.m_info.getTel()));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
			break;
		}
	}
	
	@Override
	protected void volleyResult(ResultBean res) {
		super.volleyResult(res);
		LoadingDialog.dismiss();
		ResponseParser state=new ResponseParser();
		state.handleResult(this, res);
		// Any state other than 1 is handed to IntentNavigator and the flag-specific handling is
		// skipped, so no page change or reload happens on failure.
		if(state.getState()!=1){
			IntentNavigator.showActionDialog(this, state);
			return;
		}
		switch (res.getFlag()) {		
		case 1://订单支付
			Intent intent1 = new Intent(ShopOrderConfirmAcitivity.this,PayAppActivity.class);
			// The pay page receives a type derived from the order code, plus the code itself; this
			// page finishes so going back does not return to the unpaid view.
			intent1.putExtra("pageFlag", CommonUtils.getTypeCode(order.getCode()));
			intent1.putExtra("ordercode", order.getCode());
			startActivity(intent1);
			finish();
			break;
		case 0://订单详情
			try{
			// Any missing key or malformed value in the reply throws, and the catch below shows
			// the exception message as a toast instead of partial data.
			JSONObject obj=new JSONObject(res.getStr_result());
			String msg=obj.getString("msg");
			if(msg.equals("ok")){
				// bindOrder may open ServiceOrderActivity and finish for type "4", but the goods
				// below are still parsed and bound for this page.
				bindOrder(obj);//绑定订单数据
				totalMoneyView.setText(obj.getString("totalMoney"));
				// Clearing instead of replacing keeps the list object the adapter already holds,
				// so a reload after confirming receipt shows fresh rows without duplicates.
				cartList.clear();			 
				JSONArray goods=new JSONArray(obj.getString("data"));
				for (int i=0;i<goods.length();i++){
					JSONObject info=goods.getJSONObject(i);
					Cart g=new Cart();
					g.setName(info.getString("name"));
					g.setSpecname(info.getString("specname"));
					g.setPrice(info.getDouble("price"));
					g.setNum(info.getInt("num"));	
					//初始化预约时间
					g.setOrderNote(JsonUtil.safeGetString(info, "ordernote"));
					// When "yytimeid" is absent the id is 0, which hides the time row; a present
					// but non-numeric value throws and falls into the toast catch. For example,
					// "5" stores 5 and reads "yytime", while "0" stores 0 and leaves the time
					// unset.
					if(info.has("yytimeid")){
						int yytimeId=Integer.parseInt(JsonUtil.safeGetString(info, "yytimeid"));
						g.setYytimeid(yytimeId);
						if(yytimeId>0){
							g.setYyTime(JsonUtil.safeGetString(info, "yytime"));
						}
					}else{
						g.setYytimeid(0);
					}
					//构造售后对象
					List<Items> tempListBtns=new ArrayList<Items>();
					// The "btns" array must exist even if empty; each entry becomes an Items with
					// type, text and action, and only the first is ever shown.
					JSONArray btns=info.getJSONArray("btns");
					if(btns.length()>0){
						for (int j=0;j<btns.length();j++) {
							Items t=new Items();
							t.setType(btns.getJSONObject(j).getInt("type"));
							t.setName(btns.getJSONObject(j).getString("text"));
							t.setAction(btns.getJSONObject(j).getString("action"));
							tempListBtns.add(t);
						}
					}
					g.setListBtns(tempListBtns);
					cartList.add(g);
				}
				refreshCartList();
			}else{
				CommonUtils.showToast(ShopOrderConfirmAcitivity.this, msg);
			}
			}catch(Exception ex){
				CommonUtils.showToast(ShopOrderConfirmAcitivity.this, ex.getMessage());
			}
			break;
		case 2:
			finish();
			break;
		case 3:
			LoadingDialog.show(this,"正在获取最新订单状态");
			requestOrderDetail(0);
			break;
		}
	}
	
	private void bindOrder(JSONObject value) throws JSONException{
		order = new Orders();
		order.setCode(value.getString("ordercode"));
		
		
		String ordertype = JsonUtil.safeGetString(value, "ordertype");
		
		// Type "4" orders are shown by another activity, so this one hands over the code from the
		// intent and closes; the remaining fields stay unset.
		if(ordertype.equals("4")){
			Intent intent = new Intent(this,ServiceOrderActivity.class);
			intent.putExtra("ordercode",orderCode);
			startActivity(intent);
			finish();
		}else{
		
			// An empty or missing type becomes 0; a non-empty non-numeric value throws to the
			// caller's catch.
			order.setOrdertype(ordertype.length()>0?Integer.parseInt(ordertype):0);
			
			order.setOrdertime(value.getString("ordertime"));
			order.setOrderstate(value.getInt("orderstate"));
			order.setPaytype(value.getInt("paytype"));
			order.setPaycode(value.getString("paycode"));
			order.setPaytime(value.getString("paytime"));
			order.setSendtime(value.getString("sendtime"));
			order.setReceivetime(value.getString("receive"));
			
			order.setRecvId(value.getInt("recvId"));
			order.setRecvName(value.getString("recvname"));
			order.setRecvTel(value.getString("recvtel"));
			order.setRecvAreaName(value.getString("recvareaname"));
			order.setRecvLouName(value.getString("recvlouname"));
			order.setRecvPart(value.getString("recvpart"));
			order.setRecvDoor(value.getString("recvdoor"));
			
			order.setOrderNote(JsonUtil.safeGetString(value, "ordernote"));
			
			// States 1 and 3, and any value not listed, hide both buttons, so no action is
			// possible from them.
			switch(order.getOrderstate()){
			case 0://待支付
				cancelButton.setVisibility(View.VISIBLE);
				payButton.setVisibility(View.VISIBLE);
				cancelButton.setText("取消订单");
				payButton.setText("立即支付");
				break;
			case 2://待收货
				cancelButton.setVisibility(View.GONE);
				payButton.setVisibility(View.VISIBLE);
				payButton.setText("确认收货");
				break;
			case 1://待发货
			case 3://已完成
			default:
				cancelButton.setVisibility(View.GONE);
				payButton.setVisibility(View.GONE);
				break;
			}
			
			//初始化收货信息
			if(order.getOrderstate()>0){//已支付后
				recvAddress = new RecvAddress();
				recvAddress.setId(order.getRecvId());
				recvAddress.setRecvName(order.getRecvName());
				recvAddress.setRecvtel(order.getRecvTel());
				recvAddress.setAreaName(order.getRecvAreaName());
				recvAddress.setLouName(order.getRecvLouName());
				recvAddress.setPartName(order.getRecvPart());
				recvAddress.setDoorName(order.getRecvDoor());
				markEdit.setEnabled(false);
				markEdit.setText(order.getOrderNote().length()>0?order.getOrderNote():" ");
			}else{//待支付
				markEdit.setText(order.getOrderNote());
				markEdit.setEnabled(true);
				// For an unpaid order with a stored address id, the matching entry in
				// AppValue.list_recvAddress is used; if none matches, recvAddress keeps its
				// earlier value, which may be null or a prior pick.
				if(order.getRecvId()!=0){//有直接指定的收货地址
					for(RecvAddress item:AppValue.list_recvAddress){
						if(item.getId()==order.getRecvId()){
							recvAddress=item;
							break;
						}
					}
				}else{
					// With no stored id the app-wide default address is used, if one exists.
					if(AppValue.default_RecvAddress!=null)//有默认收货地址
						recvAddress = AppValue.default_RecvAddress;
				}				
			}
			refreshRecvAddress();
			
			// The detail list is reused across reloads for the same reason as cartList:
			// detailAdapter holds this object.
			if(detailLines==null){
				detailLines=new ArrayList<String>();
			}else{
				detailLines.clear();
			}
			detailLines.add("订单编号: " + order.getCode());	
			switch (order.getOrderstate()) {
			case 0://待支付
				detailLines.add("订单状态: 待支付");	
				break;
			case 1://待发货
				detailLines.add("订单状态: 待发货");	
				break;
			case 2://待收货
				detailLines.add("订单状态: 待收货");	
				break;
			case 3://已完成
				detailLines.add("订单状态: 已完成");
				break;
			}
			detailLines.add("创建时间: "+order.getOrdertime());
			// The nested checks add one timestamp per step reached. For example, state 2 yields
			// five lines: code, status, creation, payment and shipping time.
			if(order.getOrderstate()>=1){
				detailLines.add("支付时间: "+order.getPaytime());
				if(order.getOrderstate()>=2){
					detailLines.add("发货时间: "+order.getSendtime());
					if(order.getOrderstate()>=3){
						detailLines.add("完成时间: "+order.getReceivetime());	
					}
				}
			}
			
			if(detailAdapter==null){
				detailAdapter=new BindingListAdapter<String>(this, detailLines, R.layout.list_single_item) {					
					@Override
					public void bindView(CommonViewHolder holder, String obj, int position) {
						TextView titleView=(TextView)holder.findView(R.id.textview_single_item_title);
						titleView.setText(obj);
					}
				};
				detailListView.setAdapter(detailAdapter);
			}else{
				detailAdapter.notifyDataSetChanged();
			}
			// Scrolls to the top 100 ms after the lists are bound, through mHandler message 0.
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mHandler.obtainMessage(0).sendToTarget();
				}
			}, 100);
		}
	}
	
	//收货地址
	private void refreshRecvAddress(){
		// Uses order's state, so it must run only after bindOrder has set order. In state 0 the
		// address area opens the picker; in later states its listener is removed so the address
		// cannot be changed.
		if(recvAddress!=null){
			addRecvButton.setVisibility(View.GONE);
			recvShowLayout.setVisibility(View.VISIBLE);
			if(order.getOrderstate()==0){//待支付
				recvShowLayout.setOnClickListener(this);
			}else{
				recvShowLayout.setOnClickListener(null);
			}			
			nameAndTelView.setText(recvAddress.getRecvName()+"    "+recvAddress.getRecvtel());
			addressView.setText(recvAddress.getAddress());
		}else{
			addRecvButton.setVisibility(View.VISIBLE);
			if(order.getOrderstate()==0){//待支付
				addRecvButton.setOnClickListener(this);
			}else{
				addRecvButton.setOnClickListener(null);
			}
			recvShowLayout.setVisibility(View.GONE);
		}
	}
	
	private void refreshCartList(){
		// The adapter is built once over cartList; later calls only refresh it, since the rows
		// read the same list.
		if(cartAdapter==null){
			cartAdapter=new BindingListAdapter<Cart>(this, cartList, R.layout.list_item_cartitem) {

				@Override
				public void bindView(CommonViewHolder holder, Cart obj, int position) {
					TextView nameView,specNameView,priceView,yytimeView;
					Button refundButton;
					ImageButton jiaButton,jianButton;
					TextView cartpriceView,orderNoteView,refundDescView;
					nameView=(TextView)holder.findView(R.id.textview_shopcart_name);
					specNameView=(TextView)holder.findView(R.id.textview_shopcart_specname);
					priceView=(TextView)holder.findView(R.id.textview_shopcart_subtotal);
					jiaButton=(ImageButton)holder.findView(R.id.imgbtn_shopcart_jia);
					jianButton=(ImageButton)holder.findView(R.id.imgbtn_shopcart_jian);
					refundButton=(Button)holder.findView(R.id.item_cartitem_refund);
					refundDescView=(TextView)holder.findView(R.id.item_cartitem_refunddesc);
					orderNoteView=(TextView)holder.findView(R.id.textview_shopcart_ordernote);
					yytimeView=(TextView)holder.findView(R.id.textview_shopcart_yytime);
					
					// The quantity buttons are hidden because the items of an existing order
					// cannot be changed here.
					jiaButton.setVisibility(View.GONE);
					jianButton.setVisibility(View.GONE);
					
					cartpriceView=(TextView)holder.findView(R.id.textview_shopcart_num);
					
					nameView.setText(obj.getName());
					if(obj.getSpecname().length()>0){
						specNameView.setVisibility(View.VISIBLE);
						specNameView.setText("规格:"+obj.getSpecname());
					}else{
						specNameView.setVisibility(View.GONE);
					}
					if(obj.getOrderNote().length()>0){
						orderNoteView.setVisibility(View.VISIBLE);
						orderNoteView.setText(obj.getOrderNote());
					}else{
						orderNoteView.setVisibility(View.GONE);
					}
					if(obj.getYytimeid()>0){
						yytimeView.setVisibility(View.VISIBLE);
						yytimeView.setText(obj.getYyTime());
					}else{
						yytimeView.setVisibility(View.GONE);
					}
					priceView.setText("￥ "+obj.getPrice());
					cartpriceView.setText("X"+obj.getNum());
					
					//售后按钮
					if(obj.getListBtns().size()>0){
						if(obj.getListBtns().get(0).getType()!=-1){
							refundButton.setVisibility(View.VISIBLE);
							refundDescView.setVisibility(View.GONE);
							refundButton.setText(obj.getListBtns().get(0).getName());
							refundButton.setOnClickListener(new RefundClickListener(position));
						}else{
							refundButton.setVisibility(View.GONE);
							refundDescView.setVisibility(View.VISIBLE);
							refundDescView.setText(obj.getListBtns().get(0).getName());
						}
					}else{
						refundDescView.setVisibility(View.GONE);
						refundButton.setVisibility(View.GONE);
					}
				}
			};
			orderListView.setAdapter(cartAdapter);
		}else{
			cartAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 为商品列表的单个售后按钮处理售后事件
	 */
	private class RefundClickListener implements View.OnClickListener{  
	    /**
	     * Row index captured when the row is bound; the click reads cartList at this index, so it
	     * assumes the list has not changed since.
	     */
	    private int position;
	    public RefundClickListener(int position){  
	        this.position = position;
	    }	    
	    @Override
	    public void onClick(View v) {
	    	switch(v.getId()){
	    		case R.id.item_cartitem_refund://售后按钮
	    		CommonUtils.debugLog("位置:"+position);
	    		if(cartList.get(position).getListBtns().size()>0){
	    			Items item=cartList.get(position).getListBtns().get(0);
	    			if(item.getType()!=-1)
	    				IntentNavigator.openPageByType(ShopOrderConfirmAcitivity.this, item.getType(), item.getAction());
	    		}    			
	    		break;	    		
	    	}
	    }
	}	
	
	/**
	 * Handles message 0 posted from bindOrder; other message codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				scrollView.scrollTo(0,0);//滚动最顶部
				break;
			}
		}
	};
}
