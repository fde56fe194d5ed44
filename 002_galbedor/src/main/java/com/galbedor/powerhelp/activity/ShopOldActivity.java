/*
 * Lists second-hand goods with two drop-down filters, category and certification, plus links to
 * search and to the order list. Loading runs in up to two steps: if DataCache.secondHandTypes is
 * null, the category request (type 0) goes first, and its reply fills that cache, builds sortList
 * and then sends the goods request (type 1); otherwise the goods request goes out at once.
 * volleyResult tells the two replies apart by request type. On a failing code or a parse error it
 * shows the error layout, with a reload button tied to that same type. parseGoods is static so the
 * search result screen parses rows the same way.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手设备
 */
public class ShopOldActivity extends BaseActivity {

	/**
	 * Each popup is stored here when onClick shows it; every tap on a filter bar builds a new
	 * popup and replaces the field.
	 */
	PopupWindow sortPopup, authPopup;
	TextView sortText, authText;
	int sortId, authId;
	List<OrderInfo> sortList = new ArrayList<OrderInfo>();
	List<OrderInfo> authList = new ArrayList<OrderInfo>();
	View shadeView;
	/**
	 * Backing list shared with goodsAdapter; volleyResult clears and refills it in place so the
	 * adapter keeps seeing the same list object.
	 */
	List<DetailInfo> goodsList = new ArrayList<DetailInfo>();

	private View errorLayout;
	private ListView goodsView;
	private BaseListAdapter<DetailInfo> goodsAdapter;

	/**
	 * 解析一条商品(303 新品 / 308 二手)
	 */
	static DetailInfo parseGoods(JSONObject obj, boolean old) throws JSONException {
		DetailInfo goods = new DetailInfo();
		goods.setId(obj.getInt(""));
		goods.setName(ToastUtil.format(obj.getString("name")));
		goods.setSortName(ToastUtil.format(obj.getString("sortname")));
		goods.setTopNum(obj.getInt("topnum"));
		goods.setBrand(ToastUtil.format(obj.getString("brand")));
		goods.setSpec(ToastUtil.format(obj.getString("spec")));
		goods.setProduction(ToastUtil.format(obj.getString("production")));
		goods.setLocation(ToastUtil.format(obj.getString("location")));
		goods.setPrice(ToastUtil.format(obj.getString("price")));
		List<String> pics = new ArrayList<String>();
		// Pictures arrive as one comma-separated string and empty pieces are dropped, so
		// "a.jpg,,b.jpg" gives two pictures.
		for (String pic : ToastUtil.format(obj.getString("pics")).split(",")) {
			if (pic.length() > 0) {
				pics.add(pic);
			}
		}
		goods.setPics(pics);
		goods.setIntro(ToastUtil.format(obj.getString("intro")));
		goods.setLinker(ToastUtil.format(obj.getString("linker")));
		goods.setLinkTel(ToastUtil.format(obj.getString("linktel")));
		goods.setLinkAddress(ToastUtil.format(obj.getString("linkaddress")));
		// Second-hand rows add the notice and the certified flag; new-goods rows leave them at
		// their defaults, empty and 0.
		if (old) {
			goods.setOldNotice(ToastUtil.format(obj.getString("oldnotic")));
			goods.setCertified(obj.getInt("certified"));
		}
		return goods;
	}

	/**
	 * Hides the list and shows the error layout; the reload button gets a listener that carries
	 * the request type that failed.
	 */
	private void showError(int type) {
		LoadingDialog.dismiss();
		errorLayout.setVisibility(View.VISIBLE);
		goodsView.setVisibility(View.GONE);
		findViewById(R.id.error_reload).setOnClickListener(new ShopOldTabClickListener(this, type));
	}

	/**
	 * Rebuilds sortList as a leading 全部分类 entry with id 0 followed by the cached categories.
	 * DataCache.secondHandTypes must be filled first, since addAll on null throws.
	 */
	private void fillSorts() {
		sortList.clear();
		OrderInfo all = new OrderInfo();
		all.setId(0);
		all.setNumber("全部分类");
		sortList.add(all);
		sortList.addAll(DataCache.secondHandTypes);
	}

	/**
	 * Inflates the shared popup layout, binds the given adapter and listeners, shows the shade
	 * view and drops the popup below anchor; nothing here hides shadeView again, which is left to
	 * the dismiss listener passed in.
	 */
	private PopupWindow showPopup(BaseListAdapter<OrderInfo> adapter, AdapterView.OnItemClickListener itemListener,
			PopupWindow.OnDismissListener dismissListener, View anchor) {
		View popView = LayoutInflater.from(this).inflate(R.layout.popup_shopnew_class, null);
		ListView list = (ListView) popView.findViewById(R.id.popup_shopnew_class);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemListener);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and only as tall as the list.
		PopupWindow popup = new PopupWindow(popView, -1, -2);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// A background drawable is set so the focusable, outside-touchable popup can be dismissed
		// by touching outside it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOnDismissListener(dismissListener);
		shadeView.setVisibility(View.VISIBLE);
		popup.showAsDropDown(anchor, 0, 0);
		return popup;
	}

	@Override
	public void initView(int idLayout) {
		super.initView(idLayout);
		setHeadBack("二手设备");
		setHeadRImgBtn(R.drawable.head_right_3);

		// Certification filter ids follow the array index: 0 全部, 1 已认证, 2 未认证.
		String[] auths = { "全部", "已认证", "未认证" };
		for (int i = 0; i < auths.length; i++) {
			OrderInfo auth = new OrderInfo();
			auth.setId(i);
			auth.setNumber(auths[i]);
			authList.add(auth);
		}
		sortText = (TextView) findViewById(R.id.shopold_sortname);
		authText = (TextView) findViewById(R.id.shopold_authname);
		shadeView = findViewById(R.id.shopold_coverbg);
		errorLayout = findViewById(R.id.shopold_layout_error);
		goodsView = (ListView) findViewById(R.id.shopold_detail);
		goodsView.setOnItemClickListener(new OpenGoodsDetailListener(this));
		setListener(findViewById(R.id.shopold_layout_sort), findViewById(R.id.shopold_layout_auth),
				findViewById(R.id.shopold_search));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shopold_layout_sort:
			sortPopup = showPopup(new SortPopupAdapter(this, this, sortList, R.layout.item_popup_shopold),
					new SortItemClickListener(this), new SortPopupDismissListener(this), v);
			break;
		case R.id.shopold_layout_auth:
			authPopup = showPopup(new AuthPopupAdapter(this, this, authList, R.layout.item_popup_shopold),
					new AuthItemClickListener(this), new AuthPopupDismissListener(this), v);
			break;
		case R.id.shopold_search:
			Intent intent = new Intent(this, ShopSearchActivity.class);
			intent.putExtra("pageFlag", 1);
			startActivity(intent);
			break;
		// The header's right button opens a one-item menu that leads to the second-hand order
		// list.
		case R.id.head_ibtn_right:
			ShowTopMenu(new String[] { "二手交易订单" }, new OpenOrderListener(this));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_shopold);

		// When categories must be fetched first, the dialog stays up across both requests; only
		// the goods reply or showError dismisses it.
		LoadingDialog.show(this, "");
		if (DataCache.secondHandTypes == null) {
			requestVolley("304", 0, null, false, false);
		} else {
			fillSorts();
			requestVolley("308", 1, null, false, true);
		}
	}

	@Override
	protected void volleyResult(ResponseWrapper response) {
		super.volleyResult(response);
		PagedResult result = new PagedResult();
		result.parse(this, response);
		int type = response.getRequestType();
		if (result.getCode() != 1) {
			showError(type);
			return;
		}
		try {
			JSONArray array = new JSONArray(result.getData());
			// For the category reply, the cache is reused and cleared if it already exists, so a
			// repeated reply never duplicates entries.
			if (type == 0) {
				if (DataCache.secondHandTypes == null) {
					DataCache.secondHandTypes = new ArrayList<OrderInfo>();
				} else {
					DataCache.secondHandTypes.clear();
				}
				for (int i = 0; i < array.length(); i++) {
					OrderInfo c = new OrderInfo();
					c.setId(array.getJSONObject(i).getInt(""));
					c.setNumber(array.getJSONObject(i).getString("name"));
					c.setAmount(Double.valueOf(array.getJSONObject(i).getDouble("")));
					DataCache.secondHandTypes.add(c);
				}
				fillSorts();
				// The goods request is sent only now, with request type 1, so sortList is ready
				// before goods load.
				requestVolley("308", 1, null, false, true);
			} else {
				LoadingDialog.dismiss();
				errorLayout.setVisibility(View.GONE);
				goodsView.setVisibility(View.VISIBLE);
				goodsList.clear();
				for (int i = 0; i < array.length(); i++) {
					goodsList.add(parseGoods(array.getJSONObject(i), true));
				}
				// The adapter is created on the first goods reply and afterwards only notified.
				if (goodsAdapter == null) {
					goodsAdapter = new ShopOldGoodsGridAdapter(this, this, goodsList, R.layout.item_shopold_detail);
					goodsView.setAdapter(goodsAdapter);
				} else {
					goodsAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If parsing fails partway, goodsList holds partial rows, so the adapter is told about
			// them before the error layout covers the list.
			if (goodsAdapter != null) goodsAdapter.notifyDataSetChanged();
			showError(type);
		}
	}

}
