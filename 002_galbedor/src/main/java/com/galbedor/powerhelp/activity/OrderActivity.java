/*
 * Shows the orders of one category, read from the "pageFlag" extra into type, on four ViewPager
 * tabs that each hold one order state. Index i is shared by pageViews, orderLists and
 * listAdapters, so tab i owns one page, one list and one adapter. loadOrders(i) sends a request
 * tagged i, and volleyResult reads that tag back from getStatusCode() to fill tab i or show its
 * error view. type must be set before initView runs, and initPages must run before the pager
 * adapter is built from pageViews.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.powerhelp.MyApplication;
import com.galbedor.powerhelp.R;
import com.galbedor.managepro.adapter.OrderPageAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.callback.TripleIntListener;
import com.galbedor.powerhelp.util.DensityUtil;
import com.galbedor.powerhelp.util.LogUtil;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
	int type;
	
	private ViewPager pager;
	private OrderPageAdapter pageAdapter;
	
	private List<View> pageViews;
	/**
	 * Each inner list is created once and is only cleared and refilled afterwards, because the
	 * adapter of that tab keeps a reference to it.
	 */
	List<List<ProductInfo>> orderLists;	//按订单状态分类
	
	/**
	 * Entry i is tab i's adapter. notifyDataSetChanged on it redraws the list after
	 * orderLists.get(i) changes in place.
	 */
	private List<BaseAdapter> listAdapters;	//用于各tab刷新数据 
	
	/**
	 * This is the tab that onResume reloads when needRefresh is set, and that status code 4
	 * reloads. It stays 0 unless it is assigned.
	 */
	int pendingPage;	//当前请求数据的状态页
	
	private TextView menuTab1;
	private TextView menuTab2;
	private TextView menuTab3;
	private TextView menuTab4;
	
	TextView pointer;
	
	//ViewPager翻页监听
	private ViewPager.OnPageChangeListener pageChangeListener = new OrderPageChangeListener(this);
	
	TripleIntListener itemListener = new OrderActionListener(this);
	
	/**
	 * onResume reloads pendingPage once when this is true, and clears it before doing so.
	 */
	boolean needRefresh = false;	//用于重新进入时数据刷新
	
	private void initPages() {
		pageViews = new ArrayList<View>();
		orderLists = new ArrayList<List<ProductInfo>>();
		listAdapters = new ArrayList<BaseAdapter>();
		
		LayoutInflater inflater = getLayoutInflater();
		// The four pages match the four tab views and the order states 0 to 3.
		for(int i = 0; i < 4; i++) {
			View page = inflater.inflate(R.layout.item_orderpage, null);
			pageViews.add(page);
			
			ArrayList<ProductInfo> orders = new ArrayList<ProductInfo>();
			orderLists.add(orders);
			
			bindList(i, page);
		}
	}
	
	private void selectTab(int position) {
		pager.setCurrentItem(position, true);
		menuTab1.setSelected(false);
		menuTab2.setSelected(false);
		menuTab3.setSelected(false);
		menuTab4.setSelected(false);
		switch(position) {
		case 0: menuTab1.setSelected(true); break;
		case 1: menuTab2.setSelected(true); break;
		case 2: menuTab3.setSelected(true); break;
		case 3: menuTab4.setSelected(true); break;
		}
	}
	
	//在此处保证已有ProductInfo变化时动态刷新
	private void bindList(int position, View page) {
		// Adapters are appended, so a new adapter lands at index position only if bindList is
		// first called for 0, 1, 2, 3 in that order, as initPages does. Later calls find the
		// adapter and just refresh it.
		if(listAdapters.size() > position) {
			listAdapters.get(position).notifyDataSetChanged();
		} else {
			OrderAdapter adapter = new OrderAdapter(this, this, orderLists.get(position), R.layout.list_item_orderlist, position);
			ListView list = (ListView) page.findViewById(R.id.item_orderpage_list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OrderItemClickListener(this, position));
			
			listAdapters.add(adapter);
		}
	}
	
	//解析订单json数据
	private void parseOrders(int position, String content) throws JSONException {
		// The list is cleared rather than replaced, so the adapter still sees the same list
		// object.
		if(orderLists.get(position) != null)
			orderLists.get(position).clear();
		
		JSONArray array = new JSONArray(content);
		for(int i = 0; i < array.length(); i++) {
			ProductInfo info = new ProductInfo();
			JSONObject temp = array.getJSONObject(i);
			info.setId(temp.getInt(""));
			info.setCode(temp.getString("code"));
			info.setCost(temp.getDouble("cost"));
			info.setOrderTime(temp.getString("ordertime"));
			info.setOrderState(temp.getInt("orderstate"));
			info.setOrderState2(temp.getString("orderstate2"));
			
			// type chooses which JSON field holds the display name. Any other type leaves the name
			// unset.
			switch(type) {
			case 1:
				info.setName(temp.getString("repairname"));
				break;
			case 2:
				info.setName(temp.getString("roomname"));
				break;
			case 3:
				info.setName(temp.getString("projectname"));
				break;
			}
			
			info.setPayType(temp.getInt("paytype"));
			info.setPayCode(temp.getString("paycode"));
			info.setPayTime(temp.getString("paytime"));
			
			orderLists.get(position).add(info);
		}
		// Orders are sorted with OrderStateComparator before the page is redrawn, so the list
		// shows them in the sorted order.
		Collections.sort(orderLists.get(position), new OrderStateComparator(this));
		
		//刷新相应状态layout
		bindList(position, pageViews.get(position));
	}
	
	//加载订单
	final void loadOrders(int position) {
		LoadingDialog.show(this, "");
		
		// Tab position maps one to one onto the "state" parameter. For example, tab 2 sends state
		// "2", and a position outside 0 to 3 sends state 0.
		int state = 0;
		switch(position) {
		case 0: state = 0; break;
		case 1: state = 1; break;
		case 2: state = 2; break;
		case 3: state = 3; break;
		}
		
		switch(type) {
		case 1:
			// The position passed as the tag comes back as result.getStatusCode() in volleyResult.
			// That is how a response finds its tab. If type is not 1, 2 or 3, no request is sent.
			requestVolley("802", position, new String[][]{{"state", state+""}}, false, true);
			break;
		case 2:
			requestVolley("803", position, new String[][]{{"state", state+""}}, false, true);
			break;
		case 3:
			requestVolley("801", position, new String[][]{{"state", state+""}}, false, true);
			break;
		}
	}
	
	//显示加载出错的界面
	private void showError(int position) {
		LinearLayout layout = (LinearLayout) pageViews.get(position).findViewById(R.id.item_orderpage_error);
		ListView list = (ListView) pageViews.get(position).findViewById(R.id.item_orderpage_list);
		Button button = (Button) pageViews.get(position).findViewById(R.id.error_reload);
		
		// The error view hides the list, and hideError reverses this once data loads.
		list.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		
		// The reload button is rebound on each error, so it reloads the tab that failed.
		button.setOnClickListener(new OrderTabClickListener(this, position));
	}
	
	//隐藏错误界面
	private void hideError(int position) {
		LinearLayout layout = (LinearLayout) pageViews.get(position).findViewById(R.id.item_orderpage_error);
		ListView list = (ListView) pageViews.get(position).findViewById(R.id.item_orderpage_list);
		
		list.setVisibility(View.VISIBLE);
		layout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void initView(int layoutRes) {
		super.initView(layoutRes);
		String title = "";
		switch(type) {
		case 1:
			title = "";
			break;
		case 2:
			title = "";
			break;
		case 3:
			title = "用电业务咨询订单";
			break;
		}
		setHeadBack(title);
		
		pointer = (TextView) findViewById(R.id.order_txt_pointer);
		
		menuTab1 = (TextView) findViewById(R.id.order_menu1);
		// Tab 1 is marked selected at the start to match the pager's first page and the
		// loadOrders(0) call in onCreate.
		menuTab1.setSelected(true); 
		menuTab1.setOnClickListener(this);
		menuTab2 = (TextView) findViewById(R.id.order_menu2);
		menuTab2.setOnClickListener(this);
		menuTab3 = (TextView) findViewById(R.id.order_menu3);
		menuTab3.setOnClickListener(this);
		menuTab4 = (TextView) findViewById(R.id.order_menu4);
		menuTab4.setOnClickListener(this);
		
		//调整指示条宽度
		LinearLayout.LayoutParams pointerParams = (LinearLayout.LayoutParams) pointer.getLayoutParams();
		// The pointer takes a quarter of the screen width minus 20dp. For example, a 1080 px
		// screen where dip2px gives 60 px yields (1080 − 60) / 4 = 255 px.
		pointerParams.width = (BaseUi.screen.width - DensityUtil.dip2px(this, 20))/4;
		
		//用ViewPager模拟的分页效果
		initPages();
		pager = (ViewPager) findViewById(R.id.order_page);
		pageAdapter = new OrderPageAdapter(this, pageViews);
		pager.setAdapter(pageAdapter);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.order_menu1:
			selectTab(0);
			break;
		case R.id.order_menu2:
			selectTab(1);
			break;
		case R.id.order_menu3:
			selectTab(2);
			break;
		case R.id.order_menu4:
			selectTab(3);
			break;
		case R.id.head_back_title:
			// When the start flag is 1, HomeActivity is opened before this screen finishes.
			if(MyApplication.getInstance().getStartFlag() == 1) {
				startActivity(new Intent(this, HomeActivity.class));
			}
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is read before initView, because the title, the request codes and the name field
		// all depend on it.
		type = getIntent().getIntExtra("pageFlag", 0);
		initView(R.layout.activity_order);
		
		loadOrders(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is always consumed. With start flag 1 it only starts HomeActivity; in every
		// other case it finishes this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(MyApplication.getInstance().getStartFlag() == 1) {
				startActivity(new Intent(this, HomeActivity.class));
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new flag is only logged; type and the loaded lists stay as they were.
		int newtype = intent.getIntExtra("pageFlag", 0);
		LogUtil.log(newtype+"");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh) {
			needRefresh = false;
			loadOrders(pendingPage);
		}
	}
	
	@Override
	protected void volleyResult(ResponseWrapper result) {
		super.volleyResult(result);
		
		LoadingDialog.dismiss();
		// PagedResult unpacks the response, and a status of 1 is treated as success.
		PagedResult info = new PagedResult();
		info.parse(this, result);
		
		// Codes 0 to 3 are tab tags. Code 4 reloads pendingPage and reopens the loading dialog.
		switch(result.getStatusCode()) {
		case 0:
		case 1:
		case 2:
		case 3:
			if(info.getStatus() != 1) {
				showError(result.getStatusCode());
			} else {
				try {
					// parseOrders runs before hideError, so a JSON failure goes to the catch and
					// shows that tab's error view instead.
					parseOrders(result.getStatusCode(), info.getData());
					hideError(result.getStatusCode());
				} catch (Exception e) {
					e.printStackTrace();
					showError(result.getStatusCode());
				}
			}
			break;
		case 4:
			LoadingDialog.show(this, "");
			loadOrders(pendingPage);
			break;
		}
	}
}
