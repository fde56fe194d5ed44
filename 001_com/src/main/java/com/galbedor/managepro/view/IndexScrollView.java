/*
 * Forwards every scroll-position change of a ScrollView to a single optional
 * IndexScrollViewListener, after the base class has handled it.
 */
package com.galbedor.managepro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.galbedor.managepro.callback.IndexScrollViewListener;

public class IndexScrollView extends ScrollView{
	private IndexScrollViewListener scrollListener = null;
	
	public IndexScrollView(Context context) {
		super(context);
	}
	
	public IndexScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public IndexScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt){
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Passes this view along with the new and old offsets, so the listener knows which
			// view scrolled.
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnScrollListener(IndexScrollViewListener listener){
		scrollListener = listener;
	}
}
