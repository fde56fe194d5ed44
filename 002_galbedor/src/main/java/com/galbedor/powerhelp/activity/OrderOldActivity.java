/*
 * Shows second-hand trade orders on four swipeable tabs. Each tab has its own page view, its own
 * order list and its own adapter, all held at the same index in three parallel lists. Tapping a
 * tab calls selectPage, which moves the ViewPager, and the page listener then updates the tab
 * highlight and calls requestOrders for the new tab. Each request uses the tab index as its
 * request code, so volleyResult can route the reply to loadOrders and fill that tab's list. A
 * failed reply swaps that tab's list for an error layout with a reload button.
 */
package com.galbedor.powerhelp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.managepro.adapter.OrderPageAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.callback.TripleIntListener;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.ProductInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.util.DensityUtil;
import com.galbedor.powerhelp.util.LogUtil;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手交易订单页面
 */
public class OrderOldActivity extends BaseActivity {
	
	private TextView firstMenu;
	private TextView secondMenu;
	private TextView thirdMenu;
	private TextView fourthMenu;
	TextView pointerView;
	private ViewPager pager;
	private OrderPageAdapter pageAdapter;
	private List<View> pageViews;
	/**
	 * Entry i holds the orders of tab i; the lists are created once and cleared on reload, so each
	 * adapter keeps the same list object.
	 */
	List<List<ProductInfo>> orderLists;
	/**
	 * Adapter i belongs to tab i; bindPageList uses the size of this list to decide between
	 * creating an adapter and refreshing one.
	 */
	private List<BaseAdapter> listAdapters;
	/**
	 * 记录转入的那个页签
	 */
	int currentPage;
	
	/**
	 * 初始化各个页签信息
	 */
	private void initPages(){
		pageViews = new ArrayList<View>();
		orderLists = new ArrayList<List<ProductInfo>>();
		listAdapters = new ArrayList<BaseAdapter>();
		LayoutInflater inflater = getLayoutInflater();
		// The four pages match the four menu tabs and request codes 0 to 3.
		for(int pos=0; pos<4; pos++){
			View v = inflater.inflate(R.layout.item_orderpage, null);
			pageViews.add(v);
			List<ProductInfo> orders = new ArrayList<ProductInfo>();
			orderLists.add(orders);
			bindPageList(pos, v);
		}
	}
	
	/**
	 * 切换到指定页签
	 */
	private void selectPage(int flag){
		// currentPage is not set here and no request is made; setCurrentItem fires onPageSelected,
		// which does both.
		if (currentPage != flag){
			pager.setCurrentItem(flag, true);
			firstMenu.setSelected(false);
			secondMenu.setSelected(false);
			thirdMenu.setSelected(false);
			fourthMenu.setSelected(false);
			switch(flag){
			case 0:
				firstMenu.setSelected(true);
				break;
			case 1:
				secondMenu.setSelected(true);
				break;
			case 2:
				thirdMenu.setSelected(true);
				break;
			case 3:
				fourthMenu.setSelected(true);
				break;
			}
		}
	}
	
	/**
	 * 页签滑动监听事件
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

		/**
		 * 滑动页面时，对页签进行调整
		 */
		@Override
		public void onPageScrolled(int flag, float scale, int distance) {
			// A zero offset means the page has settled, so the pointer is left where it is.
			if(scale == 0){
				return;
			}
			if(flag == currentPage){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pointerView.getLayoutParams();
				// The offset is (scale + currentPage) quarters of the screen width; for example,
				// width 1080, currentPage 1 and scale 0.5 give 135 + 270 = 405.
				lp.leftMargin = (int)(scale * (BaseUi.screen.width)/4 + currentPage * BaseUi.screen.width/4);
				pointerView.setLayoutParams(lp);
			}
		}

		/**
		 * 页签选择变化时，在这里进行操作
		 */
		@Override
		public void onPageSelected(int position) {
			if (currentPage != position){
				firstMenu.setSelected(false);
				secondMenu.setSelected(false);
				thirdMenu.setSelected(false);
				fourthMenu.setSelected(false);
				switch(position){
				case 0:
					firstMenu.setSelected(true);
					break;
				case 1:
					secondMenu.setSelected(true);
					break;
				case 2:
					thirdMenu.setSelected(true);
					break;
				case 3:
					fourthMenu.setSelected(true);
					break;
				}
				// Orders are requested only when the tab actually changes, but currentPage is
				// updated in every case.
				requestOrders(position);
			}
			currentPage = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	};
	
	/**
	 * 订单列表回调
	 */
	TripleIntListener orderListener = new OrderOldActionListener(this);
	
	/**
	 * 绑定适配器
	 */
	private void bindPageList(int pageNumber, View pageView){
		// A new adapter is appended at the end of the list, so a page must first be bound in index
		// order; initPages does this by looping 0 to 3.
		if (listAdapters.size() > pageNumber){
			listAdapters.get(pageNumber).notifyDataSetChanged();
		}else{
			OrderOldAdapter adapter = new OrderOldAdapter(this, this, orderLists.get(pageNumber), R.layout.list_item_orderlist, pageNumber);
			ListView orderList = (ListView)pageView.findViewById(R.id.item_orderpage_list);
			orderList.setAdapter(adapter);
			orderList.setOnItemClickListener(new OrderOldItemClickListener(this, pageNumber));
			listAdapters.add(adapter);
		}
	}
	
	/**
	 * 解析订单列表信息
	 */
	private void loadOrders(int orderNumer, String result) throws JSONException{
		// The array is parsed before the list is cleared, so text that is not a valid JSON array
		// throws and leaves the previous orders in place.
		JSONArray array = new JSONArray(result);
		//清空上一次结果
		if(orderLists.get(orderNumer) != null){
			orderLists.get(orderNumer).clear();
		}
		for(int i=0; i<array.length(); i++){
			ProductInfo order = new ProductInfo();
			JSONObject object = array.getJSONObject(i);
			order.setId(object.getInt(""));
			order.setCode(object.getString("code"));
			order.setWareName(object.getString("warename"));
			order.setCost(object.getDouble("cost"));
			order.setOrderTime(object.getString("ordertime"));
			order.setOrderState(object.getInt("orderstate"));
			order.setPayCode(object.getString("paycode"));
			order.setPayType(object.getInt("paytype"));
			order.setPayTime(object.getString("ordertime"));
			order.setTranCode(object.getString("trancode"));
			order.setSendTime(object.getString("sendtime"));
			order.setReceiveTime(object.getString("receivetime"));
			//收货人信息相关
			order.setReceiveName(object.getString("receivename"));
			order.setReceiveTel(object.getString("receivetel"));
			order.setReceiveAddress(object.getString("receiveaddress"));
			orderLists.get(orderNumer).add(order);
		}
		//对数据进行排序
		Collections.sort(orderLists.get(orderNumer), new OrderOldStateComparator(this));
		// The adapter already exists at this point, so this call only notifies it of the new list
		// contents.
		bindPageList(orderNumer, pageViews.get(orderNumer));
	}
	
	/**
	 * 刷新订单列表
	 */
	final void requestOrders(int position){
		LoadingDialog.show(this, "");
		// The state sent equals the tab position for 0 to 3; for example, tab 2 sends state "2"
		// with request code 2.
		int ordertype = 0;
		switch(position){
		case 0:
			ordertype = 0;
			break;
		case 1:
			ordertype = 1;
			break;
		case 2:
			ordertype = 2;
			break;
		case 3:
			ordertype = 3;
			break;
		}
		// The tab position is also the request code, and cases 0 to 3 in volleyResult rely on
		// this.
		requestVolley("307", position, new String[][]{{"state", ordertype+""}}, false, true);
	}
	
	private void showError(int orderPage){
		LinearLayout errorLayout = (LinearLayout)pageViews.get(orderPage).findViewById(R.id.item_orderpage_error);
		ListView orderList = (ListView)pageViews.get(orderPage).findViewById(R.id.item_orderpage_list);
		Button reloadView = (Button)pageViews.get(orderPage).findViewById(R.id.error_reload);
		orderList.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		// The reload button is bound to this page index so that a retry refreshes the same tab.
		reloadView.setOnClickListener(new OrderOldTabClickListener(this, orderPage));
	}
	
	private void showList(int orderPage){
		LinearLayout errorLayout = (LinearLayout)pageViews.get(orderPage).findViewById(R.id.item_orderpage_error);
		ListView orderList = (ListView)pageViews.get(orderPage).findViewById(R.id.item_orderpage_list);
		orderList.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}
	
	public void initView(int resId) {
		super.initView(resId);
		setHeadBack("二手交易订单");
		pointerView = (TextView)findViewById(R.id.order_txt_pointer);
		firstMenu = (TextView)findViewById(R.id.orderold_menu1);
		firstMenu.setSelected(true);
		firstMenu.setOnClickListener(this);
		secondMenu = (TextView)findViewById(R.id.orderold_menu2);
		secondMenu.setOnClickListener(this);
		thirdMenu = (TextView)findViewById(R.id.orderold_menu3);
		thirdMenu.setOnClickListener(this);
		fourthMenu = (TextView)findViewById(R.id.orderold_menu4);
		fourthMenu.setOnClickListener(this);
		((LinearLayout.LayoutParams) pointerView.getLayoutParams()).width = (BaseUi.screen.width
				- DensityUtil.dp2px(this, 20))/4;
		// The pointer above is sized to a quarter of the screen width minus 20dp, for example
		// (1080 - 60) / 4 = 255px at density 3. initPages must run before OrderPageAdapter is
		// built because it fills pageViews.
		initPages();
		pager = (ViewPager)findViewById(R.id.orderold_page);
		pageAdapter = new OrderPageAdapter(this, pageViews);
		pager.setAdapter(pageAdapter);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.orderold_menu1:
			selectPage(0);
			break;
		case R.id.orderold_menu2:
			selectPage(1);
			break;
		case R.id.orderold_menu3:
			selectPage(2);
			break;
		case R.id.orderold_menu4:
			selectPage(3);
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_orderold);
	}

	protected void onResume() {
		super.onResume();
		// Tab 0 is reloaded on every resume, whichever tab is showing.
		requestOrders(0);
	}
	
	@Override
	protected void volleyResult(ResponseWrapper response) {
		super.volleyResult(response);
		LoadingDialog.dismiss();
		PagedResult result = new PagedResult();
		result.parse(this, response);
		//接口返回错误
		if(result.getStatus() != 1){
			// Request codes beyond the page count, such as 4 or 5, are skipped so that showError
			// never indexes past pageViews.
			if(response.getRequestCode() < pageViews.size()){
				showError(response.getRequestCode());
			}
		}else{
			LogUtil.debug(response.getRequestCode() + "");
			switch(response.getRequestCode()){
			//刷新订单列表
			case 0:
			case 1:
			case 2:
			case 3:
				try{
					loadOrders(response.getRequestCode(), result.getData());
					showList(response.getRequestCode());
				}catch(Exception e){
					showError(response.getRequestCode());
				}
				break;
			// Codes 4 and 5 both reload the tab that is currently showing.
			case 4:
				LoadingDialog.show(this, "");
				requestOrders(currentPage);
				break;
			case 5:
				LoadingDialog.show(this, "");
				requestOrders(currentPage);
				break;
			}
		}
	}

}
