/*
 * Shows voucher lists in a ViewPager behind two tabs, with a pointer bar that slides under the
 * selected tab. initPages builds two page views, each with its own Voucher list and adapter, kept
 * at the same index in pageViews, voucherLists and listAdapters. Selecting a page, by swipe or by
 * tab tap, requests that page's vouchers. volleyResult uses the response flag as the page index,
 * and loadVouchers refills that page's list and notifies its adapter. currentPage holds the
 * pointer's offset as the start of the next slide.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.adapter.OrderPageAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.data.Voucher;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherListActivity extends BaseActivity
{

	private ViewPager orderPager;
	private OrderPageAdapter pageAdapter;
	private List<BaseAdapter> listAdapters;
	private List<View> pageViews;
	private List<List<Voucher>> voucherLists;
	private TextView pointer;// 页面切换动画图题
	private TextView tab1, tab2;// 切换tab
	/**
	 * Page the pointer currently sits under; onPageSelected slides from here and then updates it.
	 */
	private int currentPage;

	@Override
	public void initView(int layoutId)
	{
		super.initView(layoutId);
		setHeadBack(true);
		setHeadTitle("代金券列表");
		pointer = (TextView) findViewById(R.id.voucherlist_txt_pointer);
		tab1 = (TextView) findViewById(R.id.voucherlist_menu1);
		tab1.setSelected(true);
		tab1.setOnClickListener(this);
		tab2 = (TextView) findViewById(R.id.voucherlist_menu2);
		tab2.setOnClickListener(this);

		// The pointer takes half the screen width after removing 20dp. For example, 1080 px with
		// 20dp = 60 px gives 510.
		int width=(BaseUi.screenSize.width - CommonUtils.dp2px(this, 20)) / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pointer
				.getLayoutParams();
		lp.width = width;

		// Must run before the pager adapter is created, because it fills pageViews.
		initPages();
		orderPager = (ViewPager) findViewById(R.id.order_page);
		pageAdapter = new OrderPageAdapter(this, pageViews);
		orderPager.setAdapter(pageAdapter);
		orderPager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		int targetPage = 0;
		switch (view.getId())
		{
			case R.id.voucherlist_menu1:
				targetPage = 0;
				break;
			case R.id.voucherlist_menu2:
				targetPage = 1;
				break;
			// Other clicks return early, so they never move the pager.
			default:
				return;
		}
		// Moving the pager to a different page fires onPageSelected, which sends the request and
		// slides the pointer.
		switchTab(targetPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_voucherlist);
		// The first page is requested directly, since onPageSelected does not fire for the initial
		// page.
		requestVouchers(0);
	}

	@Override
	protected void volleyResult(ResultBean resultBean)
	{
		super.volleyResult(resultBean);
		LoadingDialog.dismiss();
		ResponseParser mParser = new ResponseParser();
		mParser.handleResult(this, resultBean);
		if (mParser.getState() != 1)
		{
			IntentNavigator.showActionDialog(this, mParser);
			return;
		}
		// Logged only once the parser reports success.
		CommonUtils.debugLog("服务器返回的数据:" + resultBean.getStr_result());
		switch (resultBean.getFlag())
		{
			case 0:
				try
				{
					JSONObject data = new JSONObject(
							resultBean.getStr_result());
					String msg = data.getString("msg");
					if (msg.equals("ok"))
					{
						// The flag equals the page index, so flag 0 fills page 0.
						loadVouchers(0, new JSONArray(data.getString("data")));
					}
					else
					{
						CommonUtils.showToast(this, msg);
						break;
					}
				}
				catch (Exception e)
				{
					// Parse errors are shown as a toast with the exception message.
					CommonUtils.showToast(this, e.getMessage());
				}
				break;
			case 1:
				try
				{
					JSONObject data = new JSONObject(
							resultBean.getStr_result());
					String msg = data.getString("msg");
					if (msg.equals("ok"))
					{
						loadVouchers(1, new JSONArray(data.getString("data")));
					}
					else
					{
						CommonUtils.showToast(this, msg);
						break;
					}
				}
				catch (Exception e)
				{
					CommonUtils.showToast(this, e.getMessage());
				}
				break;
		}
	}

	private void initPages()
	{
		pageViews = new ArrayList<View>();
		voucherLists = new ArrayList<List<Voucher>>();
		listAdapters = new ArrayList<BaseAdapter>();
		LayoutInflater inflater = getLayoutInflater();
		// Each iteration calls bindPageList while listAdapters holds exactly i adapters, so every
		// page gets a new adapter at index i.
		for (int i = 0; i < 2; i++)
		{
			View view = inflater.inflate(R.layout.item_voucherlist, null);
			pageViews.add(view);
			List<Voucher> list=new ArrayList<Voucher>();
			voucherLists.add(list);
			bindPageList(i, view);
		}
	}

	private void switchTab(int targetPage)
	{
		orderPager.setCurrentItem(targetPage, true);
		tab1.setSelected(false);
		tab2.setSelected(false);
		switch (targetPage)
		{
			case 0:
				tab1.setSelected(true);
				break;
			case 1:
				tab2.setSelected(true);
				break;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int page)
		{
			// A request is sent on every selection, so returning to a tab reloads it.
			requestVouchers(page);
			tab1.setSelected(page == 0);
			tab2.setSelected(page == 1);
			int width=(BaseUi.screenSize.width - CommonUtils.dp2px(VoucherListActivity.this, 20)) / 2;
			// The slide runs from the old offset to the new one; for example, with width 510,
			// moving from page 0 to 1 animates from 0 to 510.
			int start = currentPage * width;
			TranslateAnimation ta = new TranslateAnimation(start, width * page,
					0, 0);
			// fillAfter keeps the pointer drawn at its end position, since the animation does not
			// move the view's layout.
			ta.setFillAfter(true);
			ta.setDuration(300);
			// 开始滚动
			pointer.startAnimation(ta);
			currentPage = page;
		}
	};

	private void bindPageList(int page, View item)
	{
		// 如果已经与列表绑定，就直接通知adapter更新数据
		if (listAdapters.size() > page)
		{
			listAdapters.get(page).notifyDataSetChanged();
			return;
		}
		// 否则数据绑定并加入adapters中
		BindingListAdapter<Voucher> adapter = new BindingListAdapter<Voucher>(
				this,voucherLists.get(page),R.layout.listitem_voucherlist)
		{
			@Override
			public void bindView(CommonViewHolder vh,Voucher item, int position)
			{
				TextView title = (TextView) vh
						.findView(R.id.listitem_voucherlist_title);
				TextView notic = (TextView) vh
						.findView(R.id.listitem_voucherlist_notic);
				title.setText(item.getName());
				notic.setText(item.getNotic());
			}
		};
		ListView mlist = (ListView) item.findViewById(R.id.item_voucherlist_list);
		mlist.setAdapter(adapter);
		listAdapters.add(adapter);
	}

	private void loadVouchers(int page, JSONArray data) throws JSONException
	{
		// The list is refilled in place, so the adapter bound to it shows the new data once
		// notified.
		if(voucherLists.get(page)!=null){
			voucherLists.get(page).clear();
		}
		for(int i=0;i<data.length();i++){
			Voucher mVoucher=new Voucher();
			mVoucher.setId(data.getJSONObject(i).getInt("id"));
			mVoucher.setName(data.getJSONObject(i).getString("name"));
			mVoucher.setPrice(data.getJSONObject(i).getDouble("price"));
			mVoucher.setQuota(data.getJSONObject(i).getDouble("quota"));
			mVoucher.setNotic(data.getJSONObject(i).getString("notic"));
			voucherLists.get(page).add(mVoucher);
		}
		// The adapter already exists after initPages, so this call only notifies it.
		bindPageList(page, pageViews.get(page));
	}

	private void requestVouchers(int page)
	{
		LoadingDialog.show(this, "加载中");
		// The flag passed matches the page, so volleyResult routes the response back to the same
		// page.
		switch (page)
		{
			case 0:
				requestVolley("N0046", 0, new String[][]{},false);
				break;
			case 1:
				requestVolley("N0045", 1, new String[][]{},false);
				break;
		}
	}
}
