/*
 * Shows the user's points balance, up to three gift-category tabs and the exchangeable items of
 * the selected category, and sends exchange requests. Every request passes a flag that comes back
 * through volleyResult and picks the parser: flag 0 or 2 (request N0067) loads the guide and
 * lottery URLs, the categories and the score; flag 1 (N0068) loads the items of giftList at
 * selectedTab; flag 3 (N0069) is an exchange. On flag 0 the parser chains straight into flag 1, so
 * categories always exist before items are fetched. itemList is owned by the adapter and is
 * refilled in place, never replaced.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.data.Items;
import com.galbedor.managepro.data.ResultBean;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.managepro.util.IntentNavigator;
import com.galbedor.managepro.util.ResponseParser;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.managepro.view.ListViewOnScroll;
import com.galbedor.managepro.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralActivity extends BaseActivity{

	private int screenWidth, screenHeight;

	private TextView scoreText, historyButton, guideButton;
	private ImageView luckImage;

	// 系列tab
	private TextView pointerView, menuOne, menuTwo, menuThree;

	// 商品
	private ImageView emptyImage;
	private ListViewOnScroll listView;
	private BindingListAdapter<Items> adapter;
	private List<Items> itemList;

	private String guideUrl, luckUrl;
	private List<Items> giftList;
	private int selectedTab = 0;
	
	private boolean firstLoad = true;
	
	@Override
	public void initView(int layoutResID) {
		super.initView(layoutResID);

		setHeadBack(true);
		setHeadTitle("积分商城");

		screenWidth = BaseUi.screenSize.width;
		screenHeight = BaseUi.screenSize.height;
		
		scoreText = (TextView) findViewById(R.id.integral_jifen);
		historyButton = (TextView) findViewById(R.id.integral_his);
		guideButton = (TextView) findViewById(R.id.integral_guide);
		historyButton.setOnClickListener(this);
		guideButton.setOnClickListener(this);

		luckImage = (ImageView) findViewById(R.id.integral_luck);
		luckImage.setOnClickListener(this);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) luckImage
				.getLayoutParams();
		layoutParams.width = screenWidth;
		// Keeps the banner at a 690:250 aspect ratio across the full screen width. Multiplying
		// before dividing keeps precision: a 1080 px screen gives 1080*250/690 = 391 px.
		layoutParams.height = layoutParams.width * 250 / 690;

		pointerView = (TextView) findViewById(R.id.order_txt_pointer);

		menuOne = (TextView) findViewById(R.id.order_menu1);
		menuOne.setSelected(true);
		menuOne.setOnClickListener(this);

		menuTwo = (TextView) findViewById(R.id.order_menu2);
		menuTwo.setOnClickListener(this);

		menuThree = (TextView) findViewById(R.id.order_menu3);
		menuThree.setOnClickListener(this);

		listView = (ListViewOnScroll) findViewById(R.id.integral_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Only items with a non-empty detail URL open a page; other taps do nothing.
				if(itemList.get(position).getDetail().length()>0){
					Intent intent = new Intent(IntegralActivity.this, MobileActivity.class);
					intent.putExtra("url", itemList.get(position).getDetail());
					startActivity(intent);
				}
			}
		});
		// Created once here and handed to the adapter in refreshList, so later responses must
		// clear and refill this same list for the adapter to see the change.
		itemList = new ArrayList<Items>();

		emptyImage = (ImageView) findViewById(R.id.integral_nonlist);
		layoutParams = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
		layoutParams.width = BaseUi.screenSize.width - CommonUtils.dp2px(this, 200);
		// The empty-state image is the screen width minus 200 dp, at a 406:371 ratio.
		layoutParams.height = layoutParams.width * 371 / 406;

		refreshList();
	}

	/**
	 * Builds the adapter on the first call and binds it to itemList; later calls only notify it.
	 * Either way the empty image is shown exactly when itemList has no entries.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new BindingListAdapter<Items>(this, itemList,
					R.layout.listitem_integral) {
				@Override
				public void bindView(CommonViewHolder holder, Items data, int position) {
					
					((TextView) holder.findView(R.id.listitem_pay)).setText(""+data.getScore());
					((LinearLayout)holder.findView(R.id.integral_confirm)).setOnClickListener(new ExchangeClickListener(position));
					TextView title = (TextView) holder.findView(R.id.listitem_integral_name);
					
					TextView tv_endtime = (TextView) holder.findView(R.id.listitem_integral_endtime);
					
					title.setText(data.getName()+"(剩余"+data.getSyNum()+"份)");
					tv_endtime.setText("截至:"+data.getEndTime());
					String imgUrl = data.getImgUrl();
					ImageView image = (ImageView) holder.findView(R.id.listitem_integral_icon);
					// An empty image URL hides the icon instead of loading it.
					if(imgUrl.length()>0){
						image.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imgUrl, image, ImageOptions.createOptionsWithResId(false, R.drawable.ic_launcher));
					}
					else{
						image.setVisibility(View.GONE);
					}
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		emptyImage.setVisibility((itemList.size() == 0) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Remembers the row position so the click can read the item's score and id from itemList when
	 * it happens.
	 */
	private class ExchangeClickListener implements View.OnClickListener{
		
		private int position;
		
		public ExchangeClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			int viewId = arg0.getId();
			switch(viewId){
			case R.id.integral_confirm:
				int score = itemList.get(position).getScore();
				ConfirmDialog.show(IntegralActivity.this, "是否确定消耗" + score + "积分来兑换该物品?",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog closes on either button. Only the button with id
								// dialog_notic_1 sends the exchange request, with flag 3, which
								// volleyResult handles.
								ConfirmDialog.dismiss();
								switch (v.getId()) {
								case R.id.dialog_notic_1:
									//点击兑换
									LoadingDialog.show(IntegralActivity.this, "正在购买");
									requestVolley("N0069", 3, new String[][]{{"id", ""+itemList.get(position).getId()}}, false);
									break;
								}
							}
						}, "立即兑换", "取消");
				break;
			}
		}
	}
	
	/**
	 * Shows one tab per category, in server order, for at most three categories. Further
	 * categories get no tab. It also sizes the sliding pointer to one tab's width.
	 */
	private void refreshGiftMenu(){
		if(giftList.size()>0){
			menuOne.setVisibility(View.VISIBLE);
			menuOne.setText(giftList.get(0).getName());
		}else{
			menuOne.setVisibility(View.GONE);
		}
		if(giftList.size()>1){
			menuTwo.setVisibility(View.VISIBLE);
			menuTwo.setText(giftList.get(1).getName());
		}else{
			menuTwo.setVisibility(View.GONE);
		}
		if(giftList.size()>2){
			menuThree.setVisibility(View.VISIBLE);
			menuThree.setText(giftList.get(2).getName());
		}else{
			menuThree.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.order_txt_pointer).getLayoutParams();
		// The tab width is the screen width minus 20 dp, split among the shown tabs (at most three).
		// For example, a 1080 px screen at density 3 with three categories gives (1080-60)/3 = 340 px.
		layoutParams.width = (BaseUi.screenSize.width-CommonUtils.dp2px(this, 20))/Math.max(1, Math.min(3, giftList.size()));
		findViewById(R.id.order_txt_pointer).setLayoutParams(layoutParams);
	}
	
	/**
	 * Switches the category tab. Reselecting the current tab returns at once, so no request is
	 * repeated.
	 */
	private void selectTab(int index){
		if(index == selectedTab)
			return;

		if(giftList.size()>0)
			menuOne.setSelected(false);
		if(giftList.size()>1)
			menuTwo.setSelected(false);
		if(giftList.size()>2)
			menuThree.setSelected(false);
		
		switch (index) {
		case 0:
			menuOne.setSelected(true);
			break;
		case 1:
			menuTwo.setSelected(true);
			break;
		case 2:
			menuThree.setSelected(true);
			break;
		}
		
		// The pointer slides from the old tab's offset to the new one. With 340 px tabs, going
		// from tab 0 to tab 2 moves it from 0 to 680 px. setFillAfter keeps it at the end
		// position.
		int selectedWidth = (BaseUi.screenSize.width-CommonUtils.dp2px(this, 20))/Math.min(3, giftList.size());
		TranslateAnimation translateAnimation = new TranslateAnimation(
				selectedWidth*selectedTab, selectedWidth*index, 0, 0);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(300);
		pointerView.startAnimation(translateAnimation);

		// This must be set before requestData(1), because that request reads the category id from
		// giftList at selectedTab.
		selectedTab = index;
		
		requestData(1);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		Intent intent = null;
		switch (v.getId()) {
		case R.id.integral_his:
			intent = new Intent(IntegralActivity.this, IntegralHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.integral_guide:
			// A missing guide link (an empty string) makes the button do nothing.
			if(guideUrl.length()==0)return;
			intent = new Intent(IntegralActivity.this, MobileActivity.class);
			intent.putExtra("url", guideUrl);
			startActivity(intent);
			break;
		case R.id.integral_luck:
			if(luckUrl.length()==0)return;
			intent = new Intent(IntegralActivity.this, MobileActivity.class);
			intent.putExtra("url", luckUrl);
			startActivity(intent);
			break;
		case R.id.order_menu1:
			selectTab(0);
			break;
		case R.id.order_menu2:
			selectTab(1);
			break;
		case R.id.order_menu3:
			selectTab(2);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_integral);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the header on each resume. While firstLoad is true it uses flag 0, which also
		// reloads the items; otherwise flag 2 refreshes only the header and score.
		requestData(firstLoad?0:2);
	}
	
	/**
	 * Shows the loading dialog, which volleyResult dismisses for every response. The flag is
	 * passed through the request and read back with result.getFlag().
	 */
	private void requestData(int flag){
		LoadingDialog.show(this, "");
		switch(flag){
		case 0:
			requestVolley("N0067", 0, null, false);
			break;
		case 1:
			requestVolley("N0068", 1, new String[][]{{"id", ""+giftList.get(selectedTab).getId()}}, false);
			break;
		case 2:
			requestVolley("N0067", 2, null, false);
			break;
		}
	}
	
	private void refreshScore(){
		scoreText.setText(AppValue.score+"积分");
	}
	
	@Override
	protected void volleyResult(ResultBean result) {
		super.volleyResult(result);

		// The dialog is dismissed first, so it also closes when the response is rejected below.
		LoadingDialog.dismiss();
		ResponseParser responseParser = new ResponseParser();
		responseParser.handleResult(this, result);
		// Any state other than 1 from ResponseParser hands the error to IntentNavigator and skips
		// parsing.
		if (responseParser.getState() != 1) {
			IntentNavigator.showActionDialog(this, responseParser);
			return;
		}

		JSONObject jsonObject = null;

		switch (result.getFlag()) {
		case 0:
		case 2:
			try {
				jsonObject = new JSONObject(result.getStr_result());
				if (jsonObject.getInt("rstate") == 1) {
					guideUrl = jsonObject.getString("zjfurl");
					luckUrl = jsonObject.getString("raffleurl");
					
					// Reused across reloads so the tabs always reflect only the latest response.
					if(giftList==null)
						giftList = new ArrayList<Items>();
					else
						giftList.clear();
					JSONArray giftArray = new JSONArray(jsonObject.getString("giftsort"));
					Items items = null;
					for(int i=0; i<giftArray.length(); i++){
						JSONObject object = giftArray.getJSONObject(i);
						items = new Items();
						items.setId(object.getInt("id"));
						items.setName(object.getString("name"));
						giftList.add(items);
					}
					refreshGiftMenu();
					
					// The score is stored in the shared AppValue.score, then copied into the
					// header text.
					AppValue.score = jsonObject.getInt("score");
					refreshScore();
					
					// Only the first load chains into the item request. A flag-2 refresh leaves
					// the current tab's list as it is.
					if(result.getFlag()==0 && giftList.size()>0)
						requestData(1);
				} else {
					CommonUtils.showNoticeDialog(this, jsonObject.getString("msg"), null);
				}
			} catch (Exception e) {
				CommonUtils.showNoticeDialog(this, "数据解析异常", null);
			}
			break;
		case 1:
			try {
				jsonObject = new JSONObject(result.getStr_result());
				if (jsonObject.getInt("rstate") == 1) {
					if(itemList==null)
						itemList = new ArrayList<Items>();
					else
						itemList.clear();
					JSONArray array = new JSONArray(jsonObject.getString("data"));
					Items items = null;
					for(int i=0; i<array.length(); i++){
						JSONObject object = array.getJSONObject(i);
						items = new Items();
						items.setId(object.getInt("id"));
						items.setName(object.getString("name"));
						items.setImgUrl(object.getString("pic"));
						items.setEndTime(object.getString("endtime"));
						items.setScore(object.getInt("score"));
						items.setSyNum(object.getInt("synum"));
						items.setDetail(object.getString("detail"));
						itemList.add(items);
					}
					refreshList();
				} else {
					CommonUtils.showNoticeDialog(this, jsonObject.getString("msg"), null);
				}
			} catch (Exception e) {
				CommonUtils.showNoticeDialog(this, "数据解析异常", null);
			}
			break;
		case 3:
			try {
				jsonObject = new JSONObject(result.getStr_result());
				if (jsonObject.getInt("rstate") == 1) {
					// After a successful exchange only the score is refreshed. The item list is
					// not reloaded, so the remaining count shown for each item stays as it was.
					AppValue.score = jsonObject.getInt("score");
					refreshScore();
					CommonUtils.showNoticeDialog(this, "兑换成功", null);
				} else {
					CommonUtils.showNoticeDialog(this, jsonObject.getString("msg"), null);
				}
			} catch (Exception e) {
				CommonUtils.showNoticeDialog(this, "数据解析异常", null);
			}
			break;
		}
	}
}
