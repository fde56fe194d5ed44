/*
 * Lets the user choose between the family and tenant verification screens, or skip verification.
 * onCreate reads pageFlag before initView because initView uses it to decide whether the back
 * arrow shows. onClick passes the same pageFlag on to whichever verification screen is opened.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.base.BaseActivity;

/**
 * 选择认证方式：业主家人认证或租客认证
 */

public class AuthActivity extends BaseActivity {

    /**
     * Read from the starting intent with a default of 0. Only 1 shows the back arrow, and only 0
     * makes the skip link open area selection.
     */
    private       int pageFlag;

    @Override
    public void initView(int moduleId) {
        super.initView(moduleId);
        setHeadTitle("身份认证");
        if (pageFlag == 1) {
            setHeadBack(true);
        } else {
            setHeadBack(false);
        }
        TextView txt_cancle = (TextView) findViewById(R.id.txt_noAuth);
        txt_cancle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_cancle.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.auth_btnfamily)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.auth_btnzuke)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent in;
        switch (v.getId()) {
            case R.id.auth_btnfamily:
                in = new Intent(AuthActivity.this, AuthFamilyActivity.class);
                in.putExtra("pageFlag", pageFlag);
                startActivity(in);
                break;
            case R.id.auth_btnzuke:
                in = new Intent(AuthActivity.this, AuthZukeActivity.class);
                in.putExtra("pageFlag", pageFlag);
                startActivity(in);
                break;
            // Skipping always closes this screen. When pageFlag is 0, it first starts
            // SelectAreaActivity.
            case R.id.txt_noAuth:
                if (pageFlag == 0) {
                    in = new Intent(AuthActivity.this, SelectAreaActivity.class);
                    startActivity(in);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageFlag = getIntent().getIntExtra("pageFlag", 0);
        initView(R.layout.activity_auth);
    }
}
