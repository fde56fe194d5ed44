/*
 * Shows a list of goods with a category drop-down. When no categories are cached yet, onCreate
 * sends request type 0. Its handler fills both the local category list and the shared
 * DataCache.shopClasses, then chains request type 1; with a cache present, onCreate goes straight
 * to type 1. Type 1 parses the goods into the goods list and binds or refreshes the list adapter.
 * A failed or unparsable response shows an error layout whose reload button is bound to the type
 * of the request that failed.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.DetailInfo;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.DensityUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopNewActivity extends BaseActivity {

	private LinearLayout errorLayout;
	private LinearLayout contentLayout;
	private LinearLayout classLayout;
	private ListView goodsList;
	PopupWindow classPopup;
	TextView coverBg;
	private ImageView searchButton;
	
	/**
	 * Popup rows: when categories are known, index 0 is an entry with id 0, followed by the cached
	 * categories. DataCache.shopClasses itself never holds that id-0 entry.
	 */
	List<OrderInfo> classes;
	List<DetailInfo> goods;
	
	private BaseListAdapter<DetailInfo> goodsAdapter;
	TextView className;
	
	private AdapterView.OnItemClickListener classItemListener = new ShopNewCategoryItemClickListener(this);
	private AdapterView.OnItemClickListener goodsItemListener = new ShopNewItemClickListener(this);

	/**
	 * The type is the request type that failed (0 or 1) and is handed to the reload listener.
	 * Content becomes INVISIBLE here, so it keeps its space, while showContent makes the error
	 * layout GONE.
	 */
	private void showError(int type) {
		LoadingDialog.dismiss();
		errorLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		Button errorBtn = (Button) findViewById(R.id.error_reload);
		errorBtn.setOnClickListener(new ShopNewClickListener(this,type));
	}

	/**
	 * The adapter is created once over the goods list object, so later refreshes work only because
	 * volleyResult clears and refills that same list in place rather than assigning a new one.
	 */
	private void updateGoodsList() {
		if (goodsAdapter == null) {
			goodsAdapter = new ShopNewGoodsAdapter(this, this, goods, R.layout.item_shopnew_detail);
			goodsList.setAdapter(goodsAdapter);
		} else {
			goodsAdapter.notifyDataSetChanged();
		}
	}

	private void showContent() {
		errorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * A new PopupWindow and adapter are built on every call, so the rows always reflect the
	 * current contents of classes.
	 */
	public void showClassPopup() {
		View popView = LayoutInflater.from(this).inflate(R.layout.popup_shopnew_class, null);

		ListView classList = (ListView) popView.findViewById(R.id.popup_shopnew_class);
		classList.setAdapter(new ShopNewPopupAdapter(this, this, classes, R.layout.item_popup_shopnew_class));
		classList.setOnItemClickListener(classItemListener);
		int height;
		int fontDp = DensityUtil.getFontSize(16.0F, false);
		// -2 is WRAP_CONTENT, so lists of up to nine entries size themselves. With ten or more,
		// the height is capped at nine rows plus padding.
		if (classes.size() < 10) {
			height = -2;
		} else {
			// long lists are limited to the height of nine rows
			int listHeight = (DensityUtil.dip2px(this, fontDp) + DensityUtil.dip2px(this, 20)) * 9 + DensityUtil.dip2px(this, 10);
			// Worked case, taking the font size as 32px, 20dp as 40px, 10dp as 20px and 9dp as
			// 18px: the list part is (32+40)*9+20 = 668, and the height is 16+668+18 = 702px.
			height = DensityUtil.dip2px(this, fontDp) / 2 + listHeight + DensityUtil.dip2px(this, 9);
		}
		// -1 is MATCH_PARENT, so the popup spans the full width under classLayout.
		classPopup = new PopupWindow(popView, -1, height);

		classPopup.setFocusable(true);
		classPopup.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		classPopup.setBackgroundDrawable(new BitmapDrawable());
		// The cover view is made visible before the popup opens; the dismiss listener registered
		// below receives this activity.
		coverBg.setVisibility(View.VISIBLE);
		classPopup.showAsDropDown(classLayout, 0, 0);
		classPopup.update();

		classPopup.setOnDismissListener(new ShopNewPopupDismissListener(this));
	}

	@Override
	public void initView(int idLayout) {
		super.initView(idLayout);
		setHeadBack("");
		setHeadRImgBtn(R.drawable.head_right_3);

		// If no cache exists yet, classes stays empty here and is filled by the type 0 response.
		classes = new ArrayList<OrderInfo>();
		if (DataCache.shopClasses != null) {
			OrderInfo all = new OrderInfo();
			all.setId(0);
			all.setName("");
			classes.add(all);
			classes.addAll(DataCache.shopClasses);
		}

		goodsList = (ListView) findViewById(R.id.shopnew_detail);
		goodsList.setOnItemClickListener(goodsItemListener);

		coverBg = (TextView) findViewById(R.id.shopnew_coverbg);

		classLayout = (LinearLayout) findViewById(R.id.shopnew_layout_class);
		classLayout.setOnClickListener(this);

		errorLayout = (LinearLayout) findViewById(R.id.shopnew_layout_error);

		className = (TextView) findViewById(R.id.shopnew_classname);

		contentLayout = (LinearLayout) findViewById(R.id.shopnew_content);
		searchButton = (ImageView) findViewById(R.id.shopnew_search);

		searchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shopnew_layout_class:
			showClassPopup();
			break;
		case R.id.shopnew_search:
			Intent i2 = new Intent(this, ShopSearchActivity.class);
			startActivity(i2);
			break;
		case R.id.head_ibtn_right:
			// The right header button opens the top menu with an empty item array.
			ShowTopMenu(new String[] {}, new ShopNewEmptyCallback(this));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView(R.layout.activity_shopnew);
		
		// The second argument of requestVolley is the type that volleyResult switches on. In both
		// branches the loading dialog stays up until the type 1 response arrives.
		if (DataCache.shopClasses == null) {
			LoadingDialog.show(this, "");
			requestVolley("302", 0, null, false, false);
		} else {
			LoadingDialog.show(this, "");
			requestVolley("303", 1, null, false, true);
		}
	}

	@Override
	protected void volleyResult(ResponseWrapper response) {
		super.volleyResult(response);

		// A code of 1 is treated as success by both branches below; any other code shows the error
		// layout for that request type.
		PagedResult result = new PagedResult();
		result.parse(this, response);

		JSONArray array;


		switch (response.getRequestType()) {
		case 0:
			if (result.getCode() != 1) {
				showError(0);
				break;
			}
			try {
				if (classes == null) {
					classes = new ArrayList<OrderInfo>();
				} else {
					classes.clear();
				}
				array = new JSONArray(result.getData());
				// The shared cache is cleared in place when it already exists, so any other holder
				// of that list sees the refill. An exception midway leaves it holding only the
				// entries added so far.
				if (DataCache.shopClasses == null) {
					DataCache.shopClasses = new ArrayList<OrderInfo>();
				} else {
					DataCache.shopClasses.clear();
				}
				OrderInfo all = new OrderInfo();
				all.setId(0);
				all.setName("");
				classes.add(all);

				for (int i = 0; i < array.length(); i++) {
					OrderInfo c = new OrderInfo();
					// A missing key or wrong type throws JSONException, which the catch below
					// turns into showError(0).
					c.setId(array.getJSONObject(i).getInt(""));
					c.setName(array.getJSONObject(i).getString("name"));
					c.setValue(Double.valueOf(array.getJSONObject(i).getDouble("")));
					DataCache.shopClasses.add(c);
				}
				classes.addAll(DataCache.shopClasses);
				// The goods request is chained here without dismissing the loading dialog; the
				// type 1 branch dismisses it.
				requestVolley("303", 1, null, false, true);
			} catch (Exception e) {
				e.printStackTrace();
				showError(0);
			}
			break;
		case 1:
			if (result.getCode() != 1) {
				showError(1);
				break;
			}
			try {
				// The content is shown before parsing, so a parse failure below switches back to
				// the error layout through showError.
				LoadingDialog.dismiss();
				showContent();
				array = new JSONArray(result.getData());

				if (goods == null) {
					goods = new ArrayList<DetailInfo>();
				} else {
					goods.clear();
				}
				for (int i = 0; i < array.length(); i++) {
					DetailInfo goodsInfo = new DetailInfo();
					JSONObject obj = array.getJSONObject(i);

					goodsInfo.setId(obj.getInt(""));
					goodsInfo.setName(ToastUtil.format(obj.getString("name")));
					goodsInfo.setSortName(ToastUtil.format(obj.getString("sortname")));
					goodsInfo.setTopNum(obj.getInt("topnum"));
					goodsInfo.setBrand(ToastUtil.format(obj.getString("brand")));
					goodsInfo.setSpec(ToastUtil.format(obj.getString("spec")));
					goodsInfo.setProduction(ToastUtil.format(obj.getString("production")));
					goodsInfo.setLocation(ToastUtil.format(obj.getString("location")));
					goodsInfo.setPrice(ToastUtil.format(obj.getString("price")));

					// Empty pieces are dropped, so "a,,b," yields [a, b], and an empty pics string
					// yields no pictures.
					String[] pics = ToastUtil.format(obj.getString("pics")).split(",");
					List<String> tempPics = new ArrayList<String>();
					for (int j = 0; j < pics.length; j++) {
						if (pics[j].length() > 0) {
							tempPics.add(pics[j]);
						}
					}
					goodsInfo.setPics(tempPics);
					goodsInfo.setIntro(ToastUtil.format(obj.getString("intro")));
					goodsInfo.setLinker(ToastUtil.format(obj.getString("linker")));
					goodsInfo.setLinkTel(ToastUtil.format(obj.getString("linktel")));
					goodsInfo.setLinkAddress(ToastUtil.format(obj.getString("linkaddress")));

					goods.add(goodsInfo);
				}
				updateGoodsList();
			} catch (Exception e) {
				e.printStackTrace();
				// The adapter is refreshed so the list matches goods, which may have been cleared
				// or only partly refilled before the exception.
				if (goodsAdapter != null) goodsAdapter.notifyDataSetChanged();
				showError(1);
			}
			break;

		default:
			break;

		}

	}

}
