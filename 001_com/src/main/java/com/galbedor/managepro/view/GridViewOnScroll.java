/*
 * Makes a GridView measure every row at full height instead of a scrollable window, so it can sit
 * inside a scrolling parent. It also records whether a measure pass is under way.
 */
package com.galbedor.managepro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部内容的GridView,适用于ScrollView中
 */

public class GridViewOnScroll extends GridView {

    /**
     * True from the start of onMeasure until the next onLayout. It is public so outside code can
     * tell a measure pass from a layout pass.
     */
    public boolean measuring = false;

    public GridViewOnScroll(Context context) {
        super(context);
    }

    public GridViewOnScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewOnScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        measuring = false;
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 测量时标记measuring,并以最大高度测量以显示全部条目
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        // AT_MOST with a huge bound lets the grid take the height of all its rows. Shifting right
        // by two keeps the value inside the size bits of a MeasureSpec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
