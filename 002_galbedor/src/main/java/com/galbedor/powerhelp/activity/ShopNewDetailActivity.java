/*
 * Shows the details of one item, passed in the launching Intent under "selectGoods". The screen
 * has header text, an auto-scrolling banner of the item's tag images with indicator dots, a list
 * of its non-empty text fields and a stack of wide images. onCreate must read the item before
 * initView, because every builder reads goods. The page-change listener is given the activity, and
 * selectPoint moves the highlighted dot. Auto-scroll stops in onPause and restarts in onResume.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.AutoScrollAdapter;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.DetailInfo;
import com.galbedor.powerhelp.model.ShareInfo;
import com.galbedor.powerhelp.util.DensityUtil;
import com.galbedor.managepro.util.ImageOptions;
import com.galbedor.powerhelp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopNewDetailActivity extends BaseActivity {

	/**
	 * Index of the highlighted dot. It starts at 0 to match initBanner, which highlights the first
	 * dot.
	 */
	private int currentPoint = 0;
	private AutoScrollViewPager picPager;
	
	private DetailInfo goods;
	private ListView goodsInfoList;
	private TextView telText;
	private Button dialButton;
	private List<String> infoList;
	private BaseListAdapter<String> infoAdapter;
	private List<String> goodsPics;
	private List<ShareInfo> bannerItems;

	ScrollView contentScroll;
	
	Handler handler = new ShopNewDetailHandler(this);

	/**
	 * Adds only non-empty fields, in the fixed order name, title, phone, address, region and city,
	 * then detail. Each getter must return non-null, or length() throws.
	 */
	private void buildInfoList() {
		if (infoList == null) {
			infoList = new ArrayList<String>();
		} else {
			infoList.clear();
		}
		if (goods.getName().length() > 0) {
			infoList.add("" + goods.getName());
		}
		if (goods.getTitle().length() > 0) {
			infoList.add("" + goods.getTitle());
		}
		if (goods.getPhone().length() > 0) {
			infoList.add("" + goods.getPhone());
		}
		if (goods.getAddress().length() > 0) {
			infoList.add("" + goods.getAddress());
		}
		if (goods.getRegion().length() > 0) {
			infoList.add("" + goods.getRegion());
		}
		if (goods.getCity().length() > 0) {
			infoList.add("" + goods.getCity());
		}
		if (goods.getDetail().length() > 0) {
			infoList.add("" + goods.getDetail());
		}
	}

	/**
	 * Old views are removed first, so repeated calls don't stack duplicate images.
	 */
	private void buildGoodsPics() {
		if (goodsPics == null) {
			goodsPics = new ArrayList<String>();
		} else {
			goodsPics.clear();
		}
		goodsPics.addAll(goods.getTags());

		LinearLayout picLayout = (LinearLayout) findViewById(R.id.shopnewdeteail_goodspic);
		picLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (String s : goodsPics) {
			View layout = inflater.inflate(R.layout.item_shopnewdetail_goodspic, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.item_shopnewwdetail_goodspic_img);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			// Each image is screen width minus 10dp wide and half as tall. For example, a 1080px
			// screen with 10dp = 30px gives 1050x525.
			params.width = BaseUi.screen.width - DensityUtil.dip2px(this, 10);
			params.height = params.width / 2;
			ImageLoader.getInstance().displayImage(s, imageView, ImageOptions.createOptions(false));
			picLayout.addView(layout);
		}
	}

	private void initBanner() {
		// Items are built from the tags only while the list is empty; initView creates a fresh
		// list just before calling this.
		if (bannerItems.size() == 0) {
			for (String pic : goods.getTags()) {
				ShareInfo share = new ShareInfo();
				share.setImage("0,"+pic);
				share.setUrl("");
				bannerItems.add(share);
			}
		}
		picPager.setAdapter(new AutoScrollAdapter(this, bannerItems, 1));

		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		// One dot per banner item, with only the first highlighted, consistent with currentPoint
		// starting at 0.
		for (int i = 0; i < bannerItems.size(); i++) {
			ImageView point = new ImageView(this);
			if (i == 0) {
				point.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				point.setBackgroundResource(R.drawable.feature_point);
			}
			pointLayout.addView(point);
		}
	}

	public void selectPoint(int selected) {
		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View v1 = pointLayout.getChildAt(currentPoint);
		View v2 = pointLayout.getChildAt(selected);
		// getChildAt returns null for an index out of range. In that case neither dot changes and
		// currentPoint keeps its old value.
		if (v1 != null && v2 != null) {
			ImageView i1 = (ImageView) v1;
			ImageView i2 = (ImageView) v2;
			i1.setBackgroundResource(R.drawable.feature_point);
			i2.setBackgroundResource(R.drawable.feature_point_cur);
			currentPoint = selected;
		}
	}
	
	@Override
	public void initView(int idLayout) {
		super.initView(idLayout);
		setHeadBack("");
		setHeadRImgBtn(R.drawable.head_right_3);

		((TextView) findViewById(R.id.shopnewdetail_name)).setText(goods.getTitle());
		((TextView) findViewById(R.id.shopnewdetail_shopinfo_name)).setText(goods.getRemark());
		((TextView) findViewById(R.id.shopnewdetail_shopinfo_address)).setText(goods.getPhoto());

		telText = (TextView) findViewById(R.id.shopnewdetail_shopinfo_tel);
		telText.setText(goods.getExtra());
		telText.setOnClickListener(this);
		dialButton = (Button) findViewById(R.id.shopnewdetail_dail);
		dialButton.setOnClickListener(this);
		
		picPager = (AutoScrollViewPager) findViewById(R.id.shopnewdetail_page);
		ViewGroup.LayoutParams params = picPager.getLayoutParams();
		// The pager fills the screen width at a 2:1 ratio and advances every 3000 ms.
		params.width = BaseUi.screen.width;
		params.height = BaseUi.screen.width / 2;
		picPager.setInterval(3000L);
		picPager.startAutoScroll();
		picPager.setOnPageChangeListener(new ShopNewDetailPageListener(this));
		bannerItems = new ArrayList<ShareInfo>();
		initBanner();
		
		
		buildInfoList();
		goodsInfoList = (ListView) findViewById(R.id.shopnewdetail_goodsinfo);
		infoAdapter = new NewDetailGoodsInfoAdapter(this, this, infoList, R.layout.item_shopdetail_goodsinfo);
		goodsInfoList.setAdapter(infoAdapter);

		buildGoodsPics();
		contentScroll = (ScrollView) findViewById(R.id.shopnewdetail_content);
		// The scroll to the top is posted, so it runs after the views added above have been laid
		// out.
		contentScroll.post(new ScrollToTopRunnable(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shopnewdetail_dail:
		case R.id.shopnewdetail_shopinfo_tel:
			// Both the dial button and the phone text share this path. An empty number shows a
			// toast; otherwise ACTION_DIAL opens the dialer with the number filled in, without
			// placing the call.
			if (goods.getExtra().length() == 0) {
				ToastUtil.show(this, "联系电话为空");
			} else {
				Intent i=new Intent(Intent.ACTION_DIAL,  Uri.fromParts("tel", "" + goods.getExtra(), null));    
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i); 
			}
			break;
		case R.id.head_ibtn_right:
			ShowTopMenu(null, new EmptyIndexListener(this));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The launching Intent must carry a DetailInfo under this key, since initView dereferences
		// goods right away.
		goods = (DetailInfo) intent.getSerializableExtra("selectGoods");

		initView(R.layout.activity_shopnewdetail);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// picPager is assigned only in initView, so the check covers the case where that never
		// ran.
		if (picPager != null) {
			picPager.stopAutoScroll();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (picPager != null) {
			picPager.startAutoScroll();
		}
	}

}
