/*
 * Reacts to taps in ListSelectActivity by branching on its flag. Flags 9 and 11 treat the tap as a
 * province pick: the activity loads that province's cities and opens another ListSelectActivity
 * with flag 10 or 12 to show them. Flags 10 and 12 look the tapped city up in DataCache.cityCache;
 * flag 10 sends request 214 for a matched city, while flag 12 returns an unmatched city as the
 * result. Any other flag toggles selectedIds in single or multiple mode.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.PairInfo;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.Serializable;

/**
 * 点击事件
 * 
 */
class ListSelectItemClickListener implements AdapterView.OnItemClickListener {
	
	final ListSelectActivity activity;

	ListSelectItemClickListener(ListSelectActivity listSelectactivity) {
		activity = listSelectactivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// loadCities must run before the intent is built, because the new page receives
		// activity.cities as its data.
		if (activity.flag == 9) {
			// 点击省份
			int id_province = activity.pageData.get(position).getId();

			// 加载地区
			activity.loadCities(id_province);

			// 开启新页面
			Intent intent = new Intent(activity, ListSelectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("single", true);
			bundle.putInt("flag", 10);
			bundle.putSerializable("pagedata", (Serializable) activity.cities);

			intent.putExtras(bundle);
			// Opened with startActivity, so no result comes back here; the flag 11 branch uses
			// startActivityForResult with request code 1 instead.
			activity.startActivity(intent);
		} else if (activity.flag == 10) {
			// 点击城市
			int id_contity = activity.pageData.get(position).getId();

			int city_id = 0;
			// An entry matches when its getCount() equals the tapped id, and its getId() becomes
			// city_id. For example, a tapped id of 5 and an entry with count 5 and id 12 give
			// city_id 12. If nothing matches, city_id stays 0, and that is read as not available.
			if (DataCache.cityCache != null) {
				for (OrderInfo info : DataCache.cityCache) {
					if (info.getCount() == id_contity) {
						city_id = info.getId();
						break;
					}
				}

				if (city_id == 0) {
					ToastUtil.show(activity, "所选城市暂未开通");
					return;
				} else {
					LoadingDialog.show(activity, "");
					String[][] array = { { "", city_id + "" } };
					// The loading dialog is shown first, and the request's only parameter row
					// carries city_id.
					activity.requestVolley("214", 1, array, true, true);
				}
			} else
				ToastUtil.show(activity, "");
		} else if (activity.flag == 11) {
			// 点击省份
			int id_province = activity.pageData.get(position).getId();

			// 加载地区
			activity.loadCities(id_province);

			// 开启新页面
			Intent intent = new Intent(activity, ListSelectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("single", true);
			bundle.putInt("flag", 12);
			bundle.putSerializable("pagedata", (Serializable) activity.cities);

			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 1);
		} else if (activity.flag == 12) {
			// 点击城市
			int id_city = activity.pageData.get(position).getId();

			int city_id = 0;
			if (DataCache.cityCache != null) {
				for (OrderInfo info : DataCache.cityCache) {
					if (info.getCount() == id_city) {
						city_id = info.getId();
						break;
					}
				}

				// Flag 12 reverses flag 10's test: a match means the city is already taken, so
				// only cities that have no cityCache entry can be returned.
				if (city_id == 0) {
					// 没有城市管理则返回结果
					PairInfo pairInfo = activity.pageData.get(position);
					boolean alreadySelected = activity.selectedIds.contains(pairInfo.getId());
					// Tapping the already selected city clears the selection and redraws the list
					// instead of returning.
					if (!alreadySelected) {
						activity.selectedIds.clear();
						activity.selectedIds.add(pairInfo.getId());

						Intent intent = new Intent();
						intent.putIntegerArrayListExtra("selectId", activity.selectedIds);

						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					} else {
						activity.selectedIds.clear();
						activity.updateAdapter();
					}
				} else {
					ToastUtil.show(activity, "该城市已加盟");
				}
			} else
				ToastUtil.show(activity, "");
		} else {
			// 单选和多选的时候要处理
			PairInfo pairInfo = activity.pageData.get(position);
			// In single mode, a new pick replaces the list with that one id and finishes at once;
			// tapping the current pick clears it.
			if (activity.single) {
				boolean alreadySelected = activity.selectedIds.contains(pairInfo.getId());
				if (!alreadySelected) {
					activity.selectedIds.clear();
					activity.selectedIds.add(pairInfo.getId());

					Intent intent = new Intent();
					intent.putIntegerArrayListExtra("selectId", activity.selectedIds);

					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				} else {
					activity.selectedIds.clear();
					activity.updateAdapter();
				}
			} else {
				if (activity.selectedIds.contains(pairInfo.getId())) {
					// The cast makes this call remove(Object). Without it, remove(int) would treat
					// the id as a list position.
					activity.selectedIds.remove((Integer) pairInfo.getId());
				} else {
					activity.selectedIds.add(pairInfo.getId());
				}
				activity.updateAdapter();
			}
		}
	}
}
