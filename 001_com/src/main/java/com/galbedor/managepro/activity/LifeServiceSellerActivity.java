/*
 * Shows one seller's service items, lets the user pick a spec and quantity, keeps a cart for that
 * seller, and submits the cart as an order. onCreate makes sure the static
 * AppValue.map_lifeServiceCart exists, reads the seller id and sends request flag 0. volleyResult
 * then parses the seller and its items, binds cartMap to this seller's inner map, and refreshes
 * the header, the item list and the cart bar. A row's add button opens the buy popup, and
 * submitting it merges the chosen spec into the cart. The cart bar opens the cart popup, whose
 * plus and minus buttons edit cartList and the shared map together. Either confirm button sends
 * request flag 1, and a successful reply empties the cart and opens the order confirmation screen.
 */
package com.galbedor.managepro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.LifeServiceCart;
import com.galbedor.managepro.data.LifeServiceItem;
import com.galbedor.managepro.data.LifeServiceSeller;
import com.galbedor.managepro.data.LifeServiceSpec;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.BigDecimalUtil;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.FlowLayout;
import com.galbedor.managepro.view.ListViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;
import com.galbedor.managepro.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for most views, and onClick routes by view id;
 * PositionClickListener handles the buttons that also need an index.
 */
public class LifeServiceSellerActivity extends BaseActivity {

	private ListViewOnScroll itemList;
	private BindingListAdapter<LifeServiceItem> itemAdapter;
	/**
	 * Filled from the flag-0 response; list rows and add-button positions index into it. It is
	 * null until the first response, then reused and cleared in place so the adapter stays bound
	 * to the same instance.
	 */
	private List<LifeServiceItem> items;
	private TextView noticeText;
	private TextView introText;
	private ImageView sellerIcon;
	/**
	 * Null until the flag-0 response is parsed; refreshCart and fillSellerInfo return early while
	 * it is null. Its id, not sellerId, keys the cart map.
	 */
	private LifeServiceSeller seller;
	/**
	 * Read from the "sellerId" intent extra, defaulting to 0, and used only as the request
	 * parameter.
	 */
	private int sellerId;

	private RelativeLayout cartLayout;	//购物车
	private TextView cartNumText;
	private TextView cartTotalText;
	private TextView bottomLabel;
	private Button confirmButton;

	private PopupWindow buyPopup;
	private int selectedIndex;
	/**
	 * Buy-popup state: the item whose add button was tapped and the spec currently selected for
	 * it; spec buttons replace selectedSpec.
	 */
	private LifeServiceItem selectedItem;
	private LifeServiceSpec selectedSpec;
	/**
	 * Views of the current buy popup, reassigned on every showBuyPopup call.
	 */
	private FlowLayout specLayout;
	private TextView specShowText;
	private TextView priceText;
	private TextView numText;
	
	/**
	 * The inner map for this seller, taken from AppValue.map_lifeServiceCart, not a copy. Keys are
	 * spec ids, and LinkedHashMap keeps entries in the order they were first added.
	 */
	private LinkedHashMap<Integer, LifeServiceCart> cartMap;	//当前商家的购物车
	private BindingListAdapter<LifeServiceCart> cartAdapter;
	/**
	 * Flat list of cartMap's values for the cart adapter; row positions index into it.
	 */
	private List<LifeServiceCart> cartList;
	/**
	 * Non-null only while the cart popup is showing, because its dismiss listener sets it back to
	 * null.
	 */
	private PopupWindow cartPopup;

	/*
	 * 刷新购物车弹窗
	 */
	private void refreshCartPopup()
	{
		// Same totals and checkout rule as refreshCart, applied to the views inside the cart
		// popup; cartPopup must be showing.
		View refreshView = cartPopup.getContentView();
		TextView refreshNoticTextView = (TextView)refreshView.findViewById(R.id.lifeservice_buyconfirm_leftlabel);
		RelativeLayout refreshCartLayout = (RelativeLayout)refreshView.findViewById(R.id.lifeservice_buyconfirmcart);
		TextView refreshCartNumTextView = (TextView)refreshView.findViewById(R.id.lifeservice_buyconfirmcart_num);
		TextView refreshCartTotalTextView = (TextView)refreshView.findViewById(R.id.lifeservice_buyconfirm_total);
		Button cartConfirmBtn = (Button)refreshView.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);

		double totalPrice = 0;
		int totalNumber = 0;
		// Example: 2 units at 3.5 plus 1 unit at 10 give totalNumber 3 and totalPrice 17.0.
		Iterator<Map.Entry<Integer,LifeServiceCart>> it = cartMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<Integer,LifeServiceCart> entry = it.next();
			totalNumber += entry.getValue().getNum();
			totalPrice = BigDecimalUtil.addPrecise(totalPrice, BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice()));
		}
		if (totalNumber>0) {
			refreshNoticTextView.setVisibility(View.GONE);
			refreshCartLayout.setVisibility(View.VISIBLE);
			// The badge caps at two characters: 12 shows "9+", and 9 shows "9".
			String num = totalNumber>9?"9+":""+totalNumber;
			refreshCartNumTextView.setText(num);
			refreshCartTotalTextView.setText("共计: "+totalPrice+" 元");
			refreshCartTotalTextView.setVisibility(View.VISIBLE);
		}
		else {
			refreshCartLayout.setVisibility(View.GONE);
			refreshNoticTextView.setVisibility(View.VISIBLE);
			refreshCartTotalTextView.setVisibility(View.GONE);
		}
		//结算部分
		if (seller.getDeliverType()==0) {
			if (totalNumber< seller.getDeliverNum()) {
				cartConfirmBtn.setEnabled(false);
				cartConfirmBtn.setText(seller.getDeliverNum()+"件起送");
			}
			else {
				cartConfirmBtn.setEnabled(true);
				cartConfirmBtn.setText("立即结算");
			}
		}
		else {
			if (totalPrice>=seller.getDeliverNum()) {
				cartConfirmBtn.setEnabled(true);
				cartConfirmBtn.setText("立即结算");
			}
			else {
				cartConfirmBtn.setEnabled(false);
				cartConfirmBtn.setText(seller.getDeliverNum()+"元起送");
			}
		}
	}

	/*
	 * 刷新购物车
	 */
	private void refreshCart() {
		// Also called from onResume before the seller has loaded, so a null seller makes this a
		// no-op.
		if (seller==null) {
			return;
		}
		if (AppValue.map_lifeServiceCart==null) {
			return;
		}
		// Creates an empty inner map on first use, so cartMap is never null after this point.
		if (!AppValue.map_lifeServiceCart.containsKey(seller.getId())) {
			LinkedHashMap<Integer, LifeServiceCart> cartmap = new LinkedHashMap<Integer, LifeServiceCart>();
			AppValue.map_lifeServiceCart.put(seller.getId(), cartmap);
		}
		cartMap = AppValue.map_lifeServiceCart.get(seller.getId());

		double totalPrice = 0;
		int totalNumber = 0;
		Iterator<Map.Entry<Integer,LifeServiceCart>> it = cartMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<Integer,LifeServiceCart> entry = it.next();
			totalNumber += entry.getValue().getNum();
			totalPrice = BigDecimalUtil.addPrecise(totalPrice, BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice()));
		}
		// An empty cart hides the badge and total and shows the bottom label instead.
		if (totalNumber>0) {
			bottomLabel.setVisibility(View.GONE);
			cartLayout.setVisibility(View.VISIBLE);
			String num = totalNumber>9?"9+":""+totalNumber;
			cartNumText.setText(num);
			cartTotalText.setText("共计: "+totalPrice+" 元");
			cartTotalText.setVisibility(View.VISIBLE);
		}
		else {
			cartLayout.setVisibility(View.GONE);
			bottomLabel.setVisibility(View.VISIBLE);
			cartTotalText.setVisibility(View.GONE);
		}
		//结算部分
		if (seller.getDeliverType()==0) {
			if (totalNumber< seller.getDeliverNum()) {
				confirmButton.setEnabled(false);
				confirmButton.setText(seller.getDeliverNum()+"件起送");
			}
			else {
				confirmButton.setEnabled(true);
				confirmButton.setText("立即结算");
			}
		}
		else {
			if (totalPrice>=seller.getDeliverNum()) {
				confirmButton.setEnabled(true);
				confirmButton.setText("立即结算");
			}
			else {
				confirmButton.setEnabled(false);
				confirmButton.setText(seller.getDeliverNum()+"元起送");
			}
		}
	}

	/*
	 * 展示购物车
	 */
	public void showCartPopup() {
		// A new popup view is built on every call, so the adapter is reset to null. Otherwise
		// setupCartAdapter would only notify the old adapter, which is attached to the discarded
		// ListView.
		View buyConfirmView = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_cartconfirm, null);
		Button clearBtn = (Button)buyConfirmView.findViewById(R.id.lifeservice_buyconfirm_clear);
		clearBtn.setOnClickListener(this);
		ListView list = (ListView)buyConfirmView.findViewById(R.id.lifeservice_buyconfirm_list);
		cartAdapter = null;
		setupCartAdapter(list);
		Button confirmBtn = (Button)buyConfirmView.findViewById(R.id.lifeservice_buyconfirmbtn_confirm);
		confirmBtn.setOnClickListener(this);
		RelativeLayout cartLayout = (RelativeLayout)buyConfirmView.findViewById(R.id.lifeservice_buyconfirmcart);
		TextView cartTotalTextView = (TextView)buyConfirmView.findViewById(R.id.lifeservice_buyconfirm_total);
		// Tapping the cart icon or the total inside the popup closes it; see the matching onClick
		// case.
		cartLayout.setOnClickListener(this);
		cartTotalTextView.setOnClickListener(this);

		cartPopup = new PopupWindow(buyConfirmView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 使其聚集
		cartPopup.setFocusable(true);
		// 设置允许在外点击消失
		cartPopup.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		cartPopup.setBackgroundDrawable(new BitmapDrawable());
		// Dims the activity window to 0.3 while the popup shows; the dismiss listener restores it
		// to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		View parent = findViewById(R.id.lifeservice_baselayout);
		cartPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		cartPopup.update();
		cartPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				cartPopup = null;
			}
		});
		// Runs after the popup is shown so its badge, total and button match the current cart.
		refreshCartPopup();
	}

	private void setupCartAdapter(ListView cartList)
	{
		// The list is synced first so a new or existing adapter sees the current entries.
		syncCartList();
		if (cartAdapter==null) {
			cartAdapter = new BindingListAdapter<LifeServiceCart>(this, this.cartList, R.layout.list_item_shopcart) {

				@Override
				public void bindView(CommonViewHolder holder, LifeServiceCart t, int position) {

					TextView nameView = (TextView)holder.findView(R.id.textview_shopcart_name);
					TextView subtotalView = (TextView)holder.findView(R.id.textview_shopcart_subtotal);
					ImageButton jiaBtn = (ImageButton)holder.findView(R.id.imgbtn_shopcart_jia);
					ImageButton jianBtn = (ImageButton)holder.findView(R.id.imgbtn_shopcart_jian);
					TextView numberText = (TextView)holder.findView(R.id.textview_shopcart_num);
					// Each button carries its row position; PositionClickListener reads
					// cartList.get(position) with it.
					jiaBtn.setOnClickListener(new PositionClickListener(position));
					jianBtn.setOnClickListener(new PositionClickListener(position));
					nameView.setText(t.getName()+"("+t.getSpec()+")");
					// Row subtotal is price times quantity, e.g. 3.5 × 2 gives 7.0.
					subtotalView.setText("￥"+BigDecimalUtil.multiplyPrecise(t.getPrice(), t.getNum()));
					numberText.setText(t.getNum()+"");
				}
			};
			cartList.setAdapter(cartAdapter);
		}
		else {
			cartAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The same list instance is kept and cleared, never replaced, because cartAdapter holds a
	 * reference to it. cartMap must already be set. The list holds the map's own value objects, so
	 * changing a row's num also changes the map entry.
	 */
	private void syncCartList()
	{
		if (cartList==null) {
			cartList = new ArrayList<LifeServiceCart>();
		}
		else {
			cartList.clear();
		}
		Iterator<Map.Entry<Integer, LifeServiceCart>> it = cartMap.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<Integer,LifeServiceCart> entry = it.next();
			cartList.add(entry.getValue());
		}
	}

	/**
	 * index is an item row position into items.
	 */
	public void showBuyPopup(int index)
	{
		selectedIndex = index;
		selectedItem = items.get(index);
		View buyConfirmView = LayoutInflater.from(this).inflate(R.layout.popup_lifeservice_buyconfirm, null);
		ImageButton closeBtn = (ImageButton)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_close);
		closeBtn.setOnClickListener(this);
		TextView titleTextView = (TextView)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_title);
		titleTextView.setText(selectedItem.getName());
		priceText = (TextView)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_price);
		specShowText = (TextView)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_specshow);
		specLayout = (FlowLayout)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_speclist);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Items without specs are dropped while parsing, so listed items always have a first spec,
		// which becomes the default selection.
		if (selectedItem.getSpec().size()>0) {
			for (int i = 0; i < selectedItem.getSpec().size(); i++) {
				Button btn = (Button)inflater.inflate(R.layout.button_spec, null);
				btn.setText(selectedItem.getSpec().get(i).getName());
				// i is both the child index in specLayout and the index into the item's spec list.
				btn.setOnClickListener(new PositionClickListener(i));
				specLayout.addView(btn);
			}
			selectedSpec = selectedItem.getSpec().get(0);
			specLayout.getChildAt(0).setSelected(true);
			priceText.setText("￥"+selectedSpec.getPrice());
			specShowText.setText("已选:\""+selectedSpec.getName()+"\"");
		}
		ImageButton jianBtn = (ImageButton)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_jian);
		ImageButton jiaBtn = (ImageButton)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_jia);
		numText = (TextView)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_num);
		// Quantity starts at 1; the minus button never takes it below 1.
		numText.setText("1");
		jianBtn.setOnClickListener(this);
		jiaBtn.setOnClickListener(this);

		Button submitBtn = (Button)buyConfirmView.findViewById(R.id.popup_lifeservice_buyconfirm_submit);
		submitBtn.setOnClickListener(this);

		buyPopup = new PopupWindow(buyConfirmView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 使其聚集
		buyPopup.setFocusable(true);
		// 设置允许在外点击消失
		buyPopup.setOutsideTouchable(true);
		buyPopup.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		View parent = findViewById(R.id.lifeservice_baselayout);
		buyPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		buyPopup.update();
		// Restores full window opacity when the popup closes, and clears the field so a stale
		// popup is never reused.
		buyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				buyPopup = null;
			}
		});
	}

	@Override
	public void initView(int view_id) {
		super.initView(view_id);
		setHeadBack(true);
		itemList = (ListViewOnScroll)findViewById(R.id.lifeserviceseller_list);
		noticeText = (TextView)findViewById(R.id.lifeserviceseller_notic);
		introText = (TextView)findViewById(R.id.lifeserviceseller_intro);
		sellerIcon = (ImageView)findViewById(R.id.lifeserviceseller_sellericon);
		cartLayout = (RelativeLayout)findViewById(R.id.lifeserviceseller_layoutcart);
		cartLayout.setOnClickListener(this);
		cartNumText = (TextView)findViewById(R.id.lifeserviceseller_layoutcart_num);
		cartTotalText = (TextView)findViewById(R.id.lifeserviceseller_layoutcart_total);
		bottomLabel = (TextView)findViewById(R.id.lifeserviceseller_layoutbottom_leftlabel);
		confirmButton = (Button)findViewById(R.id.lifeserviceseller_layoutcartbtn_confirm);
		cartTotalText.setOnClickListener(this);
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LifeServiceSellerActivity.this,LifeServiceItemNewActivity.class);
				intent.putExtra("id", items.get(position).getId());
				startActivity(intent);
			}
		});
		confirmButton.setOnClickListener(this);
	}

	/**
	 * The first call creates an adapter bound to items; later calls only notify it, because items
	 * is changed in place.
	 */
	private void refreshItemList() {

		if (itemAdapter == null) {
			itemAdapter = new BindingListAdapter<LifeServiceItem>(this, items, R.layout.listitem_lifeserviceseller) {

				@Override
				public void bindView(CommonViewHolder holder, LifeServiceItem t, int position) {

					ImageView iconView = (ImageView)holder.findView(R.id.listitem_lifeserviceseller_icon);
					ImageLoader.getInstance().displayImage(t.getPic(), iconView, ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));

					TextView titleText = (TextView)holder.findView(R.id.listitem_lifeserviceseller_title);
					TextView sellNumText = (TextView)holder.findView(R.id.listitem_lifeserviceseller_soldnum);
					TextView priceText = (TextView)holder.findView(R.id.listitem_lifeserviceseller_price);
					ImageButton addBtn = (ImageButton)holder.findView(R.id.listitem_lifeserviceseller_add);
					// The row's add button opens the buy popup for that row.
					addBtn.setOnClickListener(new PositionClickListener(position));
					titleText.setText(t.getName());
					sellNumText.setText(t.getSoldNum()+"人已购买");
					priceText.setText(t.getPriceShow());
				}
			};
			itemList.setAdapter(itemAdapter);
		}
		else {
			itemAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Builds the notice line from the minimum, fee and time. Example: type 0, deliverNum 2, fee 5
	 * gives "2件起送 | 配送￥5 | " followed by the delivery time string.
	 */
	private void fillSellerInfo() {
		if (seller==null) {
			return;
		}
		setHeadTitle(seller.getName());
		String notic = seller.getDeliverType()==0?(seller.getDeliverNum()+"件起送"):(seller.getDeliverNum()+"元起送");
		notic = notic + " | ";
		notic = notic +"配送￥"+seller.getDeliverFee();
		notic = notic + " | ";
		notic = notic +seller.getDeliverTime();
		noticeText.setText(notic);
		introText.setText(seller.getIntro());
		ImageLoader.getInstance().displayImage(seller.getPic(), sellerIcon, ImageOptions.createOptionsWithResId(true, R.drawable.ic_launcher));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.popup_lifeservice_buyconfirm_close:
			buyPopup.dismiss();
			break;
		case R.id.popup_lifeservice_buyconfirm_jian:
			// Quantity is read back from the text view and clamped to at least 1; "1" becomes 0
			// and then 1.
			int jianNum = Integer.parseInt(numText.getText().toString())-1;
			if (jianNum<=0) {
				jianNum =1;
			}
			numText.setText(jianNum+"");
			break;
		case R.id.popup_lifeservice_buyconfirm_jia:
			int jiaNum = Integer.parseInt(numText.getText().toString())+1;
			if (jiaNum<=0) {
				jiaNum =1;
			}
			numText.setText(jiaNum+"");
			break;
		case R.id.popup_lifeservice_buyconfirm_submit:
			// Merges the chosen quantity into the cart entry for the selected spec. Adding 3 to a
			// spec that already holds 2 gives 5, while a different spec of the same item gets its
			// own entry.
			int mNum = Integer.parseInt(numText.getText().toString());
			if (mNum<=0) {
				CommonUtils.showNoticeDialog((Context) this, "请选择产品数量", (View.OnClickListener) null);
				return;
			}
			// Creates this seller's inner map if it is missing.
			if (!AppValue.map_lifeServiceCart.containsKey(seller.getId())) {
				LinkedHashMap<Integer, LifeServiceCart> cartmap = new LinkedHashMap<Integer, LifeServiceCart>();
				AppValue.map_lifeServiceCart.put(seller.getId(), cartmap);
			}

			LifeServiceCart cartItem;
			if (AppValue.map_lifeServiceCart.get(seller.getId()).containsKey(selectedSpec.getId())) {
				cartItem = AppValue.map_lifeServiceCart.get(seller.getId()).get(selectedSpec.getId());
			}
			else {
				cartItem = new LifeServiceCart();
				cartItem.setId(selectedSpec.getId());
				cartItem.setItemId(selectedItem.getId());
				cartItem.setName(selectedItem.getName());
				// A new entry starts at 0 so the addition below gives exactly the chosen quantity.
				cartItem.setNum(0);
				cartItem.setPrice(selectedSpec.getPrice());
				cartItem.setSpec(selectedSpec.getName());
			}
			cartItem.setNum(cartItem.getNum()+mNum);
			// Re-putting an existing key does not move it in the LinkedHashMap, so cart order
			// stays the order specs were first added.
			AppValue.map_lifeServiceCart.get(seller.getId()).put(cartItem.getId(), cartItem);
			cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
			// The cart bar is refreshed before the popup closes.
			refreshCart();
			buyPopup.dismiss();
			break;
		case R.id.lifeserviceseller_layoutcart:
		case R.id.lifeserviceseller_layoutcart_total:
			showCartPopup();
			break;
		case R.id.lifeserviceseller_layoutcartbtn_confirm:
		// The confirm button on the main bar and the one in the cart popup submit the same order.
		case R.id.lifeservice_buyconfirmbtn_confirm:
			//提交订单
			try {
				// Builds the order detail as an array of {id: spec id, num} and recomputes the
				// count and price totals for the minimum check.
				JSONArray cartArray = new JSONArray();
				int cartNum = 0;
				double totalPrice = 0;
				Iterator<Map.Entry<Integer,LifeServiceCart>> it = cartMap.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry<Integer,LifeServiceCart> entry = it.next();
					JSONObject item = new JSONObject();
					item.put("id", entry.getValue().getId());
					item.put("num", entry.getValue().getNum());
					cartArray.put(item);
					cartNum += entry.getValue().getNum();
					totalPrice = BigDecimalUtil.addPrecise(totalPrice, BigDecimalUtil.multiplyPrecise(entry.getValue().getNum(), entry.getValue().getPrice()));
				}
				if (seller.getDeliverType()==0) {

					if (cartNum<seller.getDeliverNum()) {
						CommonUtils.showNoticeDialog((Context) this, seller.getDeliverNum()+"件起送", (View.OnClickListener) null);
					}
				}
				else {
					if (totalPrice<seller.getDeliverNum()) {
						CommonUtils.showNoticeDialog((Context) this, seller.getDeliverNum()+"元起送", (View.OnClickListener) null);
					}
				}
				LoadingDialog.show(this, "正在提交订单");
				// Flag 1 routes the reply to case 1 of volleyResult.
				requestVolley("L0005", 1, new String[][] {
					{"detail", cartArray.toString()}
				}, false);
			} catch (Exception e) {
				CommonUtils.showNoticeDialog((Context) this, "结算异常,请重试" , (View.OnClickListener) null);
			}
			break;
		case R.id.lifeservice_buyconfirm_clear:
			// Only the dialog's dialog_notic_1 button clears the cart. It closes the popup,
			// empties this seller's inner map in place, and refreshes the bar.
			ConfirmDialog.show(this, "一旦清空不可恢复,是否立即清空购物车?",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmDialog.dismiss();
					switch (v.getId()) {
					case R.id.dialog_notic_1:
						cartPopup.dismiss();
						AppValue.map_lifeServiceCart.get(seller.getId()).clear();
						cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
						refreshCart();
						break;
					}
				}
			}, "确定", "取消");
			break;
		case R.id.lifeservice_buyconfirm_total:
		case R.id.lifeservice_buyconfirmcart:
			cartPopup.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map is static on AppValue and created once, so each seller's cart persists across
		// visits to this screen while the process lives.
		if (AppValue.map_lifeServiceCart==null) {
			AppValue.map_lifeServiceCart = new HashMap<Integer, LinkedHashMap<Integer,LifeServiceCart>>();
		}
		sellerId = getIntent().getIntExtra("sellerId", 0);
		initView(R.layout.activity_lifeserviceseller);

		LoadingDialog.show(this, "");
		// Flag 0 loads the seller and its items; the seller id is sent under the parameter name
		// "sortId".
		requestVolley("L0003", 0, new String[][] {
			{"sortId", sellerId+""}
		}, false);
	}

	@Override
	protected void onResume() {
		// Re-reads the shared map so cart changes made elsewhere show up when returning to this
		// screen.
		super.onResume();
		refreshCart();
	}

	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);
		// The loading dialog is closed for every reply. A parser state other than 1 shows an
		// action dialog and stops processing.
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(this, result);
		if (parser.getState() != 1) {
			IntentNavigator.showActionDialog(this, parser);
			return;
		}
		switch (result.getFlag()) {
		case 0:
			try {
				JSONObject resultJson = new JSONObject(result.getStr_result());
				String msg = resultJson.getString("msg");
				// Only a "msg" of "ok" is parsed. "data" is a JSON array string, and only its
				// first element is used as the seller.
				if (msg.equals("ok")) {
					//填充数据
					JSONArray itemArray = new JSONArray(resultJson.getString("data"));
					if (items==null) {
						items = new ArrayList<LifeServiceItem>();
					}
					else {
						items.clear();
					}
					// An empty data array ends processing here: no seller is set and nothing is
					// refreshed.
					if (itemArray.length()==0) {
						return;
					}
					JSONObject sellerObject = itemArray.getJSONObject(0);
					seller = new LifeServiceSeller();
					seller.setId(sellerObject.getInt("id"));
					seller.setName(CommonUtils.decodeUrl(sellerObject.getString("name")));
					seller.setPic(sellerObject.getString("headImg"));
					seller.setIntro(CommonUtils.decodeUrl(sellerObject.getString("intro")));
					seller.setDeliverType(sellerObject.getInt("delivertype"));
					seller.setDeliverNum(sellerObject.getInt("delivernum"));
					seller.setDeliverFee(sellerObject.getInt("deliverfee"));
					seller.setDeliverTime(sellerObject.getString("delivertime"));

					JSONArray sellerItemArray = sellerObject.getJSONArray("items");
					for (int i = 0; i < sellerItemArray.length(); i++) {
						JSONObject itemObject = sellerItemArray.getJSONObject(i);
						LifeServiceItem item = new LifeServiceItem();
						item.setId(itemObject.getInt("id"));
						item.setName(CommonUtils.decodeUrl(itemObject.getString("name")));
						item.setPic(itemObject.getString("headImg"));
						item.setSoldNum(itemObject.getInt("soldnum"));
						List<LifeServiceSpec> specList = new ArrayList<LifeServiceSpec>();
						JSONArray specArray = itemObject.getJSONArray("specs");
						for (int j = 0; j < specArray.length(); j++) {
							JSONObject specObject = specArray.getJSONObject(j);
							LifeServiceSpec spec = new LifeServiceSpec();
							spec.setId(specObject.getInt("id"));
							spec.setName(CommonUtils.decodeUrl(specObject.getString("name")));
							spec.setPrice(specObject.getDouble("price"));
							specList.add(spec);
						}
						// Items with no specs are skipped and never shown.
						if (specList.size()==0) {
							continue;
						}
						// The range uses the first and last spec in server order. Prices 5.0, 8.0
						// and 12.0 give "￥ 5.0 - 12.0"; a single spec gives price and name, e.g.
						// "￥5.0/份".
						if (specList.size()>1) {
							item.setPriceShow("￥ "+specList.get(0).getPrice()+" - "+specList.get(specList.size()-1).getPrice());
						}
						else {
							item.setPriceShow("￥"+specList.get(0).getPrice()+"/"+specList.get(0).getName());
						}
						item.setSpec(specList);
						items.add(item);
					}
					// The inner map must be bound before the refresh calls, which run in this
					// order because refreshCart needs both the seller and the cart views.
					if (!AppValue.map_lifeServiceCart.containsKey(seller.getId())) {
						LinkedHashMap<Integer, LifeServiceCart> cartmap = new LinkedHashMap<Integer, LifeServiceCart>();
						AppValue.map_lifeServiceCart.put(seller.getId(), cartmap);
					}
					cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
					fillSellerInfo();
					refreshItemList();
					refreshCart();
				} else {
					CommonUtils.showToast(this, msg);
				}
			} catch (Exception e) {
				CommonUtils.showToast(this, "数据异常");
			}
			break;
		// An order reply of "ok" empties this seller's cart, closes the cart popup if it is open,
		// and opens the order confirmation screen with "ordercode". Parse exceptions here show a
		// toast.
		case 1:
			try {
				JSONObject orderObject = new JSONObject(result.getStr_result());
				String msg = orderObject.getString("msg");
				if (msg.equals("ok")) {
					AppValue.map_lifeServiceCart.get(seller.getId()).clear();
					cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
					refreshCart();
					if (cartPopup!=null) {
						cartPopup.dismiss();
					}
					Intent intent = new Intent(this,ShopOrderConfirmAcitivity.class);
					intent.putExtra("ordercode", orderObject.getString("ordercode"));
					startActivity(intent);
				} else {
					CommonUtils.showToast(this, msg);
				}
			} catch (Exception e) {
				CommonUtils.showToast(this, "数据异常");
			}
			break;
		}
	}

	/**
	 * 列表按钮监听器
	 */
	private class PositionClickListener implements View.OnClickListener {
		/**
		 * position means a different thing for each button kind: an item row for the add button, a
		 * spec index for spec buttons, and a cart row for plus and minus.
		 */
		private int position;

		public PositionClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.listitem_lifeserviceseller_add:

				showBuyPopup(position);
				return;

			case R.id.button_spec:
				// Only the tapped spec button stays selected.
				for (int i = 0; i < specLayout.getChildCount(); i++) {
					if (position==i) {
						specLayout.getChildAt(i).setSelected(true);
					}
					else {
						specLayout.getChildAt(i).setSelected(false);
					}
				}
				// The selection returns without refreshCart because the cart itself is unchanged.
				selectedSpec = selectedItem.getSpec().get(position);
				priceText.setText("￥"+selectedSpec.getPrice());
				specShowText.setText("已选:\""+selectedSpec.getName()+"\"");
				return;
			case R.id.imgbtn_shopcart_jia:
				try {
					// Increments the row's quantity, notifies the adapter, and refreshes the popup
					// totals.
					LifeServiceCart item = cartList.get(position);
					int number = item.getNum()+1;
					cartList.get(position).setNum(number);
					AppValue.map_lifeServiceCart.get(seller.getId()).get(item.getId()).setNum(number);
					cartAdapter.notifyDataSetChanged();
					cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
					refreshCartPopup();
				} catch (Exception e) {
					return;
				}
				break;
			case R.id.imgbtn_shopcart_jian:
				try {
					LifeServiceCart item = cartList.get(position);
					int number = item.getNum()-1;
					// A quantity reaching 0 removes the row from both the list and the map; e.g. 1
					// becomes 0 and the row disappears.
					if (number<=0) {
						cartList.remove(position);
						AppValue.map_lifeServiceCart.get(seller.getId()).remove(item.getId());
					}
					else {
						cartList.get(position).setNum(number);
						AppValue.map_lifeServiceCart.get(seller.getId()).get(item.getId()).setNum(number);
					}
					cartMap = AppValue.map_lifeServiceCart.get(seller.getId());
					cartAdapter.notifyDataSetChanged();
					// Removing the last entry closes the popup; otherwise its totals are
					// refreshed.
					if (AppValue.map_lifeServiceCart.get(seller.getId()).size()==0) {
						cartPopup.dismiss();
					}
					else {
						refreshCartPopup();
					}
				} catch (Exception e) {
					return;
				}
				break;
			default:
				return;
			}
			// Only the cart plus and minus cases reach this point, bringing the main cart bar in
			// line with the popup; the other cases return earlier.
			try {
				refreshCart();
			} catch (Exception e) {
			}
		}
	}
}
