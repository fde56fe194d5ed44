/*
 * Forwards ViewPager page selections to ShopOldDetailActivity's pageHandler as message 0, with the
 * position boxed in obj, so selectPage runs through that handler. Scroll callbacks are ignored.
 */
package com.galbedor.powerhelp.activity;

import android.support.v4.view.ViewPager;

/**
 * 页面切换监听
 */
class DetailPageChangeListener implements ViewPager.OnPageChangeListener{

	final ShopOldDetailActivity activity;
	DetailPageChangeListener(ShopOldDetailActivity activity){
		this.activity=activity;
	}
	@Override
	public void onPageSelected(int position) {
		activity.pageHandler.obtainMessage(0, position).sendToTarget();
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageScrollStateChanged(int state) {}
}
