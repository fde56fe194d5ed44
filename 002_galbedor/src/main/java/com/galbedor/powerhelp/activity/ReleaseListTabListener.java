/*
 * Keeps ReleaseListActivity's tab indicator in step with its ViewPager. On each page selection it
 * selects the tab, then slides the indicator over 300 ms from the old tab's slot to the new one
 * and stores the new index in currentTab.
 */
package com.galbedor.powerhelp.activity;

import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;

import com.galbedor.powerhelp.util.DensityUtil;

class ReleaseListTabListener implements ViewPager.OnPageChangeListener {
	final ReleaseListActivity activity;

	ReleaseListTabListener(ReleaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		activity.selectTab(position);

		// five tabs share the screen width minus the side margins
		int u = (activity.BaseUi.screen.width - DensityUtil.dp2px(
				activity, 20)) / 5;
		// For example, a 1080 px screen where 20 dp is 60 px gives (1080 - 60) / 5 = 204, so
		// moving from tab 1 to tab 3 slides from 204 to 612 px.
		int fromXType = activity.currentTab * u;
		int toXType = u * position;

		TranslateAnimation animation = new TranslateAnimation(fromXType, toXType, 0f, 0f);
		animation.setFillAfter(true);
		animation.setDuration(300);
		activity.tabIndicator.startAnimation(animation);
		// This update must come after the offsets are computed, because fromXType reads the old
		// tab.
		activity.currentTab = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
