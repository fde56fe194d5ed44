/*
 * Menu callback for ShopOldDetailActivity. Index 0 opens OrderOldActivity and every other index
 * does nothing; OpenOrderListener does the same for ShopOldActivity.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;

import com.galbedor.powerhelp.callback.IntValueListener;

/**
 * 从详情页进入
 */
class OpenOrderFromDetailListener implements IntValueListener{

	final ShopOldDetailActivity activity;
	OpenOrderFromDetailListener(ShopOldDetailActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onSelect(int index) {
		switch (index) {
		case 0:
			Intent intent=new Intent(activity,OrderOldActivity.class);
			activity.startActivity(intent);
			break;
		}
	}
}
