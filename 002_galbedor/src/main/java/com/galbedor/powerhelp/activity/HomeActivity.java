package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.AutoScrollAdapter;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.DetailInfo;
import com.galbedor.powerhelp.model.ItemInfo;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.PairInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.model.ShareInfo;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.DensityUtil;
import com.galbedor.powerhelp.util.LogUtil;
import com.galbedor.powerhelp.util.PrefsUtil;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.util.XmlDataLoader;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	private int currentPoint = 0;

	private AutoScrollViewPager bannerPager;
	private GridView functionGrid;
	private Button cityButton;
	private ImageView rightFlag;
	private ImageButton taskButton;
	ScrollView contentScroll;
	TextView  coverBg;
	
	private BaseListAdapter<Integer> functionAdapter;
	List<Integer> gridIcons;
	List<OrderInfo> cityList;
	List<PairInfo> provinceList;
	private List<ShareInfo> banners;

	PopupWindow cityPopup;
	
	private final int requestCodeOne = 1;
	private final int requestCodeTwo = 2;
	

	private int pendingAction;
	private int lastCityId = -1;
	
	private Map<Integer, Map<String, String>> provinceMap;

	
	private void setupCityList(ListView listView) {
		if (cityList == null) {
			cityList = new ArrayList<>();
		}
		else {
			cityList.clear();
		}
		
		OrderInfo info = new OrderInfo();
		info.setName("");
		info.setCityId(1);
		info.setEnabled(hasCityEntries(1));
		cityList.add(info);

		info = new OrderInfo();
		info.setName("");
		info.setCityId(73);
		info.setEnabled(hasCityEntries(73));
		cityList.add(info);
		
		info = new OrderInfo();
		info.setName("");
		info.setCityId(197);
		info.setEnabled(hasCityEntries(197));
		cityList.add(info);

		info = new OrderInfo();
		info.setName("");
		info.setCityId(135);
		info.setEnabled(hasCityEntries(135));
		cityList.add(info);
		
		info = new OrderInfo();
		info.setName("");
		info.setCityId(136);
		info.setEnabled(hasCityEntries(136));
		cityList.add(info);
		
		info = new OrderInfo();
		info.setName("");
		info.setCityId(149);
		info.setEnabled(hasCityEntries(149));
		cityList.add(info);
		
		AdapterCity adapter = new AdapterCity(this, this, cityList, R.layout.item_selectcity_his);
		listView.setAdapter(adapter);
	
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 设置推送别名
				JPushInterface.setAliasAndTags(
						HomeActivity.this,
						DataCache.currentUser.getValue(),
						null, tagAliasCallback);
				break;
			default:
				break;
			}
		};
	};

	final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			if (code == 0) {
				PrefsUtil.put(HomeActivity.this, DataCache.pushAliasKey, alias);
			}
		}
	};

	private AdapterView.OnItemClickListener functionClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			// 判断是否登陆
			switch (position) {
				case 0:
					if (DataCache.currentCity == null) {
						selectCityThenLoad(1);
					} else {
						startActivity(new Intent(HomeActivity.this, ShopNewActivity.class));
					}
					break;
				case 1:
					if (DataCache.currentCity == null) {
						selectCityThenLoad(2);
					} else {
						startActivity(new Intent(HomeActivity.this, ShopOldActivity.class));
					}
					break;
				case 2:
					if (!DataCache.loggedIn) {
						startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 3);
					} else if (DataCache.currentCity == null) {
						selectCityThenLoad(3);
					} else {
						startActivity(new Intent(HomeActivity.this, RepairActivity.class));
					}
					break;
				case 3:
					if (!DataCache.loggedIn) {
						startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 4);
					} else if (DataCache.currentCity == null) {
						selectCityThenLoad(4);
					} else {
						 Intent intent = new Intent(HomeActivity.this, com.easemob.helpdeskdemo.activity.LoginActivity.class);
					     intent.putExtra("chatFlag", 30);
					     startActivity(intent);
					}
					break;
				case 4:
					if (!DataCache.loggedIn) {
						startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 5);
					} else if (DataCache.currentCity == null) {
						selectCityThenLoad(5);
					} else {
						startActivity(new Intent(HomeActivity.this, ProjectActivity.class));
					}
					break;
				case 5:
					if (!DataCache.loggedIn) {
						startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 6);
					} else if (DataCache.currentCity == null) {
						selectCityThenLoad(6);
					} else {
						startActivity(new Intent(HomeActivity.this, ReleaseActivity.class));
					}
					break;
			}
		}
	};

	/**
	 * 从provinces.xml读取省份列表
	 */
	final void loadProvinces() {
		if(DataCache.provinces == null ){
			DataCache.provinces = XmlDataLoader.load(this,"provinces.xml","Province");
		}
		
		if(provinceMap ==null){
			provinceMap = new LinkedHashMap<Integer, Map<String, String>>();
			provinceList = new ArrayList<PairInfo>();
			for (Map<String, String> map : DataCache.provinces) {
				provinceMap.put(Integer.parseInt(map.get("")), map);
				PairInfo pairInfo = new PairInfo();
				pairInfo.setId(Integer.parseInt(map.get("")));
				pairInfo.setName(""+map.get("ProvinceName"));
				provinceList.add(pairInfo);
			}
		}
	}
	
	/**
	 * 选择城市：城市列表未加载时先请求，否则弹出选择框
	 * @param action 城市选择后进入的页面
	 */
	final void selectCityThenLoad(int action) {
		pendingAction = action;
		if (DataCache.cityCache == null) {
			LoadingDialog.show(this, "");
			requestVolley("213", 1, null, false,false);
		} else {
			showCityPopup();
		}
	}
	
	/**
	 * 显示城市选择框
	 */
	public void showCityPopup() {
		View cityPopupView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.popup_home_city,
				null);
		cityPopupView.setFocusable(true);
		cityPopupView.setFocusableInTouchMode(true);
		((TextView) cityPopupView.findViewById(R.id.home_city_selectname)).setText(""
				+ (DataCache.currentCity == null ? "" : DataCache.currentCity.getName()));
		((ImageView) cityPopupView.findViewById(R.id.home_city_close))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cityPopup.dismiss();
					}
				});
		TextView textView = (TextView) (cityPopupView.findViewById(R.id.popup_home_city_all));
		textView.setOnClickListener(new AllCityClickListener(this));
		ListView cityListView = (ListView) cityPopupView.findViewById(R.id.city_list);
		setupCityList(cityListView);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				LoadingDialog.show(HomeActivity.this, "");
				requestVolley("215", 2, new String[][] { { "", "" + cityList.get(position).getCityId()} }, false,
						false);
			}
		});
		cityPopup = new PopupWindow(cityPopupView, BaseUi.screen.width - DensityUtil.dp(this, 20),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cityPopup.setFocusable(true);
		cityPopup.setOutsideTouchable(false);
		coverBg.setVisibility(View.VISIBLE);
		cityPopup.showAsDropDown(cityButton, 0, 20);
		cityPopup.update();
		cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				coverBg.setVisibility(View.GONE);
			}
		});
		
		cityPopupView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cityPopup.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * 顶部广告栏初始化
	 */
	private void initBanner() {

		if (banners.size()==0) {
			ShareInfo info = new ShareInfo();
			info.setImage("");
			info.setUrl("");
			banners.add(info);
		}
		
			currentPoint = 0;
				bannerPager.setAdapter(new AutoScrollAdapter(HomeActivity.this, banners, 0));
			LinearLayout pointsLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
			pointsLayout.removeAllViews();
			for (int i = 0; i < banners.size(); i++) {
				ImageView view = new ImageView(this);
				if (i == 0) {
					view.setBackgroundResource(R.drawable.feature_point_cur);
				} else {
					view.setBackgroundResource(R.drawable.feature_point);
				}
				pointsLayout.addView(view);
			}
		}

	
	public void updateBannerIndicator(int currentItem) {
		LinearLayout pointsLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View lastPoint = pointsLayout.getChildAt(currentPoint);
		View currentPoint = pointsLayout.getChildAt(currentItem);
		if (lastPoint != null && currentPoint != null) {
			ImageView lastPointImageView = (ImageView) lastPoint;
			ImageView currentPointImageView = (ImageView) currentPoint;
			lastPointImageView.setBackgroundResource(R.drawable.feature_point);
			currentPointImageView.setBackgroundResource(R.drawable.feature_point_cur);
	
			this.currentPoint = currentItem;
		}
	
	}

	
	/**
	 * @param position
	 *            选中的广告项
	 */
	public void onBannerItemClick(int position) {
		LogUtil.log("" + position);
		
		ShareInfo shareInfo = banners.get(position);
		String adUrl = shareInfo.getUrl();
		if (adUrl.length() == 0) {
			return;
		}
		String[] params = adUrl.split(",");
		if (params.length > 1) {
			int action = 0;
			try {
				action =Integer.parseInt(params[0]);
			} catch (Exception e) {
			
			}
		
			switch (action) {
			case 1:
				LoadingDialog.show(this, "");
				requestVolley("303", 3, new String[][]{{"",params[1]}}, false, true);
				break;
			case 2:
				LoadingDialog.show(this, "");
				requestVolley("308", 4, new String[][]{{"",params[1]}}, false, true);
				break;
			case 3:
				if (DataCache.loggedIn) {
					startActivity(new Intent(HomeActivity.this, ReleaseJoinEditActivity.class));
				} else {
					startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class),7);
				}
				break;
			default:
				break;
			}
		} else {
			Intent adIntent = new Intent(HomeActivity.this, WebActivity.class);
			adIntent.putExtra("url", shareInfo.getUrl());
			adIntent.putExtra("title", shareInfo.getTitle());
			startActivity(adIntent);
		}
	}

	/**
	 * 判断是否有该城市入口
	 * @param classId 城市ID
	 * @return 返回是否可用
	 */
	public boolean hasCityEntries(int classId) {
		int tempInt = 0;
		if (DataCache.cityCache != null) {
			for (OrderInfo info : DataCache.cityCache)
				if (info.getCityId() == classId) {
					tempInt = info.getId();
					break;
				}
		}
		if (tempInt > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void
	hxUIRefresh(int what) {
		functionAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void initView(int layoutId) {
		super.initView(layoutId);
	
		coverBg = (TextView) findViewById(R.id.home_coverbg);
		
		TextView titleTextView = (TextView) findViewById(R.id.head_title_middle);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText("");
		
		rightFlag = (ImageView) findViewById(R.id.head_ibtn_rightflag);
		
		cityButton = (Button) findViewById(R.id.head_btn_left1);
		cityButton.setText(DataCache.currentCity==null?"":DataCache.currentCity.getName());
		cityButton.setVisibility(View.VISIBLE);
		cityButton.setOnClickListener(this);
		
		setHeadRImgBtn(R.drawable.head_right_1);
		
		ViewGroup.LayoutParams params;
	
		bannerPager = (AutoScrollViewPager) findViewById(R.id.home_top);
		params = bannerPager.getLayoutParams();
		params.width = BaseUi.screen.width;
		params.height = BaseUi.screen.width / 2;
		bannerPager.setInterval(3000L);
		bannerPager.startAutoScroll();
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
	
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				updateBannerIndicator(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		banners = new ArrayList<>();
		initBanner();
		
	
		gridIcons = new ArrayList<>();
		gridIcons.add(R.drawable.home_1);
		gridIcons.add(R.drawable.home_2);
		gridIcons.add(R.drawable.home_3);
		gridIcons.add(R.drawable.home_4);
		gridIcons.add(R.drawable.home_5);
		gridIcons.add(R.drawable.home_6);
		
		functionGrid = (GridView) findViewById(R.id.home_grid_center);
		functionAdapter = new FunctionGridAdapter(this, this, gridIcons, R.layout.item_home_function);
		functionGrid.setAdapter(functionAdapter);
		functionGrid.setOnItemClickListener(functionClickListener);
		
		contentScroll = (ScrollView) findViewById(R.id.home_scrollcontent);
		contentScroll.post(new Runnable() {
			@Override
			public void run() {
				contentScroll.fullScroll(View.FOCUS_UP);
			}
		});
		
		taskButton = (ImageButton) findViewById(R.id.home_taskbtn);
		taskButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log(""+requestCode+"-----"+resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case requestCodeOne: // 登陆成功后回调
					startActivity(new Intent(HomeActivity.this, SetActivity.class));
					break;
				case 3: // 登录后进入维修
					if (DataCache.currentCity == null) {
						selectCityThenLoad(3);
					} else {
						startActivity(new Intent(HomeActivity.this, RepairActivity.class));
					}
					break;
				case 4: // 登录后进入在线咨询
					if (DataCache.currentCity == null) {
						selectCityThenLoad(4);
					} else {
						 Intent intent = new Intent(HomeActivity.this, com.easemob.helpdeskdemo.activity.LoginActivity.class);
					     intent.putExtra("chatFlag", 30);
					     startActivity(intent);
					}
					break;
				case 5: // 登录后进入我的工程
					if (DataCache.currentCity == null) {
						selectCityThenLoad(5);
					} else {
						startActivity(new Intent(HomeActivity.this, ProjectActivity.class));
					}
					break;
				case 6: // 登录后进入发布信息
					startActivity(new Intent(HomeActivity.this, ReleaseActivity.class));
					break;
				case 7: // 首页广告发布选项
					startActivity(new Intent(HomeActivity.this, ReleaseJoinEditActivity.class));
					break;
			}
		} else if (requestCode == 7 && DataCache.currentCity != null) {
			if (cityPopup != null) {
				cityPopup.dismiss();
			}
			cityButton.setText(DataCache.currentCity.getName());
			if (pendingAction > 0) {
				switch (pendingAction) {
					case 3: // 城市选择后跳转到维修
						startActivity(new Intent(HomeActivity.this, RepairActivity.class));
						break;
					case 4: // 城市选择后跳转到在线咨询
						Intent intent = new Intent(HomeActivity.this, com.easemob.helpdeskdemo.activity.LoginActivity.class);
						intent.putExtra("chatFlag", 30);
						startActivity(intent);
						break;
					case 5: // 城市选择后跳转到我的工程
						startActivity(new Intent(HomeActivity.this, ProjectActivity.class));
						break;
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.head_ibtn_right: // 个人中心
			if (!DataCache.loggedIn) {
				startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), 1);
			} else {
				startActivity(new Intent(HomeActivity.this, SetActivity.class));
			}
			break;
		case R.id.head_btn_left1: // 重新选城市
			selectCityThenLoad(0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataCache.lastUnreadCount = 0;
		DataCache.bannerCache = null;
		initView(R.layout.activity_home);
	}
	
	private long lastBackPressTime;
	private boolean exitPending;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!exitPending) {
				long now = System.currentTimeMillis();
				if (now - lastBackPressTime > 3000) {
					lastBackPressTime = now;
					ToastUtil.show(this, "再按一次退出程序");
				} else {
					exitPending = true;
					LoadingDialog.show(this, "");
					new AsyncTask<Void, Integer, Void>() {
						
						@Override
						protected Void doInBackground(Void... params) {
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							LogUtil.log("获取完毕");
							LoadingDialog.dismiss();
							finish();
						}
					}.execute();
				}
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
			if (bannerPager != null) {
				bannerPager.stopAutoScroll();
			}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (bannerPager != null) {
			bannerPager.startAutoScroll();
		}
		LogUtil.log("");


		int cityId = DataCache.currentCity == null ? 0 : DataCache.currentCity.getId();
		if (DataCache.bannerCache == null || DataCache.bannerCache.size() == 0
				|| lastCityId != cityId) { // 城市ID改变或者第一次加载
			LoadingDialog.show(this, "");
			requestVolley("901", 0, new String[][]{{"code", ""}}, false,true);
		}

		if (DataCache.loggedIn) {
			rightFlag.setVisibility(View.GONE);
			requestVolley("713", 5, null, false,true);
		} else {
			rightFlag.setVisibility(View.GONE);
		}
		
		final String alias = PrefsUtil.get(this, DataCache.pushAliasKey);
		if (DataCache.loggedIn && !DataCache.currentUser.getValue().equals(alias)) {
			LogUtil.log(DataCache.currentUser.getValue());
			handler.sendEmptyMessage(2);
		}

		if (DataCache.loggedIn) {
			try {
				boolean isStop = JPushInterface.isPushStopped(this);
				if (isStop) {
					JPushInterface.resumePush(this);
				}
			} catch (Exception e) {

			}
		}
		if (!DataCache.loggedIn) {
			try {
				boolean isStop = JPushInterface.isPushStopped(this);
				if (!isStop) {
					JPushInterface.stopPush(this);
				}
			} catch (Exception e) {

			}
		}

		if (DataCache.currentCity != null) {
			cityButton.setText(DataCache.currentCity.getName());
		}

	}
	
	@Override
	protected void volleyResult(ResponseWrapper response) {
		super.volleyResult(response);
		LoadingDialog.dismiss();
		if (response.getRequestCode()==5) {

			try {
				JSONObject jsonObject = new JSONObject(response.getContent());
				LogUtil.log(response.getContent());
				int rstate = jsonObject.getInt("rstate");
				if (rstate==1) {
					JSONArray valueJsonArray = jsonObject.getJSONArray("data");
					
					DataCache.unreadCount = 0;
					for (int i = 0; i < valueJsonArray.length(); i++) {
						DataCache.unreadCount += valueJsonArray.getJSONObject(i).getInt("num");
					}
					
					if (DataCache.unreadCount > 0 && DataCache.unreadCount != DataCache.lastUnreadCount) {
						rightFlag.setVisibility(View.VISIBLE);
					} else {
						rightFlag.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				
			}
			
		}
		else {
			
		
			PagedResult pagedResult = new PagedResult();
			pagedResult.parse(this, response);
			if (pagedResult.getState() != 1) {
				
				if (response.getRequestCode()==2) {//获取当前城市信息
					pendingAction = 0;
				}
			} else {
	
				switch (response.getRequestCode()) {
				case 0: // 获取首页广告
					try {
						JSONArray array = new JSONArray(pagedResult.getData());
		
						if (DataCache.bannerCache == null) {
							DataCache.bannerCache = new ArrayList<>();
						} else {
							DataCache.bannerCache.clear();
						}
						
						ShareInfo info = new ShareInfo();
						
						if (banners == null) {
							banners = new ArrayList<>();
						}
						else {
							banners.clear();
						}
		
						for (int i = 0; i < array.length(); i++) {
							info = new ShareInfo();
							info.setTitle(array.getJSONObject(i).getString("title"));
							info.setImage(0 + "," + array.getJSONObject(i).getString(""));
							info.setUrl(array.getJSONObject(i).getString("url"));
							DataCache.bannerCache.add(info);
						}
						
						banners.addAll(DataCache.bannerCache);
						initBanner();
						
						lastCityId = DataCache.currentCity != null ? DataCache.currentCity.getId() : 0; // 记录城市ID，下次如果改变就再次加载广告内容
						
					} catch (Exception e) {
		
					}
		
					break;
				case 1: // 获取城市列表成功
					try {
						JSONArray array = new JSONArray(pagedResult.getData());
		
						if (DataCache.cityCache == null) {
							DataCache.cityCache = new ArrayList<>();
						} else {
							DataCache.cityCache.clear();
						}
		
						for (int i = 0; i < array.length(); i++) {
							OrderInfo info = new OrderInfo();
							info.setId(array.getJSONObject(i).getInt(""));
							info.setName(array.getJSONObject(i).getString("name"));
							info.setCityId(array.getJSONObject(i).getInt("cityId"));
							info.setInfo(array.getJSONObject(i).getString(""));
		
							DataCache.cityCache.add(info);
						}
					} catch (Exception e) {
						ToastUtil.show(this, "");
						e.printStackTrace();
						break;
					}
					showCityPopup();
					break;
				
				case 2: // 获取单个城市信息
					try {
						JSONArray array = new JSONArray(pagedResult.getData());
						DataCache.currentCity = new ItemInfo();
						DataCache.currentCity.setId(array.getJSONObject(0).getInt(""));
						DataCache.currentCity.setName(array.getJSONObject(0).getString("name"));
						DataCache.currentCity.setInfo(array.getJSONObject(0).getString(""));
						DataCache.currentCity.setChatCode(array.getJSONObject(0).getString("chatcode"));
						DataCache.currentCity.setNotice(ToastUtil.clean(array.getJSONObject(0).getString("citynotic")));
						PrefsUtil.put(this, DataCache.cityIdKey, "" + DataCache.currentCity.getId());
						cityButton.setText(DataCache.currentCity.getName());
						if (cityPopup != null) {
							cityPopup.dismiss();
						}
						if (pendingAction > 0) {
							switch (pendingAction) {
							case 1:
								startActivity(new Intent(HomeActivity.this, ShopNewActivity.class));
								break;
							case 2: // 城市选择后跳转到二手设备
								startActivity(new Intent(HomeActivity.this, ShopOldActivity.class));
								break;
							case 3: // 城市选择后跳转到维修
								startActivity(new Intent(HomeActivity.this, RepairActivity.class));
								break;
							case 4: // 城市选择后跳转到在线咨询
								startActivity(new Intent(HomeActivity.this, com.easemob.helpdeskdemo.activity.LoginActivity.class).putExtra("chatFlag", 30));
								break;
							case 5: // 城市选择后跳转到我的工程
								startActivity(new Intent(HomeActivity.this, ProjectActivity.class));
								break;
							case 6: // 城市选择后跳转到发布信息
								startActivity(new Intent(HomeActivity.this, ReleaseActivity.class));
								break;
	
							default:
								break;
							}
						} else {
							if (lastCityId != DataCache.currentCity.getId()) {
								requestVolley("901", 0,
										new String[][]{{"code", ""}}, false, true);
	
							}
						}
					} catch (Exception e) {
						ToastUtil.show(this, "");
					}
					break;
	
					case 3: // 获取商品成功
					try {
						JSONArray array = new JSONArray(pagedResult.getData());
						if (array.length() == 0) {
							ToastUtil.show(this, "商品不存在或已删除");
							break;
						}
						DetailInfo info = new DetailInfo();
						JSONObject object = array.getJSONObject(0);
						info.setId(object.getInt(""));
						info.setName(ToastUtil.clean(object.getString("name")));
						info.setSortName(ToastUtil.clean(object.getString("sortname")));
						info.setTopNum(object.getInt("topnum"));
						info.setBrand(ToastUtil.clean(object.getString("brand")));
						info.setSpec(ToastUtil.clean(object.getString("spec")));
						info.setProduction(ToastUtil.clean(object.getString("production")));
						info.setLocation(ToastUtil.clean(object.getString("location")));
						info.setPrice(ToastUtil.clean(object.getString("price")));
						
						String[] pics = ToastUtil.clean(object.getString("pics")).split(",");
						List<String> imgObjs = new ArrayList<>();
						for (int i = 0; i < pics.length; i++) {
							if (pics[i].length() > 0) {
								imgObjs.add(pics[i]);
							}
						}
						info.setPics(imgObjs);
						
						info.setIntro(ToastUtil.clean(object.getString("intro"))); // 商品简介
						info.setLinker(ToastUtil.clean(object.getString("linker")));
						info.setLinkTel(ToastUtil.clean(object.getString("linktel")));
						info.setLinkAddress(ToastUtil.clean(object.getString("linkaddress")));
						Intent intent = new Intent(HomeActivity.this, ShopNewDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("selectGoods", info);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						ToastUtil.show(this, "");
					}
					break;
				case 4: // 获取商品成功
					try {
						JSONArray array = new JSONArray(pagedResult.getData());
						if (array.length() == 0) {
							ToastUtil.show(this, "商品不存在或已删除");
							break;
						}
						DetailInfo info = new DetailInfo();
						JSONObject object = array.getJSONObject(0);
						info.setId(object.getInt(""));
						info.setName(ToastUtil.clean(object.getString("name")));
						info.setSortName(ToastUtil.clean(object.getString("sortname")));
						info.setTopNum(object.getInt("topnum"));
						info.setBrand(ToastUtil.clean(object.getString("brand")));
						info.setSpec(ToastUtil.clean(object.getString("spec")));
						info.setProduction(ToastUtil.clean(object.getString("production")));
						info.setLocation(ToastUtil.clean(object.getString("location")));
						info.setPrice(ToastUtil.clean(object.getString("price")));

						String[] pics = ToastUtil.clean(object.getString("pics")).split(",");
						List<String> imgObjs = new ArrayList<>();
						for (int i = 0; i < pics.length; i++) {
							if (pics[i].length() > 0) {
								imgObjs.add(pics[i]);
							}
						}
						info.setPics(imgObjs);

						info.setOldNotice(ToastUtil.clean(object.getString("oldnotic")));

						info.setIntro(ToastUtil.clean(object.getString("intro"))); // 商品简介
						info.setLinker(ToastUtil.clean(object.getString("linker")));
						info.setLinkTel(ToastUtil.clean(object.getString("linktel")));
						info.setLinkAddress(ToastUtil.clean(object.getString("linkaddress")));
						info.setCertified(object.getInt("certified"));
						Intent intent = new Intent(HomeActivity.this, ShopOldDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("selectGoods", info);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						ToastUtil.show(this, "");
					}
					break;
				}
			}
		}
	}
	}
