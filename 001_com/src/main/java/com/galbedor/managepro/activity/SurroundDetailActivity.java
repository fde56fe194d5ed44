/*
 * Shows one place passed in the intent extras under "surround": its name, phone, address and
 * description, plus an auto-scrolling image pager with dot indicators. onCreate must read that
 * extra before initView, because initView reads surround throughout. Page changes from the pager
 * are posted through pointHandler to selectPoint, which moves the highlighted dot, using
 * currentPoint as the previous index. Auto scroll stops in onPause and restarts in onResume.
 * Tapping the phone row opens the dialer.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.IndexPageAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.Carousels;
import com.galbedor.managepro.data.Surround;

import java.util.ArrayList;
import java.util.List;

public class SurroundDetailActivity extends BaseActivity
{

	private Surround surround;
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout telLayout;
	private TextView descText;
	private List<Carousels> carousels;
	private AutoScrollViewPager imagePager;
	/**
	 * Index of the highlighted dot; it starts at 0 to match the dot initView highlights first.
	 */
	private int currentPoint=0;

	@Override
	public void initView(int layoutId)
	{
		super.initView(layoutId);
		((TextView) findViewById(R.id.head_title)).setText(surround.getName());
		((ImageButton) findViewById(R.id.head_back)).setOnClickListener(this);
		screenWidth=BaseUi.screenSize.width;
		screenHeight=BaseUi.screenSize.height;
		((TextView) findViewById(R.id.surround_text_tel)).setText(surround.getTel());
		((TextView) findViewById(R.id.surround_text_address)).setText(surround.getAddress());
		telLayout=(RelativeLayout) findViewById(R.id.surround_tel);
		telLayout.setOnClickListener(this);
		descText=(TextView) findViewById(R.id.surround_text_desc);
		descText.setText(surround.getDescription());
		imagePager=(AutoScrollViewPager) findViewById(R.id.surrounddetail_imgs);
		ViewGroup.LayoutParams para = imagePager.getLayoutParams();
	    // The pager takes the full screen width and half of it as height; for example, 1080 wide
	    // gives 540 high.
	    para.width = BaseUi.screenSize.width;
	    para.height = BaseUi.screenSize.width/2;
		// Pages advance every 3000 ms.
		imagePager.setInterval(3000);
		imagePager.startAutoScroll();
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// The position is boxed into the message and unboxed as Integer in handleMessage.
				pointHandler.obtainMessage(0, position).sendToTarget();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		carousels=new ArrayList<Carousels>();
		for (int i=0;i<surround.getPics().size();i++)
		{
			Carousels mCarousels=new Carousels();
			// Each picture is passed with a "0," prefix. When there are no pictures, a single "1"
			// entry is added, so the pager and the dots always have at least one item.
			mCarousels.setImgurl("0,"+surround.getPics().get(i));
			mCarousels.setLinkurl("");
			carousels.add(mCarousels);
		}
		if(carousels.size()==0){
			Carousels mCarousels=new Carousels();
			mCarousels.setImgurl("1");
			mCarousels.setLinkurl("");
			carousels.add(mCarousels);
		}
		imagePager.setAdapter(new IndexPageAdapter(this, carousels, null));
		//输出点
		LinearLayout pointsLayout=(LinearLayout) findViewById(R.id.gallery_point_linear);
		// One dot per carousel entry, and only the first starts highlighted.
		for (int i=0;i<carousels.size();i++)
		{
			ImageView imgview=new ImageView(this);
			if(i==0){
				imgview.setBackgroundResource(R.drawable.feature_point_cur);
			}else{
				imgview.setBackgroundResource(R.drawable.feature_point);
			}
			pointsLayout.addView(imgview);
		}
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
			case R.id.head_back:
				finish();
				break;
			case R.id.surround_tel:
				// ACTION_DIAL opens the dialer with the number filled in, and the user still has
				// to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+surround.getTel()));	
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle=getIntent().getExtras();
		surround=(Surround) bundle.get("surround");
		initView(R.layout.activity_surround_detail);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// imagePager is assigned in initView; the check covers calls made before that.
		if(imagePager!=null){
			imagePager.stopAutoScroll();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(imagePager!=null){
			imagePager.startAutoScroll();
		}
	}
	
	Handler pointHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0 :
					selectPoint((Integer) msg.obj);
					break;
			}
		}
	};
	
	/**
	 * Swaps the backgrounds of the previous and new dots. If either index has no child view,
	 * nothing changes and currentPoint keeps its old value.
	 */
	public void selectPoint(int which) {
		LinearLayout pointslayout=(LinearLayout) findViewById(R.id.gallery_point_linear);
		View downView = pointslayout.getChildAt(currentPoint);
		View upView = pointslayout.getChildAt(which);
		if (downView != null && upView != null) {
			ImageView downImg = (ImageView) downView;
			ImageView upImg = (ImageView) upView;
			downImg.setBackgroundResource(R.drawable.feature_point);
			upImg.setBackgroundResource(R.drawable.feature_point_cur);
			currentPoint = which;
		}
	}
}
