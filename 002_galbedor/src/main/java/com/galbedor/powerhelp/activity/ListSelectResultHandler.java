/*
 * Finishes ListSelectActivity with RESULT_OK when message 1 arrives. SelectedCityNameLoader posts
 * that message, with "id,name" as obj when it has found a city.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ListSelectResultHandler extends Handler {
	
	final ListSelectActivity activity;

	ListSelectResultHandler(ListSelectActivity listSelectactivity) {
		activity = listSelectactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			Intent intent = new Intent();

			// 选中的城市ID和城市名称，以逗号隔开
			String[] rd = String.valueOf(msg.obj).split(",");
			// For example, "12,Name" yields selectId 12 and cityName "Name". A null obj becomes
			// the string "null", which has no comma, so the result is sent without extras.
			if (rd.length > 1) {
				int selectId = Integer.parseInt(rd[0]);
				String cityName = rd[1] + "";
				intent.putExtra("selectId", selectId);
				intent.putExtra("cityName", cityName);

				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
			break;
		}
	}
}
