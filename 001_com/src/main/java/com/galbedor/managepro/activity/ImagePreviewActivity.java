/*
 * Shows the images passed in the Intent as swipeable full-screen pages, with a "current/total"
 * counter. onCreate reads the "images" list and the start "position" before calling initView,
 * which builds the pager adapter, registers a page listener and jumps to the start page. Each page
 * change posts its index through pageHandler, which rewrites the counter. Tapping any image closes
 * the activity.
 */
package com.galbedor.managepro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.ImageEntity;
import com.galbedor.managepro.util.ImageDisplayHelper;
import com.galbedor.managepro.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览界面
 */
public class ImagePreviewActivity extends BaseActivity {

    private MyViewPager viewPager = null;
    private List<ImageEntity> images = null;
    private int position = 0;
    private TextView indicatorView = null;

    /**
     * msg.obj carries the boxed page index from onPageSelected, shown 1-based; for example, index
     * 2 of 5 images shows "3/5".
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = (int) msg.obj;
            indicatorView.setText((position + 1) + "/" + images.size());
        }
    };

    @Override
    public void initView(int resId) {
        super.initView(resId);
        indicatorView = (TextView) findViewById(R.id.image_preview_indicator);
        // Without an "images" extra the pager is never given an adapter and the counter keeps its
        // layout text.
        if (null != images) {
            viewPager = (MyViewPager) findViewById(R.id.image_preview_pager);
            ImagePreviewPagerAdapter adapter = new ImagePreviewPagerAdapter(images, this, new ImageClickListener() {
                @Override
                public void onImageClick(int position) {
                    finish();
                }
            });
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    pageHandler.obtainMessage(0, i).sendToTarget();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // Position 0 is already the pager's first page, so only values from 1 to size-1 move
            // it; any other value leaves the pager, and the counter, on the first page.
            if (position > 0 && position < images.size()) {
                viewPager.setCurrentItem(position);
            } else {
                position = 0;
            }

            indicatorView.setText((position + 1) + "/" + images.size());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is absent.
        position = getIntent().getIntExtra("position", 0);
        images = (ArrayList<ImageEntity>) getIntent().getSerializableExtra("images");
        initView(R.layout.activity_image_preview);
    }


    /**
     * Builds one page view per index on demand and removes it when the pager discards it. It holds
     * its context and listener explicitly because it is a static class.
     */
    static class ImagePreviewPagerAdapter extends PagerAdapter {

        private List<ImageEntity> images = null;
        Context context;
        ImageClickListener listener;

        public ImagePreviewPagerAdapter(List<ImageEntity> images, Context context, ImageClickListener listener) {
            super();
            this.images = images;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view itself is the key object returned by instantiateItem, which is why
            // isViewFromObject can match by identity.
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoView imageView = new PhotoView(container.getContext());
            imageView.setMaximumScale(5f);
            String url = images.get(position).getShowPath();
            // showPath is preferred, and path is used when it is empty. Anything not starting with
            // "http" (https included) gets BaseUrls.baseUrl prefixed; for example, "/img/a.jpg"
            // becomes baseUrl + "/img/a.jpg".
            if (url.length() == 0) {
                url = images.get(position).getPath();
            }
            if (!url.startsWith("http"))
                url = BaseUrls.baseUrl + url;
            ImageDisplayHelper.display(context, url, imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the page index; the activity's listener ignores it and
                    // finishes.
                    listener.onImageClick(position);
                }
            });
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Callback through which the adapter reports a tap on a page.
     */
    public interface ImageClickListener {
        void onImageClick(int position);
    }
}
