/*
 * Base pager adapter that keeps destroyed page views in a ViewRecycler. It passes one back as
 * convertView to the subclass's getView, much as a ListView does. destroyItem, instantiateItem and
 * isViewFromObject are final so every page goes through the recycler.
 */
package com.galbedor.managepro.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可复用页面视图的PagerAdapter
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ViewRecycler recycler;

	public RecyclingPagerAdapter() {
		this(new ViewRecycler());
	}

	RecyclingPagerAdapter(ViewRecycler viewRecycler) {
		recycler = viewRecycler;
		// This runs inside the constructor, so an overriding getViewTypeCount executes before the
		// subclass's own fields are set and must not depend on them.
		viewRecycler.setViewTypeCount(getViewTypeCount());
	}

	public int getViewTypeCount() {
		return 1;

	}

	/**
	 * Returning -1 for a position keeps its views out of the recycler in both destroyItem and
	 * instantiateItem.
	 */
	public int getItemViewType(int position) {
		return 0;

	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		View view = (View) object;
		container.removeView(view);
		int viewType = getItemViewType(position);
		if (viewType != -1) {
			// The scrap is keyed by position, so returning to the same page prefers the view it
			// had before.
			recycler.addScrapView(view, position, viewType);
		}
	}

	public abstract View getView(int position, View convertView,
			ViewGroup container);

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		int viewType = getItemViewType(position);
		if (viewType != -1) {
			view = recycler.getScrapView(position, viewType);
		}
		// The view is null when nothing was recyclable, and getView must then create one.
		view = getView(position, view, container);
		container.addView(view);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void notifyDataSetChanged() {
		// Active views are moved to scrap before the pager is told to refresh, so rebuilt pages
		// can draw on them.
		recycler.scrapActiveViews();
		super.notifyDataSetChanged();
	}
}
