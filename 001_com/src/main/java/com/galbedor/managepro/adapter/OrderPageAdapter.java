/*
 * Shows a caller-supplied list of ready-made views as pager pages. Each page is the list's own
 * View object: it is added to the container when instantiated and removed when destroyed.
 * Revisiting a page therefore reuses the same view.
 */
package com.galbedor.managepro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 显示传入视图列表的页面适配器
 */
public class OrderPageAdapter extends PagerAdapter {

	private List<View> views;
	Context context;
	LayoutInflater inflater;

	public OrderPageAdapter(Context context, List<View> views) {
		super();
		this.context = context;
		this.views = views;
		inflater = LayoutInflater.from(context);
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
		View view = views.get(position);
		// A view can have only one parent. The removal in destroyItem is what allows the same list
		// view to be added again when the page returns.
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
