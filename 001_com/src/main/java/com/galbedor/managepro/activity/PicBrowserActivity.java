/*
 * Shows the pictures named by the "pics" string list in the intent as pages of a ViewPager, with a
 * row of indicator dots under them. initView inflates one page per string, loads the picture into
 * it and builds the dots. Page changes are posted to pageHandler, which calls selectPoint to move
 * the highlight. currentPos is kept equal to the page that was last selected. Tapping any picture
 * closes the screen.
 */
package com.galbedor.managepro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.PicBrowserAdapter;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.util.CommonUtils;
import com.galbedor.managepro.util.ImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PicBrowserActivity extends BaseActivity {
    private ViewPager viewPager;
    private List<String> pics = new ArrayList();
    /**
     * Index of the highlighted dot. It starts at 0 to match the first page and is changed only by
     * selectPoint.
     */
    private int currentPos = 0;
    Handler pageHandler;

    public PicBrowserActivity() {
        // The Handler is created in the constructor, so it belongs to the thread that builds the
        // activity. Message what 1 carries the selected page index as an Integer in obj.
        this.pageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1: {
                        PicBrowserActivity.this.selectPoint((int) ((Integer) message.obj));
                        break;
                    }
                }
            }
        };
    }

    private void addPoints() {
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.picbrowser_points);
        // One dot is added per picture in list order, so child i stands for page i. Only the dot
        // at currentPos gets the highlighted drawable.
        for (int i = 0; i < this.pics.size(); ++i) {
            ImageView imageView = new ImageView((Context) this);
            imageView.setBackgroundResource(i == this.currentPos ? R.drawable.feature_point_cur
                    : R.drawable.feature_point);
            linearLayout.addView((View) imageView);
        }
    }

    public void selectPoint(int destIndex) {
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.picbrowser_points);
        View curV = linearLayout.getChildAt(PicBrowserActivity.this.currentPos);
        View destV = linearLayout.getChildAt(destIndex);
        // getChildAt returns null for an index with no child, so the change is ignored unless both
        // dots exist. Example: going from page 0 to page 2 resets dot 0, highlights dot 2 and sets
        // currentPos to 2.
        if (curV != null && destV != null) {
            ImageView curImg = (ImageView) curV;
            ImageView destImg = (ImageView) destV;
            curImg.setBackgroundResource(R.drawable.feature_point);
            destImg.setBackgroundResource(R.drawable.feature_point_cur);
            PicBrowserActivity.this.currentPos = destIndex;
        }
    }

    @Override
    public void initView(int n) {
        super.initView(n);
        this.viewPager = (ViewPager) this.findViewById(R.id.picbrowser_viewpager);
        this.viewPager.setPageMargin(CommonUtils.dp2px((Context) this, 10));
        // The intent's list replaces the empty initial list, and its order fixes the order of both
        // pages and dots.
        this.pics = this.getIntent().getStringArrayListExtra("pics");
        List<View> list = new ArrayList<>();
        LayoutInflater layoutInflater = this.getLayoutInflater();
        Iterator<String> iterator = this.pics.iterator();
        while (iterator.hasNext()) {
            String string = iterator.next();
            System.out.println("图片:" + string);
            View view = layoutInflater.inflate(R.layout.item_picbrowser, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.item_picbrownser_pic);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicBrowserActivity.this.finish();
                }
            });
            ImageLoader.getInstance().displayImage(string, imageView, ImageOptions.createOptions(false));
            list.add(view);
        }
        // Runs after pics is replaced, so the dot count matches the number of pages built above.
        this.addPoints();
        PicBrowserAdapter picBrowserAdapter = new PicBrowserAdapter(list);
        this.viewPager.setAdapter(picBrowserAdapter);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            public void onPageScrollStateChanged(int n) {
            }

            public void onPageScrolled(int n, float f, int n2) {
            }

            public void onPageSelected(int n) {
                // The page index is not passed to selectPoint directly. It is posted as message 1,
                // and pageHandler updates the dots.
                PicBrowserActivity.this.pageHandler.obtainMessage(1, (Object) n).sendToTarget();
            }

        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.initView(R.layout.activity_picbrowser);
    }

}
