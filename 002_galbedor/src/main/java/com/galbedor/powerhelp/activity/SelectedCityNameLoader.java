/*
 * Reads the "selectId" list from a returned intent, finds the first id's CityName in
 * DataCache.cities, and posts message 1 to the activity's handler. The message carries "id,name"
 * only when the id is positive and a name was found. Otherwise it has no object, and
 * ListSelectResultHandler then finishes without extras.
 */
package com.galbedor.powerhelp.activity;

import android.content.Intent;

import com.galbedor.powerhelp.util.DataCache;

import java.util.ArrayList;
import java.util.Map;

class SelectedCityNameLoader implements Runnable {
	
	final ListSelectActivity activity;
	private final Intent intent;

	SelectedCityNameLoader(ListSelectActivity listSelectactivity, Intent i) {
		activity = listSelectactivity;
		intent = i;
	}

	@Override
	public void run() {
		ArrayList<Integer> ids = intent.getIntegerArrayListExtra("selectId");

		if (ids.size() > 0) {
			int selectId = ids.get(0);

			String cityName = "";
			// The scan stops at the first map whose entry equals selectId as text. If none
			// matches, cityName stays empty, so no name is sent.
			for (Map<String, String> map : DataCache.cities) {
				if (map.get("").equals(selectId + "")) {
					cityName = map.get("CityName");
					break;
				}
			}

			if (selectId > 0 && cityName.length() > 0) {
				// 选择的城市结果
				String msg = selectId + "," + cityName;
				activity.handler.obtainMessage(1, msg).sendToTarget();
			} else {
				activity.handler.obtainMessage(1).sendToTarget();
			}
		} else {
			activity.handler.obtainMessage(1).sendToTarget();
		}
	}
}
