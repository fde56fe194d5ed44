/*
 * When the pager settles on a page, loads that page's orders and slides the tab indicator to it.
 * The indicator moves in steps of a quarter of the screen width minus 20 dp. For example, on a
 * 1080 px screen where 20 dp is 60 px, a step is 255 px, so going from page 0 to page 2 animates
 * from 0 to 510 px.
 */
package com.galbedor.powerhelp.activity;

import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;

import com.galbedor.powerhelp.util.DensityUtil;

/**
 * 页面滑动回调
 * 
 */
class OrderOldPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final OrderOldActivity activity;

	OrderOldPageChangeListener(OrderOldActivity orderOldActivity) {
		activity = orderOldActivity;
	}

	@Override
	public void onPageSelected(int arg0) {
		activity.requestOrders(arg0);

		/* 游标位移 */
		int width = (activity.BaseUi.screen.width - DensityUtil.dip2px(activity, 20)) / 4;
		int one = width * activity.currentPage;// 当前页卡偏移量
		TranslateAnimation animation = new TranslateAnimation(one, width * arg0, 0, 0);

		animation.setFillAfter(true);
		animation.setDuration(300);
		activity.pointerView.startAnimation(animation);
		// currentPage is updated only after the animation is built, because the start offset has
		// to use the previous page.
		activity.currentPage = arg0;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
}
