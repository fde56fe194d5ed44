/*
 * Shows the guide layout. When its start button is tapped, it saves DataCache.guideVersion under
 * "guide_version" in preferences, opens HomeActivity and finishes, so Back from the home screen
 * does not return here.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.PrefsUtil;

/**
 * 引导页：看过后记下引导页版本，进入首页
 */
public class GuideActivity extends BaseActivity {

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.guide_start) {
			PrefsUtil.putInt(this, "guide_version", DataCache.guideVersion);
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_guide);
		setListener(findViewById(R.id.guide_start));
	}
}
