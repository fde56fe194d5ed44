/*
 * Pages through a given list of views. The list's view is added on instantiate and removed on
 * destroy, and the page view is its own key for isViewFromObject.
 */
package com.galbedor.managepro.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PicBrowserAdapter extends PagerAdapter {

	private List<View> views = null;

	public PicBrowserAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View objects come back on every visit. They must have been removed by
		// destroyItem before they can be added again.
		View view = views.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
