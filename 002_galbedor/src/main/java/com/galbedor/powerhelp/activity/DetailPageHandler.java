/*
 * Receives message 0 from DetailPageChangeListener and calls selectPage with the unboxed Integer
 * position. Other what values are ignored.
 */
package com.galbedor.powerhelp.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 详情页切换
 */
class DetailPageHandler extends Handler{

	final ShopOldDetailActivity activity;
	DetailPageHandler(ShopOldDetailActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.selectPage((Integer)msg.obj);
			break;
		}
	}
}
