/*
 * Makes a ListView lay out all its rows at full height, so it can be nested in a scrolling parent
 * without scrolling on its own.
 */
package com.galbedor.managepro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部内容的ListView,适用于ScrollView中
 */

public class ListViewOnScroll extends ListView {

	public ListViewOnScroll(Context context) {
		super(context);
	}

	public ListViewOnScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewOnScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is AT_MOST a very large bound, so the list measures every row.
		// Integer.MAX_VALUE >> 2 stays within the size bits below the two mode bits of a
		// MeasureSpec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
