package com.galbedor.powerhelp.activity;

import android.support.v4.view.ce;

/**
 * 页面切换监听
 */
class DetailPageChangeListener implements ce{

	final ShopOldDetailActivity activity;
	DetailPageChangeListener(ShopOldDetailActivity activity){
		this.activity=activity;
	}
	@Override
	public void a(int position) {
		activity.pageHandler.obtainMessage(0, position).sendToTarget();
	}
	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void b(int state) {}
}
