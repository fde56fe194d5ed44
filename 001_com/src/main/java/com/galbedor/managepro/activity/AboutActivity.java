/*
 * Shows the About screen: contact lines filled from AppValue, a fixed version string, and rows
 * that open other pages. initView binds the views and click listeners, so it runs from onCreate
 * before any click can arrive. onClick sends the intro, join and disclaimer rows to
 * AboutDetailActivity with pageFlag 0, 1 or 2. It sends the two notice rows to a news page whose
 * id comes from AppValue.listAboutIds.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.config.BaseUrls;
import com.galbedor.managepro.data.AppValue;
import com.galbedor.managepro.util.IntentNavigator;

/**
 * 关于我们
 */

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_about);
    }

    private TextView companyView,netView,qqView,telView,versionView;
    private TextView introView,joinView,mianzeView;
    @Override
    public void initView(int layoutId) {
        super.initView(layoutId);
        setHeadBack(true);
        setHeadTitle("关于我们");

        introView = (TextView) findViewById(R.id.about_intro) ;
        // Only the intro, join and disclaimer rows and the two notice rows get listeners; the
        // contact and version views are display-only.
        introView.setOnClickListener(this);
        joinView = (TextView) findViewById(R.id.about_join) ;
        joinView.setOnClickListener(this);
        mianzeView = (TextView) findViewById(R.id.about_mianze) ;
        mianzeView.setOnClickListener(this);
        netView = (TextView) findViewById(R.id.about_net) ;
        qqView = (TextView) findViewById(R.id.about_qq) ;
        telView = (TextView) findViewById(R.id.about_tel) ;
        versionView = (TextView) findViewById(R.id.about_version) ;


        companyView = (TextView) findViewById(R.id.about_company) ;
        companyView.setText(AppValue.relCompany);

        findViewById(R.id.about_notic_1).setOnClickListener(this);
        findViewById(R.id.about_notic_2).setOnClickListener(this);

        // Each contact line is hidden with GONE, so it takes no space, when its AppValue string is
        // empty. These strings must be non-null, because length() on null throws
        // NullPointerException.
        if(AppValue.relNet.length()>0){
            netView.setText("网址:" + AppValue.relNet);
        }else{
            netView.setVisibility(View.GONE);
        }
        if(AppValue.relQQ.length()>0){
            qqView.setText("技术QQ:"+ AppValue.relQQ);
        }else{
            qqView.setVisibility(View.GONE);
        }
        if(AppValue.relTel.length()>0){
            telView.setText("技术电话:"+ AppValue.relTel);
        }else{
            telView.setVisibility(View.GONE);
        }
        // The version text is a literal in the code, not read from the installed package.
        String versionStr = "当前版本:3.2.3";
        versionView.setText(versionStr);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, before the switch on the view id.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.about_intro:
                intent = new Intent(this, AboutDetailActivity.class);
                // pageFlag picks the page shown in AboutDetailActivity: 0 for the intro, 1 for
                // business cooperation, 2 for the disclaimer.
                intent.putExtra("pageFlag",0);
                startActivity(intent);
                break;
            case R.id.about_join:
                intent = new Intent(this, AboutDetailActivity.class);
                intent.putExtra("pageFlag",1);
                startActivity(intent);
                break;
            case R.id.about_mianze:
                intent = new Intent(this, AboutDetailActivity.class);
                intent.putExtra("pageFlag",2);
                startActivity(intent);
                break;
            case R.id.about_notic_1:
                // Both notice rows need at least two ids in the list, so with one id or none a tap
                // does nothing.
                if(AppValue.listAboutIds.size()>1){
                    // Passes type 8 to IntentNavigator, with the first id appended to the URL; the
                    // second notice row uses the id at index 1.
                    IntentNavigator.openPageByType(this,8,BaseUrls.apiBaseUrl + "/newsDetail.aspx?id=" + AppValue.listAboutIds.get(0));
                }
                break;
            case R.id.about_notic_2:
                if(AppValue.listAboutIds.size()>1){
                    IntentNavigator.openPageByType(this,8,BaseUrls.apiBaseUrl + "/newsDetail.aspx?id=" + AppValue.listAboutIds.get(1));
                }
                break;
        }
    }

}
