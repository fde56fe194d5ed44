/*
 * Runs on the Looper of the thread that built it. It turns message 0, whose obj is an Integer page
 * index, into a selectPoint call on ShopNewDetailActivity and ignores other codes.
 */
package com.galbedor.powerhelp.activity;

import android.os.Handler;
import android.os.Message;

class ShopNewDetailHandler extends Handler {
	final ShopNewDetailActivity activity;
	ShopNewDetailHandler(ShopNewDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {//UI界面的更新等相关操作
		case 0:
			activity.selectPoint((Integer) msg.obj);
			break;
		default:
			break;
		}
	}
}
