/*
 * Shows the shopping cart kept in the shared AppValue.map_shopcart by copying its entries into a
 * local list and displaying the summed price of all items. The pay button encodes the cart as an
 * order detail string and sends it as request N0039 with flag 0. volleyResult then reads the
 * returned orderId and opens the order confirmation screen. The header's right button asks for
 * confirmation and then empties both the shared map and the local list. onResume reloads the list
 * and the total so that changes made elsewhere appear on return.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Cart;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopCartActivity extends BaseActivity {
	private BindingListAdapter<Cart> adapter;
	private ListView listView;
	private Button payButton;// 支付按钮
	private TextView paymentText;// 支付金额
	private List<Cart> cartList;
	private String orderDetail = "";

	/**
	 * Sums price times quantity per item through BigDecimalUtil and returns 0 when the list is null
	 * or empty; items 2.5×2 and 1×3 give 8.
	 */
	private double calculateTotal() {
		double total = 0;
		if (cartList != null) {
			if (cartList.size() == 0) {
				return 0;
			} else {
				for (Cart cart : cartList) {
					total = BigDecimalUtil.addPrecise(total,
							BigDecimalUtil.multiplyPrecise(cart.getPrice(), cart.getNum()));
				}
			}
		}
		return total;
	}

	/**
	 * Rebuilds the list from the shared map in the map's iteration order; clearing first avoids
	 * duplicate rows when onResume calls this again.
	 */
	private void loadCart() {
		if (cartList == null) {
			cartList = new ArrayList<Cart>();
		} else {
			cartList.clear();
		}
		for (Map.Entry<Integer,Cart> data : AppValue.map_shopcart.entrySet()) {
			cartList.add(data.getValue());
		}
	}

	/**
	 * Both collections are cleared because loadCart refills the list from the shared map, so
	 * clearing only the list would bring the items back on the next resume.
	 */
	public void clearCart() {
		AppValue.map_shopcart.clear();
		cartList.clear();
	}

	@Override
	public void initView(int layout) {
		super.initView(layout);
		setHeadTitle("购物车");
		setHeadBack(true);

		setHeadRIBtn(true);

		paymentText = (TextView) findViewById(R.id.textview_paymoney);
		listView = (ListView) findViewById(R.id.listview_cart);

		payButton = (Button) findViewById(R.id.btn_cartpay);

		payButton.setOnClickListener(this);

		loadCart();

		adapter = new BindingListAdapter<Cart>(this, cartList, R.layout.list_item_cartitem) {
			@Override
			public void bindView(CommonViewHolder holder, Cart cart, int position) {
				((TextView) holder.findView(R.id.textview_shopcart_name)).setText(cart.getName());
				((TextView) holder.findView(R.id.textview_shopcart_specname)).setText("规格:" + cart.getSpecname());
				((TextView) holder.findView(R.id.textview_shopcart_subtotal)).setText("￥" + BigDecimalUtil.multiplyPrecise(cart.getPrice(), cart.getNum()));
				((TextView) holder.findView(R.id.textview_shopcart_num)).setText("" + cart.getNum());
				holder.findView(R.id.imgbtn_shopcart_jia).setVisibility(View.GONE);
				holder.findView(R.id.imgbtn_shopcart_jian).setVisibility(View.GONE);
			}
		};
		listView.setAdapter(adapter);
		paymentText.setText(calculateTotal() + "元");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btn_cartpay:// 立即支付
				if (AppValue.map_shopcart.size() > 0) {
					// rebuild the order detail so a repeated tap does not append to the previous one
					orderDetail = "";
					// Each entry becomes "id,num|", so ids 5 and 7 with quantities 2 and 1 give
					// "5,2|7,1|".
					for(Map.Entry<Integer,Cart> data : AppValue.map_shopcart.entrySet()){
						orderDetail += String.valueOf(data.getValue().getId()) + "," + String.valueOf(data.getValue().getNum()) +"|";
					}
					// Drops the trailing separator, leaving "5,2|7,1".
					if (orderDetail.length() > 0) {
						orderDetail = orderDetail.substring(0,orderDetail.length() - 1);
					}
					LoadingDialog.show(this, "正在下单");
					// Flag 0 tags this request so volleyResult can recognise the order reply.
					requestVolley("N0039", 0, new String[][] { { "detail", orderDetail }}, false);

				}
				break;
			case R.id.imgbtn_head_right:
				ConfirmDialog.show(this, "是否清空购物车?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.dialog_notic_1:
								ConfirmDialog.dismiss();
								clearCart();
								paymentText.setText(calculateTotal() + "元");
								adapter.notifyDataSetChanged();
								break;

							case R.id.dialog_notic_2:
								ConfirmDialog.dismiss();
								break;
						}
					}
				}, "确认", "取消");

				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_shop_cart);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCart();
		double total = calculateTotal();
		paymentText.setText(total+"");
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);
		// The loading dialog is closed before parsing so that it also closes when the request
		// fails.
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, result);
		// Any state other than 1 shows the parser's action dialog and stops here.
		if (parser.getState() !=1 ) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}
		if (result.getFlag() == 0) {// 下单返回信息
			try {
				JSONObject dataObject = new JSONObject(result.getStr_result());
				Intent intent = new Intent(this,
						ShopOrderConfirmAcitivity.class);
				// Expects a JSON object whose orderId is the new order's code; a parse error shows
				// a short message and the cart screen stays open.
				intent.putExtra("ordercode", dataObject.getString("orderId"));
				startActivity(intent);
				finish();

			} catch (Exception e) {
				Toast.makeText(this, "下单失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

}
