/*
 * Confirms the purchase of one goods item passed as the "currentGoods" extra, and lets the user
 * choose a shipping address from DataCache. If the cache has no address list yet, it requests one
 * with tag 0 and stores it back into DataCache. Choosing an address starts AddressManageActivity
 * with request code 1, and the result index selects an entry from DataCache.addressList.
 * Submitting sends the address and goods ids with tag 1. On success it parses the created order,
 * opens PayActivity with it and finishes.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.model.DetailInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.model.SettingInfo;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity {
	/**
	 * Read in onCreate before initView, which reads its title, region and first tag.
	 */
	private DetailInfo goods;
	
	private FrameLayout contentLayout;
	private LinearLayout errorLayout;
	
	private RelativeLayout addressLayout;
	private RelativeLayout noAddressLayout;
	private TextView nameText;
	private TextView telText;
	private TextView addressText;
	private TextView goodsNameText;
	private TextView goodsPriceText;
	private TextView totalPriceText;
	private Button submitButton;
	private ImageView goodsImage;
	
	/**
	 * Index of the chosen address, sent to AddressManageActivity as "selectPos". It stays 0 until
	 * a result arrives.
	 */
	private int selectedPos;
	/**
	 * While this is null, refreshView shows the no-address layout and submit is refused.
	 */
	private SettingInfo selectedAddress;
	
	/**
	 * Only the first element of the array is read. An empty array throws JSONException, which the
	 * caller catches and answers with a toast.
	 */
	private ProductInfo parseOrder(String content) throws JSONException {
		JSONArray array = new JSONArray(content);
		ProductInfo info = new ProductInfo();
		JSONObject temp = array.getJSONObject(0);
		info.setId(temp.getInt(""));
		info.setCode(temp.getString("code"));
		info.setName(temp.getString("warename"));
		info.setCost(temp.getDouble("cost"));
		info.setOrderTime(temp.getString("ordertime"));
		info.setOrderState(temp.getInt("orderstate"));
		
		return info;
	}
	
	private void refreshView() {
		if(selectedAddress == null) {
			noAddressLayout.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.GONE);
		} else {
			noAddressLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
			
			nameText.setText(selectedAddress.getName()+"");
			telText.setText(selectedAddress.getValue());
			// The four address parts are joined with no separator between them.
			addressText.setText(
					selectedAddress.getLabel()+
					selectedAddress.getHint()+
					selectedAddress.getNote()+
					selectedAddress.getExtra()
					);
		}
	}
	
	//显示加载出错的界面 
	private void showError(int flag) {
		errorLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		
		Button button = (Button) findViewById(R.id.error_reload);
		// The flag is handed to the reload listener; the only caller passes 0, the address-list
		// request.
		button.setOnClickListener(new OrderConfirmClickListener(this, flag));
	}
	
	//隐藏错误界面
	private void hideError() {
		errorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void initView(int layoutRes) {
		super.initView(layoutRes);
		setHeadBack("");
		
		addressLayout = (RelativeLayout) findViewById(R.id.orderconfirm_layout_address);
		addressLayout.setOnClickListener(this);
		noAddressLayout = (RelativeLayout) findViewById(R.id.orderconfirm_layout_noaddress);
		noAddressLayout.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.orderconfirm_txt_name);
		telText = (TextView) findViewById(R.id.orderconfirm_txt_tel);
		addressText = (TextView) findViewById(R.id.orderconfirm_txt_address);
		
		goodsNameText = (TextView) findViewById(R.id.orderconfirm_goods_name);
		goodsNameText.setText(goods.getTitle());
		goodsPriceText = (TextView) findViewById(R.id.orderconfirm_goods_price);
		// Price and total are filled from the same value, since one item is ordered.
		goodsPriceText.setText(""+goods.getRegion());
		
		submitButton = (Button) findViewById(R.id.orderconfirm_submit);
		submitButton.setOnClickListener(this);
		
		totalPriceText = (TextView) findViewById(R.id.orderconfirm_totalprice);
		totalPriceText.setText(""+goods.getRegion());
		
		contentLayout = (FrameLayout) findViewById(R.id.orderconfirm_content);
		errorLayout = (LinearLayout) findViewById(R.id.orderconfirm_error);
		goodsImage = (ImageView) findViewById(R.id.orderconfirm_goodsimg);
		// The first tag is cast to String and loaded as the goods image.
		ImageLoader.getInstance().displayImage((String) goods.getTags().get(0), 
				goodsImage,
				ImageOptions.createOptions(false));
		
		// A cached default address is preselected. refreshView runs even when none exists, so the
		// no-address layout shows.
		if(DataCache.defaultAddress != null) {
			selectedAddress = DataCache.defaultAddress;
		}
		refreshView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case 1:
				int position = data.getIntExtra("resultPosition", 0);
				// The returned index is used only if it falls inside the cached list. A missing
				// extra yields 0.
				if(position >= 0 && DataCache.addressList != null && position < DataCache.addressList.size()) {
					selectedPos = position;
					selectedAddress = DataCache.addressList.get(position);
					refreshView();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.orderconfirm_layout_address:
		case R.id.orderconfirm_layout_noaddress:
			Intent intent = new Intent(OrderConfirmActivity.this, AddressManageActivity.class);
			intent.putExtra("pageFlag", 1);
			intent.putExtra("selectPos", selectedPos);
			startActivityForResult(intent, 1);
			break;
		case R.id.orderconfirm_submit:
			if(selectedAddress == null) {
				ToastUtil.show(OrderConfirmActivity.this, "请选择收货地址");
				return;
			}
			LoadingDialog.show(OrderConfirmActivity.this, "");
			// Tag 1 routes the response to the order branch of volleyResult.
			requestVolley("305", 1, new String[][]{{"addressId", selectedAddress.getId()+""},{"goodsId", goods.getId()+""}}, false, true);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede initView, which dereferences goods.
		goods = (DetailInfo) getIntent().getSerializableExtra("currentGoods");
		initView(R.layout.activity_orderconfirm);
		// Addresses are fetched only when nothing is cached; otherwise the cached list and default
		// are reused.
		if(DataCache.addressList == null) {
			LoadingDialog.show(this, "");
			requestVolley("211", 0, null, false, true);
		}
	}
	
	@Override
	protected void volleyResult(ResponseWrapper result) {
		super.volleyResult(result);
		LoadingDialog.dismiss();
		PagedResult info = new PagedResult();
		info.parse(this, result);
		
		switch(result.getStatusCode()) {
		case 0:
			if(info.getStatus() != 1) {
				showError(0);
			} else {
				try {
					// An existing cached list is cleared and refilled in place rather than
					// replaced.
					if(DataCache.addressList == null) {
						DataCache.addressList = new ArrayList<SettingInfo>();
					} else {
						DataCache.addressList.clear();
					}
					
					JSONArray array = new JSONArray(info.getData());
					for(int i = 0; i < array.length(); i++) {
						SettingInfo tempAddress = new SettingInfo();
						tempAddress.setId(array.getJSONObject(i).getInt(""));
						tempAddress.setName(array.getJSONObject(i).getString("name"));
						tempAddress.setTel(array.getJSONObject(i).getString(""));
						tempAddress.setProvince(array.getJSONObject(i).getString("province"));
						tempAddress.setCity(array.getJSONObject(i).getString("city"));
						tempAddress.setDistricts(array.getJSONObject(i).getString("districts"));
						tempAddress.setAddress(array.getJSONObject(i).getString("address"));
						tempAddress.setZipcode(array.getJSONObject(i).getString("zipcode"));
						// The ternary maps isdefault 1 to true and any other value to false.
						tempAddress.setDefault(array.getJSONObject(i).getInt("isdefault") == 1 ? true : false);
						
						// Each entry whose isEnabled() is true overwrites defaultAddress, so when
						// several match, the last one in the array wins.
						if(tempAddress.isEnabled()) {
							DataCache.defaultAddress = tempAddress;
						}
						DataCache.addressList.add(tempAddress);
					}
					
					// The selection changes only when a default exists; otherwise any current
					// choice stays.
					if(DataCache.defaultAddress != null) {
						selectedAddress = DataCache.defaultAddress;
						refreshView();
					}
					hideError();
				} catch (Exception e) {
					showError(0);
					ToastUtil.show(OrderConfirmActivity.this, "");
				}
			}
			break;
		case 1:
			// When the status is not 1, nothing is shown and the screen stays as it was.
			if(info.getStatus() == 1) {
				try {
					ProductInfo order = parseOrder(info.getData());
					Intent intent = new Intent(this, PayActivity.class);
					intent.putExtra("pageFlag", 0);
					
					Bundle bundle = new Bundle();
					// The order goes to PayActivity as the serializable "orders" extra with
					// pageFlag 0. finish() then removes this screen, so back does not return to
					// it.
					bundle.putSerializable("orders", order);
					intent.putExtras(bundle);
					
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(OrderConfirmActivity.this, "");
				}
			}
			break;
		}
	}
}
