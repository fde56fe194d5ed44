/*
 * ViewPager for zoomable pictures: while a PhotoView page is pinch-zoomed, the pager's touch
 * handling can see pointer indexes that no longer exist and throws IllegalArgumentException; such
 * events are ignored instead of crashing the screen.
 */
package com.galbedor.managepro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
