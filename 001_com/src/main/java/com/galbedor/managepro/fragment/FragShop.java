/*
 * Shows a shop screen with goods categories in a left list and goods grouped by category in a
 * right list, and keeps the two lists' highlight and scroll position in step. Loading is chained:
 * onCreateView requests the categories (flag 1), and the callback for that result requests the
 * goods (flag 0) and fills sortList, which loadGoods then uses to bucket goods into goodsGroups.
 * All server results come back through one shared resultListener and are routed by the flag set in
 * requestData. The handler repaints the left-list highlight on the UI thread, either once after
 * the categories are set up or whenever scrolling on the right lands in a different section.
 */
package com.galbedor.managepro.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.ShopCartActivity;
import com.galbedor.managepro.activity.ShopDetailActivity;
import com.galbedor.managepro.activity.ShopOrderConfirmAcitivity;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.adapter.GoodsAdapter;
import com.galbedor.managepro.adapter.ShopGoodsAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Cart;
import com.galbedor.managepro.data.Goods;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.ShopSort;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 商城页面，请求标志：
 * 0.商品 1.分类 2.提交购物
 */
public class FragShop extends Fragment implements View.OnClickListener {
	private View rootView;
	private Context context;// 主界面
	private BaseActivity titleView;
	private TextView titleView2;// 标题行文本
	private ImageButton backButton;// 返回按钮
	private ImageButton hisButton;// 购物历史按钮
	private List<Goods> goodsList;
	private ListView leftSortList;// 左侧分类列表
	private List<ShopSort> sortList;
	private BindingListAdapter<ShopSort> sortAdapter;
	private ShopGoodsAdapter sectionAdapter;// 右侧内容列表
	private ListView rightContentList;// 右侧内容列表
	private GoodsAdapter contentAdapter;// 右侧内容列表项适配器
	/**
	 * One inner list per entry of sortList, in the same order, so a section index on the right
	 * equals a row position on the left.
	 */
	private List<List<Goods>> goodsGroups;// 各分类商品列表
	private int sortIndex = 0;// 当前选中项的索引
	private PopupWindow popupWindow;
	private ResponseCallback resultListener;
	private ImageView cartView;// 购物车按钮
	private TextView cartNumView;// 购物车数量
	private Cart cart;// 当前购物项
	/**
	 * Section currently highlighted on the left; comparing against it lets scroll messages skip
	 * repainting when the section has not changed.
	 */
	private int selectedSort = 0;// 当前选中分类

	/**
	 * Handles what 0 for the initial highlight of the first category row and what 1 for
	 * re-highlighting from a scroll position.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 设置默认选中
				if (leftSortList.getChildCount() > 0) {
					leftSortList.getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"));
				}
				break;
			case 1:// 设置选中行
				// msg.obj carries the boxed firstVisibleItem from onScroll; it is turned back into
				// an int through its string form.
				int first = Integer.parseInt("" + msg.obj);
			
				// Rows are repainted only when the first visible goods row belongs to a different
				// section than selectedSort, which keeps continuous scrolling from resetting the
				// backgrounds on every callback.
				if (selectedSort != sectionAdapter.getSectionForPosition(first)) {
					for (int i = 0; i < leftSortList.getChildCount(); i++) {
						if (i + leftSortList.getFirstVisiblePosition() == sectionAdapter.getSectionForPosition(first)) {
							leftSortList.getChildAt(i).setBackgroundColor(Color.rgb(255, 255, 255));
						} else {
							leftSortList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
						}
					}
					selectedSort = sectionAdapter.getSectionForPosition(first);
				}
				break;
			}
		}
	};
	/**
	 * Set by the first onScroll callback, which only arms the flag and sends no highlight message;
	 * later callbacks do send one.
	 */
	private boolean scrollReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView = (BaseActivity) getActivity();
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so the views are found and the category request
		// is sent only on the first inflation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_shop, null);
			initViews(rootView);
			// Starts the chain: the category response (flag 1) is what triggers the goods request.
			requestData(1);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/** 初始化各控件 */
	private void initViews(View rootView) {
		// 标题头
		titleView2 = (TextView) rootView.findViewById(R.id.head_title);
		titleView2.setText("商品列表");
		backButton = (ImageButton) rootView.findViewById(R.id.head_back);
		backButton.setOnClickListener(this);
		hisButton = (ImageButton) rootView.findViewById(R.id.head_his);
		hisButton.setVisibility(View.VISIBLE);
		hisButton.setOnClickListener(this);
		sortList = new ArrayList<ShopSort>();
		cartView = (ImageView) rootView.findViewById(R.id.shop_cart);
		cartView.setOnClickListener(this);
		cartNumView = (TextView) rootView.findViewById(R.id.textview_cartnum);

		leftSortList = (ListView) rootView.findViewById(R.id.shop_leftsort);
		rightContentList = (ListView) rootView.findViewById(R.id.shop_rightcontent);

	}

	/**
	 * 加载分类列表
	 */
	private void setupSortList() {
		// The adapter and the item-click listener are built only once; later calls just notify the
		// existing adapter.
		if (sortAdapter == null) {
			sortAdapter = new BindingListAdapter<ShopSort>(context, sortList, R.layout.list_popup_shopsort) {

				@Override
				public void bindView(CommonViewHolder holder, ShopSort t, int position) {
					TextView textView = (TextView) holder.findView(R.id.popup_shopsort_title);
					textView.setText(t.getName() + "");
				}
			};

			leftSortList.setAdapter(sortAdapter);
			leftSortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only the row at the clicked position is painted white and all other visible
					// rows are cleared, so exactly one category looks selected.
					for (int i = 0; i < leftSortList.getChildCount(); i++) {
						if (i + leftSortList.getFirstVisiblePosition() == position) {
							leftSortList.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
						} else {
							leftSortList.getChildAt(i).setBackgroundColor(getResources().getColor(android.R.color.transparent));
						}
					}

					// 滚动右侧列表到指定区域
					if (sectionAdapter != null) {
						int firstSelectedItem = 0;
						// 考虑到 组内分割
						for (int i = 0; i < position; i++) {
							// Each earlier section takes its item count plus one header row. With
							// sections of 3 and 2 items, clicking position 2 gives (3+1)+(2+1)=7,
							// the header row of the third section.
							firstSelectedItem += sectionAdapter.getCountForSection(i) + 1;
						}
						rightContentList.setSelection(firstSelectedItem);
						selectedSort = position;
					}
				}

			});

			CommonUtils.debugLog("长度:" + leftSortList.getChildCount());
			// The default highlight is posted to the handler instead of being set here, since the
			// list has no child views until it lays out; the handler's child-count check covers
			// the case where there are still none.
			handler.obtainMessage(0).sendToTarget();

		} else {
			sortAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载商品列表
	 * 
	 * @param arrays
	 *            商品列表json数组
	 * @throws JSONException
	 */
	private void loadGoods(JSONArray arrays) throws JSONException {
		JSONObject item;
		Goods goods;
		// Groups are rebuilt from sortList on every goods load, so the goods must arrive after
		// sortList holds the current categories.
		goodsGroups = new ArrayList<List<Goods>>();
		for (int i = 0; i < sortList.size(); i++) {
			List<Goods> list = new ArrayList<Goods>();
			goodsGroups.add(list);
		}

		for (int i = 0; i < arrays.length(); i++) {
			item = arrays.getJSONObject(i);
			goods = new Goods();
			// The id is read as a string and parsed; a non-numeric id throws, which the caller's
			// catch in onResult absorbs, so the remaining goods are not loaded.
			goods.setId(Integer.parseInt(item.getString("id")));
			goods.setName(item.getString("name"));
			goods.setSortId(item.getInt("sortid"));
			goods.setSpec(item.getString("spec"));
			goods.setPic(item.getString("pic"));
			goods.setNotes(item.getString("notes"));
			goods.setDw(item.getString("dw"));
			goods.setSoldNum(item.getInt("soldnum"));
			goods.setType(Goods.GoodsType.SHOP);
			// A sortid matching no category gives index 0, so such goods land in the first group.
			int index = findSortIndex(goods.getSortId());
			goodsGroups.get(index).add(goods);
		}
		sectionAdapter = new ShopGoodsAdapter(context, sortList, goodsGroups, null);
		rightContentList.setAdapter(sectionAdapter);
		if (sectionAdapter != null)
			rightContentList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				// Forwards the first visible row to the handler so the left highlight follows the
				// right list's scroll.
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (scrollReady)
						handler.obtainMessage(1, firstVisibleItem).sendToTarget();
					else
						scrollReady = true;
				}
			});

		rightContentList.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
				Intent intent = new Intent(context, ShopDetailActivity.class);
				Bundle bundle = new Bundle();
				// section and position come from the pinned-header list, so they index goodsGroups
				// directly without allowing for header rows.
				Serializable seriable = (Serializable) goodsGroups.get(section).get(position);
				bundle.putSerializable("data", seriable);
				bundle.putSerializable("flag", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 根据商品分类的id值获取对应索引
	 * 
	 * @param sortId
	 *            商品分类id
	 * @return 返回对应索引
	 */
	private int findSortIndex(int sortId) {
		// Starts at 0 so an unmatched id falls back to the first category.
		int index = 0;
		for (int i = 0; i < sortList.size(); i++) {
			if (sortList.get(i).getId() == sortId) {
				index = i;
				break;
			}
		}

		return index;
	}

	/** 更新购物车数量 */
	private void updateCartBadge() {
		if (cartNumView == null) {
			return;
		}
		int num = 0;
		// Adds the quantity of every cart entry rather than counting entries. Entries of 2 and 3
		// items show "5"; an empty cart sums to 0.
		for (Map.Entry<Integer, Cart> entry : AppValue.map_shopcart.entrySet()) {
			num += entry.getValue().getNum();
		}
		cartNumView.setText(num + "");
		// INVISIBLE rather than GONE, so the badge keeps its layout space when hidden.
		cartNumView.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void requestData(int flag) {
		LoadingDialog.show(context, "");
		// A single callback is created on first use and reused for every request; the result's
		// flag decides which branch handles it.
		if (resultListener == null) {
			resultListener = new ResponseCallback() {

				@Override
				public void onResult(ResultBean mResultBean) {
					LoadingDialog.dismiss();
					if (mResultBean.isSucceed()) {
						switch (mResultBean.getFlag()) {
						case 0:// 数据
							CommonUtils.debugLog("data:" + mResultBean.getStr_result());
							try {
								JSONObject object = new JSONObject(mResultBean.getStr_result());
								String msg = object.getString("msg");
								if (msg.equals("ok")) {

									JSONArray arrays = new JSONArray(object.getString("data"));

									if (goodsList == null) {
										goodsList = new ArrayList<Goods>();
									} else {
										goodsList.clear();
									}
									loadGoods(arrays);
								} else {
									CommonUtils.showToast(context, msg);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						case 1:// 分类
							try {
								CommonUtils.debugLog(mResultBean.getStr_result());
								// The goods request goes out before the category body is parsed,
								// and loadGoods groups by the sortList rebuilt below, so the goods
								// response depends on this parsing having finished.
								requestData(0);
								JSONObject object = new JSONObject(mResultBean.getStr_result());
								String msg = object.getString("msg");
								if (msg.equals("ok")) {
									ShopSort item;
									// A fresh list replaces sortList instead of clearing it in
									// place.
									sortList = new ArrayList<ShopSort>();
									JSONArray arrays = new JSONArray(object.getString("data"));
									for (int i = 0; i < arrays.length(); i++) {
										JSONObject itemObject = arrays.getJSONObject(i);
										item = new ShopSort();
										item.setId(itemObject.getInt("id"));
										item.setName(itemObject.getString("name"));
										sortList.add(item);
									}
									setupSortList();
									CommonUtils.debugLog(sortList.size() + "");
								} else {
									CommonUtils.showToast(context, msg);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						case 2:// 购物
							try {
								JSONObject object = new JSONObject(mResultBean
										.getStr_result());
								String msg = object.getString("msg");
								if (msg.equals("ok")) {
									popupWindow.dismiss();
									Intent intent = new Intent(titleView,
											ShopOrderConfirmAcitivity.class);
									int orderId = object.getInt("orderId");
									intent.putExtra("orderId", orderId);
									startActivity(intent);
								} else {
									CommonUtils.showToast(titleView, msg);
								}
							} catch (Exception ex) {
							}
							break;
						}
					} else {
						switch (mResultBean.getFlag()) {
						case 0:// 请求数据
							break;
						default:
							break;
						}
					}
				}
			};
		}
		RequestBean mRequestBean = new RequestBean();
		mRequestBean.setContext(context);
		mRequestBean.setRequest_flag(flag);
		mRequestBean.setListener(resultListener);
		Map<String, String> map = null;
		// Each flag maps to its own rcode; any other flag leaves map null and the method returns
		// without sending.
		switch (flag) {
		case 0:// 请求数据
			map = new LinkedHashMap<String, String>();
			map.put("rcode", "N0015");
			// 传递当前分类id值
			if (sortIndex != 0) {
				// A sid is added only when sortIndex is nonzero, so index 0 sends no sid.
				map.put("sid", "" + sortList.get(sortIndex).getId());
			}
			break;
		case 1:// 分类
			map = new LinkedHashMap<String, String>();
			map.put("rcode", "N0014");// 商品分类
			break;
		case 2:// 提交购物
			map = new LinkedHashMap<String, String>();
			map.put("rcode", "N0039");
			// The detail parameter is the cart's id and quantity joined by a comma, for example
			// "12,3".
			map.put("detail", cart.getId() + "," + cart.getNum());
			break;
		}
		if (map == null) {
			return;
		}
		mRequestBean.setStr_parmas(map);
		mRequestBean
				.setUrl(BaseUrls.fileBaseUrl);
		VolleyRequest.request(mRequestBean, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:// 返回
			// Back does not pop anything: it switches the hosting activity's tab host to the tab
			// tagged "首页".
			FragmentTabHost tabHost = (FragmentTabHost) titleView.findViewById(android.R.id.tabhost);
			tabHost.setCurrentTabByTag("首页");
			break;
		case R.id.head_his:// 历史记录
			break;
		case R.id.shop_cart:
			// The cart screen opens only when AppValue.map_shopcart has entries; an empty cart
			// ignores the click.
			if (AppValue.map_shopcart.size() > 0) {
				startActivity(new Intent(context, ShopCartActivity.class));
			}
			break;
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// 刷新列表
		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();
		}
		// 更新购物车数量
		updateCartBadge();
	}
}
