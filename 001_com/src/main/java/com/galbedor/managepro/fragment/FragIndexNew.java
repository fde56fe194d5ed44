/*
 * Loads the current area's home data from the server and draws the home screen: a banner pager
 * with indicator dots, a seven-item function grid, offer tiles, single recommendation images, a
 * scrolling news strip and an optional gift popup. onResume calls refreshArea, which asks
 * requestHomeData for either the full home payload (flag 2) or only the grid badge counts (flag
 * 3). requestData sends the request with one shared ResponseCallback that routes every reply to
 * handleResult. The flag 2 branch refills the shared lists (carousels, menuItems, offers,
 * headOffers, recommendItems, notices, popup) and then posts handler messages 2 and 3, so the
 * views are rebuilt from those lists on the handler's thread, and message 3 then requests the
 * counts. lastArea records the area whose full data was last parsed, and that decides which of the
 * two requests is sent.
 */
package com.galbedor.managepro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.activity.HouseActivity;
import com.galbedor.managepro.activity.LifeServiceListActivity;
import com.galbedor.managepro.activity.LivesNormalActivity;
import com.galbedor.managepro.activity.MobileActivity;
import com.galbedor.managepro.activity.NewsActivity;
import com.galbedor.managepro.activity.PropertyPayActivity;
import com.galbedor.managepro.activity.RepairNewActivity;
import com.galbedor.managepro.activity.SelectAreaActivity;
import com.galbedor.managepro.activity.ShopActivity;
import com.galbedor.managepro.activity.SignActivity;
import com.galbedor.managepro.activity.SubmitActivity;
import com.galbedor.managepro.activity.SurroundActivity;
import com.galbedor.managepro.activity.SurroundDetailActivity;
import com.galbedor.managepro.adapter.AdverNoticeAdapter;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.adapter.IndexPageAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.callback.IndexScrollCallBack;
import com.galbedor.managepro.callback.IndexScrollViewListener;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.config.ResponseCallback;
import com.galbedor.managepro.config.VolleyRequest;
import com.galbedor.managepro.data.AdverNotice;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Buildings;
import com.galbedor.managepro.data.Carousels;
import com.galbedor.managepro.data.IndexOffers;
import com.galbedor.managepro.data.Items;
import com.galbedor.managepro.data.ListSelect;
import com.galbedor.managepro.data.RequestBean;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.Surround;
import com.galbedor.managepro.data.UIPopup;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.GridViewOnScroll;
import com.galbedor.managepro.view.IndexScrollView;
import com.galbedor.managepro.view.JDAdverView;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the area label, the sign image, the ad image, the news
 * "more" link and the three head offer tiles, all dispatched by view id in onClick.
 */
public class FragIndexNew extends Fragment implements View.OnClickListener {
	private View rootView;
	BaseActivity activity;
	private Context context;

	/**
	 * Copied from activity.BaseUi.screenSize in onCreate and used to scale image widths and heights
	 * and to place the gift popup.
	 */
	private int screenWidth, screenHeight;

	/**
	 * Non-null only while the gift popup is showing; the popup's dismiss listener sets it back to
	 * null.
	 */
	private PopupWindow giftPopup;

	private AutoScrollViewPager bannerPager;
	private IndexPageAdapter bannerAdapter;
	
	private GridViewOnScroll menuGrid;
	private TextView areaText;
	private LinearLayout recommendLayout;

	private RelativeLayout headLayout;
	private List<Carousels> carousels;// 滚动图标广告
	/**
	 * Seven maps with the keys icon, enableIcon, detail, num, isnew, isopen and type, built by
	 * buildMenuItems in the fixed order type 1 to 7. The menu adapter holds this same list, so it
	 * is cleared and refilled, never replaced.
	 */
	private List<Map<String, Object>> menuItems;
	private BindingListAdapter<Map<String, Object>> menuAdapter;
	/**
	 * True once the page has scrolled past the banner and the header is drawn opaque; it stops the
	 * scroll listener from resetting colours on every scroll event.
	 */
	private boolean headerVisible = false;
	private List<Items> recommendItems;

	private GridViewOnScroll offersGrid;
	private BindingListAdapter<IndexOffers> offersAdapter;
	private List<IndexOffers> offers;
	/**
	 * Up to three featured offers for the head block. Only the flag 2 branch fills this list, so
	 * refreshOffers and the head tile clicks depend on that branch having run.
	 */
	private List<IndexOffers> headOffers;

	private LinearLayout offersLayout;

	private IndexScrollView scrollView;

	private RelativeLayout newsLayout;
	private List<AdverNotice> notices;

	private JDAdverView newsScroll;
	private TextView newsMore;
	private SharedPreferences prefs;

	/**
	 * Area whose full home data was last parsed successfully; refreshArea compares its id with the
	 * current area's id.
	 */
	private Buildings lastArea;
	/**
	 * Parsed gift popup settings, or null when the latest home data has none.
	 */
	private UIPopup popup;

	/**
	 * Index of the highlighted indicator dot; initBanner resets it to 0 and updateBannerPoint
	 * moves it.
	 */
	private int currentPoint = 0;
	/**
	 * Opens the page for a grid item chosen by its "type" value rather than by its position; items
	 * marked closed only show a "not yet open" notice.
	 */
	private AdapterView.OnItemClickListener menuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Values are stored as Objects, so they are turned into strings and parsed back; every
			// map built by buildMenuItems has both keys.
			int typeName = Integer.parseInt(menuItems.get(position).get("type")
					+ "");
			boolean isopen = Boolean.parseBoolean(menuItems.get(position).get(
					"isopen")
					+ "");
			Intent intent = null;
			if (!isopen) {
				CommonUtils.showNoticeDialog(context, "功能暂未开放,敬请期待", null);
				return;
			}
			CommonUtils.debugLog(AppValue.currentArea.isAuth() + "--------------------");
			switch (typeName) {
			case 1:
				intent = new Intent(context, NewsActivity.class);
				break;
			case 2:
				// Complaints (type 2), payment (type 3) and repair (type 4) need an authenticated
				// property in the current area. Otherwise a two-button dialog is shown, and only
				// its first button (dialog_notic_1) opens HouseActivity.
				if (AppValue.currentArea.isAuth()) {
					intent = new Intent(context, SubmitActivity.class);
					intent.putExtra("flag", 1);
				} else {
					ConfirmDialog
							.show(context, getResources().getString(
									R.string.auth_error)
									+ ",是否立即认证房产?", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ConfirmDialog.dismiss();
									switch (v.getId()) {
									case R.id.dialog_notic_1:
										Intent intent = new Intent(context,
												HouseActivity.class);
										startActivity(intent);
										break;
									}
								}
							}, "立即认证", "暂不认证");
					// Returns here, so the final startActivity block is skipped and only the
					// dialog appears.
					return;
				}
				break;
			case 3:
				if (AppValue.currentArea.isAuth()) {
					intent = new Intent(context, PropertyPayActivity.class);
				} else {
					ConfirmDialog
							.show(context, getResources().getString(
									R.string.auth_error)
									+ ",是否立即认证房产?", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ConfirmDialog.dismiss();
									switch (v.getId()) {
									case R.id.dialog_notic_1:
										Intent intent = new Intent(context,
												HouseActivity.class);
										startActivity(intent);
										break;
									}
								}
							}, "立即认证", "暂不认证");
					return;
				}
				break;
			case 4:
				if (AppValue.currentArea.isAuth()) {
					intent = new Intent(context, RepairNewActivity.class);
				} else {
					ConfirmDialog
							.show(context, getResources().getString(
									R.string.auth_error)
									+ ",是否立即认证房产?", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ConfirmDialog.dismiss();
									switch (v.getId()) {
									case R.id.dialog_notic_1:
										Intent intent = new Intent(context,
												HouseActivity.class);
										startActivity(intent);
										break;
									}
								}
							}, "立即认证", "暂不认证");
					return;
				}
				break;
			case 5:
				intent = new Intent(context, ShopActivity.class);
				break;
			case 6:
				intent = new Intent(context, LivesNormalActivity.class);
				// A relative path is passed as "url" to LivesNormalActivity.
				intent.putExtra("url", "/mobile/lives/index.aspx");
				break;
			case 7:
				intent = new Intent(context, SurroundActivity.class);
				break;

			// Any other type value opens nothing.
			default:
				return;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	/**
	 * The adapter is created on the first call and bound to the menuItems list. Later calls only
	 * notify it, which works because buildMenuItems refills that same list in place.
	 */
	private void refreshMenu() {
		if (menuAdapter == null) {
			menuAdapter = new BindingListAdapter<Map<String, Object>>(context,
					menuItems, R.layout.grid_manage) {
				@Override
				public void bindView(CommonViewHolder holder,
						Map<String, Object> item, final int position) {
					ImageView img = (ImageView) holder.findView(R.id.grid_manage_icon);
					TextView num = (TextView) holder.findView(R.id.grid_manage_num);
					TextView detail = (TextView) holder.findView(R.id.grid_manage_detail);
					ImageView stateImg = (ImageView) holder
							.findView(R.id.grid_manage_state);
					stateImg.setVisibility(View.GONE);
					// Open items show the normal icon and a badge: a positive "num" shows the
					// count, otherwise an "isnew" of true shows the state image. Closed items show
					// enableIcon and no badge.
					if (Boolean.parseBoolean(item.get("isopen") + "")) {
						img.setImageResource(Integer.parseInt(item.get("icon")
								+ ""));
						if (Integer.parseInt(item.get("num") + "") > 0) {
							num.setVisibility(View.VISIBLE);
							num.setText((item.get("num") + ""));
						} else {
							num.setVisibility(View.GONE);
							if (Boolean.parseBoolean(item.get("isnew") + "")) {
								stateImg.setVisibility(View.VISIBLE);
							} else {
								stateImg.setVisibility(View.GONE);
							}
						}
					} else {
						num.setVisibility(View.GONE);
						stateImg.setVisibility(View.GONE);
						img.setImageResource(Integer.parseInt(item
								.get("enableIcon") + ""));
					}
					detail.setText((item.get("detail") + ""));

				}
			};
			menuGrid.setAdapter(menuAdapter);
		} else {
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Finds and sizes the views and attaches listeners once per inflated root. The data-driven
	 * content is filled in later by the handler.
	 */
	private void initViews(View rootView) {
		bannerPager = (AutoScrollViewPager) rootView
				.findViewById(R.id.index_viewpage);//轮播图
		// The banner height is half the screen width, so a screen 1080 px wide gives a 1080 x 540
		// banner.
		ViewGroup.LayoutParams bp = bannerPager.getLayoutParams();
		bp.width = activity.BaseUi.screenSize.width;
		bp.height = activity.BaseUi.screenSize.width / 2;
		bannerPager.setInterval(8000);
		bannerPager.startAutoScroll();
		// Each selected page index is posted to the handler as message 0, which moves the
		// indicator dot.
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				handler.obtainMessage(0, arg0).sendToTarget();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		//九宫格
		menuGrid = (GridViewOnScroll) rootView.findViewById(R.id.manage_grid);
		menuGrid.setOnItemClickListener(menuClickListener);

		// 显示当前小区
		areaText = (TextView) rootView.findViewById(R.id.fragindex_headarea);
		areaText.setOnClickListener(this);
		headLayout = (RelativeLayout) rootView
				.findViewById(R.id.head_layout_bg);

		//签到
		ImageView signImg = (ImageView) rootView
				.findViewById(R.id.fragindex_sign);
		// Both strips keep a 720:152 shape on every screen: with screenWidth 1080 the height is
		// 1080 * 152 / 720 = 228 px. The integer maths multiplies first, so the ratio is not lost
		// to truncation.
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) signImg
				.getLayoutParams();
		lp.width = screenWidth;
		lp.height = screenWidth * 152 / 720;
		signImg.setOnClickListener(this);
		//签到部分广告图
		ImageView adImg = (ImageView) rootView.findViewById(R.id.fragindex_ad);
		LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) adImg
				.getLayoutParams();
		lp2.width = screenWidth;
		lp2.height = screenWidth * 152 / 720;
		adImg.setOnClickListener(this);

		// The lists are created here, so showRecommend and the handler find non-null lists before
		// any reply arrives; the flag 2 branch clears and refills them.
		recommendItems = new ArrayList<Items>();
		recommendLayout = (LinearLayout) rootView
				.findViewById(R.id.fragindex_singlerecommend);

		// 监听列表是否滚动
		scrollView = (IndexScrollView) rootView.findViewById(R.id.manage_refresh);
		// The threshold is the banner height minus 48 dp. Below it the header is transparent with
		// white text on the title drawable; past it the header turns white with dark text. For
		// example, a 1080 px wide screen where dp2px(48) returns 144 switches at y = 540 - 144 =
		// 396.
		scrollView.setOnScrollListener(new IndexScrollViewListener() {
			
			@Override
			public void onScrollChanged(IndexScrollView scrollView, int x, int y, int oldx, int oldy) {
				if(y<(activity.BaseUi.screenSize.width / 2) - CommonUtils.dp2px(context, 48)){
					if(headerVisible){
						headerVisible = false;
						headLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
						areaText.setTextColor(Color.parseColor("#ffffff"));
						areaText.setBackgroundResource(R.drawable.shape_head_titlebg);
					}
				}else{
					if(!headerVisible)
					{
						headerVisible = true;
						headLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
						areaText.setBackgroundColor(Color.TRANSPARENT);
						areaText.setTextColor(Color.parseColor("#303030"));
					}
				}
			}
		});
		
		offersGrid = (GridViewOnScroll) rootView.findViewById(R.id.manage_offers);
		offers = new ArrayList<IndexOffers>();
		newsScroll = (JDAdverView) rootView.findViewById(R.id.index_scrollnews);
		notices = new ArrayList<AdverNotice>();
		newsLayout = (RelativeLayout) rootView
				.findViewById(R.id.index_layout_scrollnews);
		newsMore = (TextView) rootView.findViewById(R.id.index_scrollnews_more);
		newsMore.setOnClickListener(this);
		offersLayout = (LinearLayout) rootView
				.findViewById(R.id.manage_layout_offers);
	}

	/**
	 * Builds the seven fixed grid entries from the server's icon states, keyed by the flags
	 * "wygg", "tsjy", "wyjf", "wybx", "csks", "shfw" and "zbsj" for types 1 to 7. An item is open
	 * only when its flag is present, and isnew is true only when that entry's "isnew" is "1".
	 * Badge counts start at 0 and are filled in later by the flag 3 reply.
	 */
	private void buildMenuItems(final Map<String, Map<String, String>> itemsMap) {
		// Cleared rather than replaced, so the adapter built in refreshMenu keeps pointing at this
		// list.
		if (menuItems == null) {
			menuItems = new ArrayList<Map<String, Object>>();
		} else {
			menuItems.clear();
		}

		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("icon", R.drawable.type_1);
		item1.put("enableIcon", R.drawable.type_1_1);
		item1.put("detail", "物业公告");
		item1.put("num", 0);
		// isopen is reassigned in every branch below, so each item's value depends only on its own
		// flag.
		boolean isopen = false;
		if (itemsMap.containsKey("wygg")) {
			item1.put("isnew", itemsMap.get("wygg").get("isnew")
					.equals("1") ? true : false);
			isopen = true;
		} else {
			item1.put("isnew", false);
			isopen = false;
		}
		item1.put("isopen", isopen);
		item1.put("type", 1);
		menuItems.add(item1);

		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("icon", R.drawable.type_2);
		item2.put("enableIcon", R.drawable.type_2_1);
		item2.put("detail", "投诉建议");
		item2.put("num", 0);
		if (itemsMap.containsKey("tsjy")) {
			item2.put("isnew", itemsMap.get("tsjy").get("isnew")
					.equals("1") ? true : false);
			isopen = true;
		} else {
			item2.put("isnew", false);
			isopen = false;
		}
		item2.put("isopen", isopen);
		item2.put("type", 2);
		menuItems.add(item2);

		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("icon", R.drawable.type_3);
		item3.put("enableIcon", R.drawable.type_3_1);
		item3.put("detail", "物业缴费");
		item3.put("num", 0);
		if (itemsMap.containsKey("wyjf")) {
			item3.put("isnew", itemsMap.get("wyjf").get("isnew")
					.equals("1") ? true : false);
			isopen = true;
		} else {
			item3.put("isnew", false);
			isopen = false;
		}
		item3.put("isopen", isopen);
		item3.put("type", 3);
		menuItems.add(item3);

		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("icon", R.drawable.type_4);
		item4.put("enableIcon", R.drawable.type_4_1);
		item4.put("detail", "报修");
		item4.put("num", 0);
		if (itemsMap.containsKey("wybx")) {
			item4.put("isnew", itemsMap.get("wybx").get("isnew")
					.equals("1") ? true : false);
			isopen = true;
		} else {
			item4.put("isnew", false);
			isopen = false;
		}
		item4.put("isopen", isopen);
		item4.put("type", 4);
		menuItems.add(item4);

		Map<String, Object> item5 = new HashMap<String, Object>();
		item5.put("icon", R.drawable.type_5);
		item5.put("enableIcon", R.drawable.type_5_1);
		item5.put("detail", "超市快送");
		item5.put("num", 0);
		if (itemsMap.containsKey("csks")) {
			item5.put("isnew", itemsMap.get("csks").get("isnew")
					.equals("1") ? true : false);
			isopen = true;
		} else {
			item5.put("isnew", false);
			isopen = false;
		}
		item5.put("isopen", isopen);
		item5.put("type", 5);
		menuItems.add(item5);

		Map<String, Object> item6 = new HashMap<String, Object>();
		item6.put("icon", R.drawable.type_6);
		item6.put("enableIcon", R.drawable.type_6_1);
		item6.put("detail", "生活服务");
		item6.put("num", 0);
		if (itemsMap.containsKey("shfw")) {
			item6.put("isnew", itemsMap.get("shfw").get("isnew")
					.equals("1") ? true : false);
			isopen = true;
		} else {
			item6.put("isnew", false);
			isopen = false;
		}
		item6.put("isopen", isopen);
		item6.put("type", 6);
		menuItems.add(item6);

		Map<String, Object> item7 = new HashMap<String, Object>();
		item7.put("icon", R.drawable.type_7);
		item7.put("enableIcon", R.drawable.type_7_1);
		item7.put("detail", "周边商家");
		item7.put("num", 0);
		if (itemsMap.containsKey("zbsj")) {
			item7.put("isnew", itemsMap.get("zbsj").get("isnew")
					.equals("1") ? true : false);
			isopen = true;
		} else {
			item7.put("isnew", false);
			isopen = false;
		}
		item7.put("isopen", isopen);
		item7.put("type", 7);
		menuItems.add(item7);
	}

	/**
	 * Does nothing when no area is selected. If the area id matches lastArea, key 2 asks only for
	 * badge counts; for a new area the label is updated and key 0 fetches the full home data.
	 */
	private void refreshArea() {
		if (AppValue.currentArea != null) {
			int key = 0;
			if (lastArea != null
					&& AppValue.currentArea.getId() == lastArea.getId()) {// 是否是同一个区域
				key = 2;
			} else {
				areaText.setText(AppValue.currentArea.getName());
				key = 0;
			}
			requestHomeData(key);
		}
	}

	/**
	 * Draws the offers from headOffers and offers, so it must run after the flag 2 branch has
	 * created both lists. The head block is shown only when there are at least three head offers,
	 * and it uses the first three; with fewer it is hidden entirely, because its three tiles are
	 * fixed views.
	 */
	private void refreshOffers() {
		CommonUtils.debugLog("优惠长度:"+offers.size() +"-----"+headOffers.size());
		if (headOffers.size() >= 3) {
			LinearLayout headOffersLayout = (LinearLayout) rootView
					.findViewById(R.id.index_offershead);
			headOffersLayout.setVisibility(View.VISIBLE);
			LinearLayout headLeft = (LinearLayout) rootView
					.findViewById(R.id.indexofferhead_left);
			RelativeLayout headRight1 = (RelativeLayout) rootView
					.findViewById(R.id.indexofferhead_right1);
			RelativeLayout headRight2 = (RelativeLayout) rootView
					.findViewById(R.id.indexofferhead_right2);
			headLeft.setOnClickListener(this);
			headRight1.setOnClickListener(this);
			headRight2.setOnClickListener(this);
			ImageView lefticon = (ImageView) rootView
					.findViewById(R.id.indexofferhead_lefticon);
			TextView lefttitle = (TextView) rootView
					.findViewById(R.id.indexofferhead_lefttitle);
			TextView leftdesc = (TextView) rootView
					.findViewById(R.id.indexofferhead_leftdesc);
			ImageLoader.getInstance().displayImage(
					headOffers.get(0).getImgUrl(),
					lefticon,
					ImageOptions.createOptions(false));
			lefttitle.setText(headOffers.get(0).getTitle());
			lefttitle.setTextColor(headOffers.get(0).getTitleColor());
			leftdesc.setText(headOffers.get(0).getDescription());
			ImageView right1icon = (ImageView) rootView
					.findViewById(R.id.indexofferhead_righticon1);
			TextView right1title = (TextView) rootView
					.findViewById(R.id.indexofferhead_righttitle1);
			TextView right1desc = (TextView) rootView
					.findViewById(R.id.indexofferhead_rightdesc1);
			ImageLoader.getInstance().displayImage(
					headOffers.get(1).getImgUrl(),
					right1icon,
					ImageOptions.createOptions(false));
			right1title.setText(headOffers.get(1).getTitle());
			right1title.setTextColor(headOffers.get(1).getTitleColor());
			right1desc.setText(headOffers.get(1).getDescription());
			ImageView right2icon = (ImageView) rootView
					.findViewById(R.id.indexofferhead_righticon2);
			TextView right2title = (TextView) rootView
					.findViewById(R.id.indexofferhead_righttitle2);
			TextView right2desc = (TextView) rootView
					.findViewById(R.id.indexofferhead_rightdesc2);
			ImageLoader.getInstance().displayImage(
					headOffers.get(2).getImgUrl(),
					right2icon,
					ImageOptions.createOptions(false));
			right2title.setText(headOffers.get(2).getTitle());
			right2title.setTextColor(headOffers.get(2).getTitleColor());
			right2desc.setText(headOffers.get(2).getDescription());
		} else {
			LinearLayout headOffersLayout = (LinearLayout) rootView
					.findViewById(R.id.index_offershead);
			headOffersLayout.setVisibility(View.GONE);
		}

		// Pads an odd count with one new IndexOffers so the count is even, for example 5 offers
		// become 6. The added entry stays in offers, so the grid click listener can reach it too.
		if (offers.size() % 2 > 0) {
			IndexOffers emptyOffer = new IndexOffers();
			offers.add(emptyOffer);
		}

		// A new adapter is built on every call instead of notifying an existing one.
		offersAdapter = new BindingListAdapter<IndexOffers>(context, offers,
				R.layout.listitem_indexoffers) {
			@Override
			public void bindView(CommonViewHolder holder, IndexOffers item,
					int position) {
				ImageView icon = (ImageView) holder
						.findView(R.id.indexoffers_icon);
				TextView title = (TextView) holder
						.findView(R.id.indexoffers_title);
				TextView description = (TextView) holder
						.findView(R.id.indexoffers_desc);
				// For an entry with an empty title, the icon, title and description are all
				// hidden.
				if (item.getTitle().length() > 0) {
					icon.setVisibility(View.VISIBLE);
					title.setVisibility(View.VISIBLE);
					description.setVisibility(View.VISIBLE);

					ImageLoader.getInstance().displayImage(
							item.getImgUrl(),
							icon,
							ImageOptions.createOptions(false));
					title.setText(item.getTitle());
					title.setTextColor(item.getTitleColor());
					description.setText(item.getDescription());
				} else {
					icon.setVisibility(View.GONE);
					title.setVisibility(View.GONE);
					description.setVisibility(View.GONE);
				}
			}
		};
		offersGrid.setAdapter(offersAdapter);
		offersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes offers directly, because that is the list the adapter was
				// built over.
				IntentNavigator.openPageByType(context, offers.get(position)
						.getType(), offers.get(position).getUrl());
			}
		});
		// offers is empty here only when the reply had no offers, because padding never produces
		// an empty list.
		if (headOffers.size() == 0 && offers.size() == 0) {
			offersLayout.setVisibility(View.GONE);
		} else {
			offersLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds and shows the gift popup from popup, and returns if there is none. The activity
	 * window is dimmed to 0.3 alpha while the popup shows; the dismiss listener restores it and
	 * clears giftPopup. The close button, the image and the back key all dismiss it.
	 */
	private void showGiftPopup() {
		if (popup == null) {
			return;
		}
		View giftView = LayoutInflater.from(context).inflate(
				R.layout.popup_index_gift, null);
		// Making the content view focusable lets its key listener below receive the back key.
		giftView.setFocusable(true);
		giftView.setFocusableInTouchMode(true);
		ImageView closeBtn = (ImageView) giftView
				.findViewById(R.id.indexgift_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					switch (v.getId()) {
					case R.id.indexgift_close:
						giftPopup.dismiss();
						break;
					}
				} catch (Exception e) {
				}
			}
		});

		ImageView giftImg = (ImageView) giftView
				.findViewById(R.id.indexgift_img);
		giftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					switch (v.getId()) {
					case R.id.indexgift_img:
						giftPopup.dismiss();
						// Dismissed before navigating, so the dismiss listener has restored the
						// window alpha before the target opens.
						IntentNavigator.openPageByType(context,
								popup.getActionType(), popup.getActionUrl());
						break;
					}
				} catch (Exception e) {
				}
			}
		});
		// The callback method that receives the Bitmap resizes the image view to the full screen
		// width and keeps the aspect ratio: a 600 x 400 bitmap on a 1080 px screen gets height 400
		// * 1080 / 600 = 720.
		ImageLoader.getInstance().displayImage(popup.getPic(),giftImg,ImageOptions.createOptions(false),
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingComplete(String arg0, View view, Bitmap bm) {
						int width = bm.getWidth();
						int height = bm.getHeight();
						height = height * screenWidth / width;
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
								.getLayoutParams();
						lp.height = height;
						lp.width = screenWidth;
						view.setLayoutParams(lp);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
				});

		giftPopup = new PopupWindow(giftView,
				activity.BaseUi.screenSize.width, ViewGroup.LayoutParams.WRAP_CONTENT);
		giftPopup.setFocusable(true);
		giftPopup.setOutsideTouchable(false);
		// On API level 24 the popup is placed by an explicit y offset from the top instead of by
		// gravity. For position 0, y = screenHeight/2 - screenWidth/4, so a 1920 x 1080 screen
		// gives 960 - 270 = 690; otherwise y = screenHeight - screenWidth = 840. Other levels use
		// CENTER for position 0 and BOTTOM for any other value.
		if (Build.VERSION.SDK_INT == 24) {// 7.0
			int a1 = popup.getPosition() == 0 ? screenHeight / 2 : screenHeight;
			int a2 = popup.getPosition() == 0 ? screenWidth / 2 / 2 : screenWidth;
			giftPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, a1-a2);
		} else {
			giftPopup
					.showAtLocation(
							rootView,
							popup.getPosition() == 0 ? Gravity.CENTER : Gravity.BOTTOM,
							0, 0);
		}
		giftPopup.setBackgroundDrawable(new BitmapDrawable());
		// The dimming applies to the whole activity window, and onDismiss reverses it.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.3f;
		activity.getWindow().setAttributes(lp);
		giftPopup.update();
		giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
				giftPopup = null;
			}
		});
		giftView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					giftPopup.dismiss();
					break;
				}
				// Always returns false, so the key event is still passed on after the popup is
				// dismissed.
				return false;
			}
		});
	}

	/**
	 * Rebuilds the recommendation column from recommendItems. It removes the old rows, inflates
	 * one row per item, sets 5 dp top and bottom margins on each image and attaches a click
	 * listener that holds the row index.
	 */
	private void showRecommend() {
		CommonUtils.debugLog("更多的显示:"+recommendItems.size());
		if (recommendLayout.getChildCount() > 0) {
			recommendLayout.removeAllViews();
		}
		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < recommendItems.size(); i++) {
			View view = inflater.inflate(
					R.layout.item_fragindex_singlerecommend, null);

			Items item = recommendItems.get(i);
			final ImageView img = (ImageView) view
					.findViewById(R.id.listitem_shopdetail_img);
			recommendLayout.addView(view);
			
			// The listener, not the call itself, fills img: its callback methods set either the
			// loaded bitmap or the fail_load drawable on the captured img.
			ImageLoader.getInstance().loadImage(item.getImgUrl(), ImageOptions.createOptions(false), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){
				 @Override
			        public void onLoadingStarted(String imgUrl, View view) {
			            super.onLoadingStarted(imgUrl, view);
			            img.setImageResource(R.drawable.fail_load);
			        }

			        @Override
			        public void onLoadingComplete(String imgUrl, View view, Bitmap loadedImage) {
			            super.onLoadingComplete(imgUrl, view, loadedImage);
			            
			            if(loadedImage!=null)
			            {
			            	int width = loadedImage.getWidth();
			            	int height = loadedImage.getHeight();
			            	// Keeps the bitmap's aspect ratio at the screen width minus 10 dp. An
			            	// 800 x 400 bitmap gives a ratio of 0.5, so with 1050 px of width the
			            	// height is 525.
			            	float ws = (float)height/(float)width;
			            	width = screenWidth-CommonUtils.dp2px(context, 10);
			            	height = (int)(ws*width);
			            	LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams) img.getLayoutParams();
			            	lp.width = width;
			            	lp.height= height;
			            	CommonUtils.debugLog("width:"+width+"-----"+height);
			            	img.setImageBitmap(loadedImage);
			            }
			        }

			        @Override
			        public void onLoadingFailed(String imgUrl, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			            super.onLoadingFailed(imgUrl, view, failReason);
			            // On failure the slot becomes screen-wide with half that height, for
			            // example 1080 x 540, and then shows the fail_load drawable.
			            int width = screenWidth ;
			            int height = width/2;
			            LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams) img.getLayoutParams();
		            	lp.width = width;
		            	lp.height = height;
			            
			            img.setImageResource(R.drawable.fail_load);
			        }

			        @Override
			        public void onLoadingCancelled(String imgUrl, View view) {
			            super.onLoadingCancelled(imgUrl, view);
			        }
			});
			
			
			
			view.setOnClickListener(new ItemClickListener(i));
			// The margins are written into the image's existing LayoutParams object, the same
			// object the load callbacks resize later.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img
					.getLayoutParams();
			int margin = CommonUtils.dp2px(context, 5);
			lp.topMargin = margin;
			lp.bottomMargin = margin;
		}
	}

	/** 推荐项点击事件 */
	class ItemClickListener implements View.OnClickListener {
		/**
		 * Row index into recommendItems, captured when the row is built; the item itself is looked
		 * up at click time.
		 */
		private int position = 0;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			IntentNavigator.openPageByType(context,
					recommendItems.get(position).getType(),
					recommendItems.get(position).getAction());
		}
	}

	/**
	 * Rebuilds the indicator dots, one per carousel, with the first drawn as current, and resets
	 * both currentPoint and the pager to page 0 so dot and page agree. The adapter is created once
	 * over the carousels list and notified afterwards, which works because the flag 2 branch
	 * refills that list in place.
	 */
	private void initBanner() {
		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.gallery_point_linear);
		currentPoint = 0;
		if (layout.getChildCount() != 0) {
			layout.removeAllViews();
		}
		for (int i = 0; i < carousels.size(); i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundResource(i == 0 ? R.drawable.feature_point_cur
					: R.drawable.feature_point);
			layout.addView(image);
		}

		if (bannerAdapter == null) {
			bannerAdapter = new IndexPageAdapter(context, carousels,
					new IndexScrollCallBack() {
						@Override
						public void onScrollClick(int position) {
							onBannerClick(position);
						}
					});
			bannerPager.setAdapter(bannerAdapter);
		} else {
			bannerAdapter.notifyDataSetChanged();
		}
		bannerPager.setCurrentItem(0);
	}

	/**
	 * Maps a refresh key to a request code and flag: 0 sends "W0002" with flag 2 (full home data),
	 * and 2 sends "N0038" with flag 3 (grid counts). Key 1 and any other value send nothing.
	 */
	public void requestHomeData(int key) {
		String reqCode = "";
		int requestFlag = 2;
		switch (key) {
		case 0:
			reqCode = "W0002";
			requestFlag = 2;
			break;
		case 1:
			return;
		case 2:
			reqCode = "N0038";
			requestFlag = 3;
			break;
		default:
			return;
		}
		requestData(reqCode,requestFlag,null,false);
	}

	/**
	 * Moves the highlight from currentPoint to cur. currentPoint changes only when both dot views
	 * exist, so an index past the dot count leaves the highlight where it was.
	 */
	public void updateBannerPoint(int cur, View view) {
		LinearLayout pointView = (LinearLayout) view
				.findViewById(R.id.gallery_point_linear);
		View oldImgView = pointView.getChildAt(currentPoint);
		View newImgView = pointView.getChildAt(cur);
		if (oldImgView != null && newImgView != null) {
			ImageView oldView = (ImageView) oldImgView;
			ImageView newView = (ImageView) newImgView;
			oldView.setBackgroundResource(R.drawable.feature_point);
			newView.setBackgroundResource(R.drawable.feature_point_cur);
			currentPoint = cur;
		}
	}
	
	/**
	 * Created lazily by requestData and reused for every request this fragment sends.
	 */
	protected ResponseCallback callback;
	
	/**
	 * Handles every reply. The loading dialog is closed first and the reply is checked by
	 * ResponseParser; any state other than 1 shows the parser's action dialog and stops. Otherwise
	 * the reply is parsed by result.getFlag(), and each branch expects "msg" to equal "ok" and a
	 * "data" field holding JSON array text.
	 */
	protected void handleResult(ResultBean result) {
		LoadingDialog.dismiss();
		ResponseParser parser = new ResponseParser();
		parser.handleResult(activity, result);
		if (parser.getState() != 1) {
			IntentNavigator.showActionDialog(context, parser);
			return;
		}
		CommonUtils.debugLog("data:"+result.getStr_result());
		JSONObject object = null;
		switch (result.getFlag()) {
		// Flag 0 opens LifeServiceListActivity for the first entry of data; an empty array does
		// nothing.
		case 0:
			try {
				object = new JSONObject(result.getStr_result());
				String msg = object.getString("msg");
				if (msg.equals("ok")) {
					JSONArray array = new JSONArray(object.getString("data"));
					if (array.length() == 0) {
						return;
					}
					JSONObject json = array.getJSONObject(0);
					ListSelect select = new ListSelect();
					select.setId(json.getInt("id"));
					// The name and intro are passed through CommonUtils.decodeUrl before they are
					// stored.
					select.setName(CommonUtils.decodeUrl(json.getString("name")));
					select.setHeadImg(json.getString("headImg"));
					select.setNotic(CommonUtils.decodeUrl(json.getString("intro")));
					Intent intent = new Intent(context,LifeServiceListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("currentSelect", select);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					CommonUtils.showToast(context, msg);
				}
			} catch (Exception e) {
				CommonUtils.showToast(context, "数据异常");
			}
			break;
		// Flag 1 turns the first data entry into a Surround for SurroundDetailActivity, and splits
		// the comma-separated "pic" string into its picture list.
		case 1:
			try {
				object = new JSONObject(result.getStr_result());
				String msg = object.getString("msg");
				if (msg.equals("ok")) {
					JSONArray array = new JSONArray(object.getString("data"));
					JSONObject json = array.getJSONObject(0);
					Surround surround = new Surround();
					surround.setId(json.getInt("id"));
					surround.setName(json.getString("name"));
					surround.setSortName(json.getString("sortname"));
					String[] pic = json.getString("pic").split(",");
					List<String> pics = new ArrayList<String>();
					if (pic.length > 0) {
						for (int i = 0; i < pic.length; i++) {
							pics.add(pic[i]);
						}
					}
					surround.setPics(pics);
					surround.setTel(json.getString("tel"));
					surround.setAddress(json.getString("address"));
					surround.setDistance(json.getString("distance"));
					surround.setDescription(json.getString("description"));
					Intent intent = new Intent(context,
							SurroundDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("surround", surround);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					CommonUtils.showToast(context, msg);
				}
				CommonUtils.debugLog(result.getStr_result());
			} catch (Exception e) {
			}
			break;
		// Flag 2 is the full home payload. Optional top-level fields go into the AppValue globals,
		// then the first data entry supplies the banner, icon states, offers, head offers,
		// recommendations, news and popup. Views are not touched here: handler messages 2 and 3,
		// posted at the end, do the drawing, and lastArea is set only after everything has parsed.
		case 2:
			try 
			{
				object = new JSONObject(result.getStr_result());
				String msg = object.getString("msg");
				if (msg.equals("ok")) {
					if(object.has("shopminmoney"))
					{
						AppValue.shopMinMoney = object.getDouble("shopminmoney");
					}
					if(object.has("reltel"))
					{
						AppValue.relTel = object.getString("reltel");
					}
					if(object.has("relqq"))
					{
						AppValue.relQQ = object.getString("relqq");
					}
					if(object.has("relnet"))
					{
						AppValue.relNet = object.getString("relnet");
					}
					if(object.has("relcompany"))
					{
						AppValue.relCompany = object.getString("relcompany");
					}
					if(object.has("minetel"))
					{
						AppValue.mineTel = object.getString("minetel");
					}
					JSONArray array = new JSONArray(object.getString("data"));
					JSONObject obj = array.getJSONObject(0);
					
					//轮播图
					JSONArray band = new JSONArray(obj.getString("scroll"));
					if (carousels == null) {
						carousels = new ArrayList<Carousels>();
					} else {
						carousels.clear();
					}
					for (int i = 0; i < band.length(); i++) {
						JSONObject pic = band.getJSONObject(i);
						Carousels carousel = new Carousels();
						// Server images are stored with a "0," prefix. If the list ends up empty,
						// a single entry with a "1," prefix and an empty link is added, so the
						// pager always has at least one page.
						carousel.setImgurl("0," + pic.getString("pic"));
						carousel.setLinkurl(pic.getString("url"));
						carousel.setType(pic.getInt("type"));
						carousels.add(carousel);
					}
					if (carousels.size() == 0) {
						Carousels carousel = new Carousels();
						carousel.setImgurl("1," + R.drawable.banner_default);
						carousel.setLinkurl("");
						carousels.add(carousel);
					}
					//九宫格
					JSONArray states = obj.getJSONArray("iconstate");
					// Keyed by flag so buildMenuItems can look items up by flag; if a flag
					// repeats, the last entry wins.
					Map<String, Map<String,String>> itemsMap = new LinkedHashMap<String, Map<String,String>>();
					if (states.length() > 0) {
						for (int i = 0; i < states.length(); i++) {
							JSONObject state = states.getJSONObject(i);
							Map<String,String> map = new HashMap<String, String>();
							map.put("flag", state.getString("flag"));
							map.put("isnew", state.getString("isnew"));
							itemsMap.put(state.getString("flag"), map);
						}
					}
					buildMenuItems(itemsMap);
					
					//优惠信息
					if (offers == null) {
						offers = new ArrayList<IndexOffers>();
					} else {
						offers.clear();
					}
					JSONArray offerArray = new JSONArray(obj.getString("offers"));
					if (offerArray.length() > 0) {
						for (int i = 0; i < offerArray.length(); i++) {
							IndexOffers iOffers = new IndexOffers();
							iOffers.setTitle(offerArray.getJSONObject(i).getString("title"));
							// "titlecolor" holds decimal "r,g,b", so "255,0,0" gives opaque red.
							// Fewer than three parts, or a part that is not numeric, leaves the
							// colour black; parts after the third are ignored.
							int tColor = Color.BLACK;
							String[] tcolorStr = offerArray.getJSONObject(i).getString("titlecolor").split(",");
							if(tcolorStr.length>=3)
							{
								try{
									tColor = Color.argb(255, Integer.parseInt(tcolorStr[0]), Integer.parseInt(tcolorStr[1]), Integer.parseInt(tcolorStr[2]));
								}catch(Exception e){}
							}
							iOffers.setTitleColor(tColor);
							iOffers.setDescription(offerArray.getJSONObject(i).getString("description"));
							iOffers.setImgUrl(offerArray.getJSONObject(i).getString("headimg"));
							iOffers.setUrl(offerArray.getJSONObject(i).getString("redirectUrl"));
							iOffers.setType(offerArray.getJSONObject(i).getInt("type"));
							offers.add(iOffers);
						}
					}
					
					if (headOffers == null) {
						headOffers = new ArrayList<IndexOffers>();
					} else {
						headOffers.clear();
					}
					JSONArray headOfferArray = new JSONArray(obj.getString("headoffers"));
					if (headOfferArray.length() > 0) {
						for (int i = 0; i < headOfferArray.length(); i++) {
							IndexOffers iOffers = new IndexOffers();
							iOffers.setTitle(headOfferArray.getJSONObject(i).getString("title"));
							
							int tColor = Color.BLACK;
							String[] tcolorStr = headOfferArray.getJSONObject(i).getString("titlecolor").split(",");
							if(tcolorStr.length>=3)
							{
								try{
									tColor = Color.argb(255, Integer.parseInt(tcolorStr[0]), Integer.parseInt(tcolorStr[1]), Integer.parseInt(tcolorStr[2]));
								}catch(Exception e){}
							}
							iOffers.setTitleColor(tColor);
							iOffers.setDescription(headOfferArray.getJSONObject(i).getString("description"));
							iOffers.setImgUrl(headOfferArray.getJSONObject(i).getString("headimg"));
							iOffers.setUrl(headOfferArray.getJSONObject(i).getString("redirectUrl"));
							iOffers.setType(headOfferArray.getJSONObject(i).getInt("type"));
							headOffers.add(iOffers);
						}
					}
					if (recommendItems == null) {
						recommendItems = new ArrayList<Items>();
					} else {
						recommendItems.clear();
					}

					JSONArray recommendArray = obj
							.getJSONArray("singlerecommend");
					for (int i = 0; i < recommendArray.length(); i++) {
						JSONObject recommend = recommendArray.getJSONObject(i);
						Items items = new Items();
						items.setId(recommend.getInt("id"));
						items.setType(recommend.getInt("type"));
						items.setImgUrl(recommend.getString("headimg"));
						items.setName(recommend.getString("title"));
						items.setAction(recommend.getString("action"));
						recommendItems.add(items);
					}
					
					JSONArray newsArray = obj.getJSONArray("recommendNews");
					if (notices == null) {
						notices = new ArrayList<AdverNotice>();
					} else {
						notices.clear();
					}
					for (int i = 0; i < newsArray.length(); i++) {
						JSONObject news = newsArray.getJSONObject(i);
						AdverNotice notic = new AdverNotice();
						notic.setId(news.getInt("id"));
						notic.setTitle(news.getString("title"));
						notices.add(notic);
					}
					
					
					// A missing or empty "uipopup" clears popup, so an earlier popup is not shown
					// again; a present one posts message 2 to decide whether to show it.
					if(obj.has("uipopup") && obj.getString("uipopup").length()>0)
					{
						JSONObject dataObject = new JSONObject(obj.getString("uipopup"));
						popup = new UIPopup();
						popup.setId(dataObject.getInt("id"));
						popup.setType(dataObject.getInt("type"));
						popup.setPosition(dataObject.getInt("position"));
						popup.setActionType(dataObject.getInt("actionType"));
						popup.setActionUrl(dataObject.getString("actionUrl"));
						popup.setPic(dataObject.getString("pic"));
						handler.obtainMessage(2).sendToTarget();
					}else{
						popup = null;
					}
					// Message 3 is posted after message 2 and after every list is filled, so the
					// handler redraws from complete data.
					handler.obtainMessage(3).sendToTarget();
					lastArea = AppValue.currentArea;
				} else {
					CommonUtils.showToast(context, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Flag 3 carries badge counts. An entry's "type" of 1, 2 or 3 writes its "num" into
		// menuItems at index 0, 1 or 3, and other types are ignored. menuItems must already be
		// built by the flag 2 branch, which holds because counts are requested only after a full
		// load for the same area.
		case 3:
			try {
				object = new JSONObject(result.getStr_result());
				String msg = object.getString("msg");
				if (msg.equals("ok")) {
					JSONArray numsArray = new JSONArray(
							object.getString("data"));
					for (int i = 0; i < numsArray.length(); i++) {
						JSONObject numObject = numsArray.getJSONObject(i);
						switch (numObject.getInt("type")) {
						case 1:
							menuItems.get(0).put("num", numObject.getInt("num"));
							break;
						case 2:
							menuItems.get(1).put("num", numObject.getInt("num"));
							break;
						case 3:
							menuItems.get(3).put("num", numObject.getInt("num"));
							break;
						}
					}
					menuAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Runs the UI work posted by page changes and by reply parsing. Message 0 moves the indicator
	 * dot to the page in msg.obj, 2 decides on the gift popup, and 3 redraws every home section
	 * and then requests badge counts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int cur = (Integer) msg.obj;
				updateBannerPoint(cur, rootView);
				break;
			case 1:
				break;
			case 2:
				// The popup is shown when its id differs from the one read from prefs under
				// "ui_popup", or when its type is not 1. So a type 1 popup shows once per id and
				// other types show on every full load; the shown id is then saved.
				String key = prefs.getString("ui_popup", "");
				if(popup!=null){
					if(!key.equals(popup.getId()+"") || popup.getType()!=1)
					{
						showGiftPopup();
						CommonUtils.saveString(context, "ui_popup", popup.getId()+"");
					}
				}
				break;

			case 3:
				initBanner();
				refreshMenu();
				refreshOffers();
				showRecommend();
				// With no notices the news strip is stopped and hidden; otherwise a new adapter is
				// set each time and scrolling restarts.
				if (notices.size() == 0) {
					newsScroll.stopAutoScroll();
					newsLayout.setVisibility(View.GONE);
				} else {
					newsLayout.setVisibility(View.VISIBLE);
					AdverNoticeAdapter adapter = new AdverNoticeAdapter(notices, context);
					newsScroll.setAdapter(adapter);
					newsScroll.startAutoScroll();
				}
				// Badge counts are requested after every full redraw, so they land on freshly
				// built menu items.
				requestHomeData(2);
				break;
			}
		}
	};
	
	/**
	 * Builds the request map: "rcode" is always set, plus each str_parmas row as key [0] and value
	 * [1], where a later duplicate key overwrites an earlier one. tag is stored as the request
	 * flag, which matches handleResult's branch numbers.
	 */
	protected void requestData(String reqCode,int tag,String[][] str_parmas,boolean isShowDialog) {
		CommonUtils.debugLog("请求网络数据");
		if(callback==null){
			callback = new ResponseCallback() {
				@Override
				public void onResult(ResultBean resultBean) {
					handleResult(resultBean);
				}
			};
		}
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("rcode", reqCode);
		if (str_parmas != null) {
			for (int i = 0; i < str_parmas.length; i++) {
				parmas.put(str_parmas[i][0], str_parmas[i][1]);
			}
		}
		RequestBean requestBean = new RequestBean();
		requestBean.setContext(context);
		requestBean.setRequest_flag(tag);
		requestBean.setListener(callback);
		requestBean.setStr_parmas(parmas);
		VolleyRequest.request(requestBean, 1);
	}

	public void onBannerClick(int position) {
		// position is an index into carousels, the list the banner adapter was built over.
		Carousels item = carousels.get(position);
		String url = item.getLinkurl();
		IntentNavigator
				.openPageByType(context, item.getType(), url);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the area selection result (request code 1, started from onClick) is handled, and it
		// updates just the label. The data reload comes from refreshArea on resume, because the
		// new id differs from lastArea.
		if (resultCode != activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			areaText.setText(AppValue.currentArea.getName());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.fragindex_headarea:
			// Switching area goes through a confirmation; only dialog_notic_1 opens
			// SelectAreaActivity with pageFlag 1 and request code 1, which onActivityResult
			// handles.
			ConfirmDialog.show(context, "是否切换小区?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmDialog.dismiss();
					switch (v.getId()) {
					case R.id.dialog_notic_1:
						Intent intent = new Intent(context, SelectAreaActivity.class);
						intent.putExtra("pageFlag", 1);
						startActivityForResult(intent, 1);
						break;
					}
				}
			});
			break;
		case R.id.fragindex_sign:
			intent = new Intent(context, SignActivity.class);
			break;
		case R.id.head_ibtn_sign:
			
			break;
		case R.id.index_scrollnews_more:
			intent = new Intent(context, NewsActivity.class);
			break;
		// The head tiles check the list size because their listeners stay attached when the head
		// block is hidden or the list shrinks. They return directly, since no intent is built.
		case R.id.indexofferhead_left:
			if(headOffers.size()>0){
				IntentNavigator.openPageByType(context, headOffers.get(0).getType(), headOffers.get(0).getUrl());
			}
			return;
		case R.id.indexofferhead_right1:
			if(headOffers.size()>1){
				IntentNavigator.openPageByType(context, headOffers.get(1).getType(), headOffers.get(1).getUrl());
			}
			return;
		case R.id.indexofferhead_right2:
			if(headOffers.size()>2){
				IntentNavigator.openPageByType(context, headOffers.get(2).getType(), headOffers.get(2).getUrl());
			}
			return;
		case R.id.fragindex_ad:
			intent = new Intent(context, MobileActivity.class);
			// The ad image opens a fixed news detail page built from BaseUrls.baseUrl.
			intent.putExtra("url", BaseUrls.baseUrl + "/newsDetail.aspx?id=22");
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lastArea is cleared, so the first refreshArea after creation always does a full load.
		lastArea = null;
		activity = (BaseActivity) getActivity();
		context = this.getActivity();
		screenWidth = activity.BaseUi.screenSize.width;
		screenHeight = activity.BaseUi.screenSize.height;
		prefs = context.getSharedPreferences("galbedor_app", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated and set up once and kept when the view is recreated. Before it is
		// returned it is removed from any previous parent, because a view can have only one
		// parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_index, null);
			initViews(rootView);
		}
		ViewGroup group = (ViewGroup) rootView.getParent();
		if (group != null) {
			group.removeView(rootView);
		}
		CommonUtils.debugLog("OnCreateView");
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerPager != null) {
			bannerPager.stopAutoScroll();
		}
		// The news strip's auto-scroll is stopped while the fragment is paused; onResume restarts
		// it.
		if(newsScroll!=null){
			newsScroll.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.debugLog("onResume");
		// This call is made only after the banner adapter exists, that is after the first full
		// load has been drawn.
		if (bannerPager != null && bannerAdapter != null) {
			bannerPager.startAutoScroll();
		}
		// Runs on every resume, so coming back to the page refreshes at least the badge counts, or
		// everything if the area has changed.
		refreshArea();// 刷新当前小区数据
		if(newsScroll!=null){
			newsScroll.startAutoScroll();
		}
	}
}
