package com.galbedor.powerhelp.activity;

import android.support.v4.view.ce;

class ShopNewDetailPageListener implements ce {
	final ShopNewDetailActivity activity;

	ShopNewDetailPageListener(ShopNewDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void a(int position) {
		activity.handler.obtainMessage(0, position).sendToTarget();
	}

	@Override
	public void b(int state) {

	}

}
