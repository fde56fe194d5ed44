/*
 * Menu callback for ShopOldActivity. Index 0 opens OrderOldActivity with no extras and every other
 * index is ignored.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;

import com.galbedor.powerhelp.callback.IntValueListener;

/**
 * 打开订单菜单点击
 */
class OpenOrderListener implements IntValueListener{

	final ShopOldActivity activity;
	OpenOrderListener(ShopOldActivity activity){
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
