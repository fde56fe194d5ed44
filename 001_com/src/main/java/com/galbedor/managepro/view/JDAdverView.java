/*
 * A vertical strip that shows one adapter item at a time and, when auto scrolling, slides the next
 * item up at a fixed interval. setAdapter builds one or two child views from the adapter. With
 * two, they are recycled endlessly: both slide up by one item height, then the top child is
 * rebound to the next item and moved below the other. AutoScrollTask repeats slideToNext through
 * postDelayed until stopAutoScroll or detachment removes it. onMeasure keeps the item height and
 * the children's heights in step with the view's own height.
 */
package com.galbedor.managepro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.AdverNoticeAdapter;

/**
 * 上下滚动的广告条
 */
@SuppressLint("NewApi")
public class JDAdverView extends LinearLayout {

    /* 每个条目的高度 */
    private float itemHeight = 0;
    /**
     * The two children created by setupViews. After each slide they swap places in the layout, so
     * either one may be on top.
     */
    private View firstView;
    private View secondView;
    /* 轮播间隔 */
    private final int intervalMillis;
    /* 动画时长 */
    private final int animDuration;
    private Paint paint;

    private final float textSize;

    private final float defaultHeight;

    /* 自动轮播 */
    private boolean autoPlaying;
    private AutoScrollTask scrollTask = new AutoScrollTask();

    /**
     * Index of the last item bound to a view. It only grows and is reduced modulo the item count
     * when used.
     */
    private int currentIndex;

    private AdverNoticeAdapter adapter;

    public JDAdverView(Context context) {
        this(context, null);
    }

    public JDAdverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDAdverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        intervalMillis = 4000;
        animDuration = 1000;

        textSize = 16;
        defaultHeight = 30;

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(LinearLayout.VERTICAL);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JDAdverView);
        // The item height starts at 30dp in pixels, for example 60px at density 2, until onMeasure
        // finds a fixed height.
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultHeight,
                this.getResources()
                        .getDisplayMetrics());

        // 读取的属性值未被使用,间隔和时长固定
        a.getInteger(1, 4000);
        a.getInteger(0, 1000);

        a.recycle();
    }

    /**
     * 初始化ui
     */
    private void setupViews() {

        removeCallbacks(scrollTask);
        autoPlaying = false;
        removeAllViews();

        // 只有一条广告
        if (adapter.getCount() == 1) {
            firstView = adapter.createView(this);
            adapter.bindView(firstView, adapter.getItem(0));
            addView(firstView);
        } else {
            /* 初始化ui */
            firstView = adapter.createView(this);
            secondView = adapter.createView(this);

            /* 设置前两条数据 */
            adapter.bindView(firstView, adapter.getItem(0));
            adapter.bindView(secondView, adapter.getItem(1));

            addView(firstView);
            addView(secondView);

            // The second view already holds item 1, so the first rebind after a slide starts at
            // item 2.
            currentIndex = 1;
        }
    }

    /**
     * Animates both children up by one item height at the same time: the view on top moves out
     * while the one below moves into the visible slot.
     */
    private void slideToNext() {
        /* 第一个页面向上移动 */
        ObjectAnimator a1 = ObjectAnimator.ofFloat(firstView, "translationY",
                firstView.getTranslationY() - itemHeight);
        /* 第二个页面向上移动 */
        ObjectAnimator a2 = ObjectAnimator.ofFloat(secondView, "translationY",
                secondView.getTranslationY() - itemHeight);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(a1, a2);

        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator arg0) {
                /* 当滑动完毕后改变两个View的位置状态 */
                firstView.setTranslationY(0);
                // Translations go back to 0 because the reorder below moves the views within the
                // layout instead.
                secondView.setTranslationY(0);

                // Child 0 is the view that just left the top. With three items, it held item 0,
                // currentIndex becomes 2, and it gets item 2 % 3 = 2; on the next slide the other
                // view gets 3 % 3 = 0.
                View first = getChildAt(0);
                currentIndex++;
                adapter.bindView(first, adapter.getItem(currentIndex % adapter.getCount()));

                /* 将第一个View移动到第二个View的下面 */
                removeView(first);
                // Re-adding at index 1 places it below the visible view, ready for the next slide.
                addView(first, 1);
            }
        });

        set.setDuration(animDuration);
        set.start();
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        // The autoPlaying check keeps repeated calls from posting a second task chain. A single
        // item never scrolls.
        if (!autoPlaying && adapter != null && adapter.getCount() > 1) {
            autoPlaying = true;
            /* 开始滚动 */
            postDelayed(scrollTask, intervalMillis);
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        if (scrollTask == null) {
            return;
        }
        // Removing the pending callback ends the chain, since each run reposts itself.
        removeCallbacks(scrollTask);
        autoPlaying = false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating task when the view leaves the window.
        stopAutoScroll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, this
                .getResources().getDisplayMetrics()));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawText("", 16, this.getHeight() * 2 / 3, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With wrap_content, the view's own height is set to one item height. Otherwise the item
        // height follows the height the view currently has.
        if (LayoutParams.WRAP_CONTENT == this.getLayoutParams().height) {
            this.getLayoutParams().height = (int) itemHeight;
        } else {
            itemHeight = this.getMeasuredHeight();
        }

        if (firstView != null) {
            // Each child is one item tall, so only one shows at a time and a slide of itemHeight
            // moves exactly one item.
            firstView.getLayoutParams().height = (int) itemHeight;
        }

        if (secondView != null) {
            secondView.getLayoutParams().height = (int) itemHeight;
        }
    }

    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            slideToNext();
            // Reposts itself, so slides start 4000 ms apart, which leaves 3000 ms of rest after
            // each 1000 ms animation.
            postDelayed(this, intervalMillis);
        }
    }

    public void setAdapter(AdverNoticeAdapter adapter) {
        this.adapter = adapter;
        // Rebuilds the children at once. Auto scrolling still needs a separate startAutoScroll
        // call.
        setupViews();

    }

}
