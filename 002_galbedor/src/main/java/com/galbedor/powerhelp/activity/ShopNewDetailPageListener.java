/*
 * Forwards each selected page of ShopNewDetailActivity's ViewPager to the activity's handler. The
 * page index goes as message 0 with the index boxed as obj, which ShopNewDetailHandler turns into
 * selectPoint.
 */
package com.galbedor.powerhelp.activity;

import android.support.v4.view.ViewPager;

class ShopNewDetailPageListener implements ViewPager.OnPageChangeListener {
	final ShopNewDetailActivity activity;

	ShopNewDetailPageListener(ShopNewDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		activity.handler.obtainMessage(0, position).sendToTarget();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
