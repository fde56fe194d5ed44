/*
 * News screen: a pager with the two NewsFragment tabs of NewsPageAdapter (notices and latest
 * news) under the usual header. The pager's title strip shows the adapter's page titles; each tab
 * starts loading the first time it becomes visible.
 */
package com.galbedor.managepro.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.NewsPageAdapter;
import com.galbedor.managepro.base.BaseActivity;

/**
 * 新闻公告
 */

public class NewsActivity extends BaseActivity {

    private ViewPager newsPager;
    private NewsPageAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_news);
    }

    @Override
    public void initView(int layoutId) {
        super.initView(layoutId);
        setHeadBack(true);
        setHeadTitle("新闻公告");

        newsPager = (ViewPager) findViewById(R.id.news_pager);
        pageAdapter = new NewsPageAdapter(getSupportFragmentManager());
        newsPager.setAdapter(pageAdapter);
    }
}
