/*
 * Frame layout that measures as its parent allows, then forces its height to equal its measured
 * width.
 */
package com.galbedor.imageselector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout使其height和width一样 正方形布局来包含Gridview中的图片
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 测量出该布局中实际所占的width和height
     * @param widthMeasureSpec  父视图对该视图在横向上的限制
     * @param heightMeasureSpec 父视图对该视图在纵向上的限制
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is replaced after the children were measured, so a width of 360 gives a 360
        // by 360 frame whose children were measured against the original height limit.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
