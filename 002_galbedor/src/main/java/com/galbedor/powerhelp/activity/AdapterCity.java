/*
 * Binds OrderInfo rows to a city list and puts getNumber into the name text. isEnabled, which
 * decides whether the ListView lets a row be clicked, and the text's enabled state both ask
 * HomeActivity.hasCityEntries with the row's city id. This keeps the grey look and the dead click
 * in agreement for every row.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.OrderInfo;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

/**
 * 城市列表适配器：没有入口的城市置灰且不可点
 */
class AdapterCity extends BaseListAdapter<OrderInfo> {
	final HomeActivity activity;

	AdapterCity(HomeActivity activity, Context context, List<OrderInfo> list, int i) {
		super(context, list, i);
		this.activity = activity;
	}

	@Override
	public boolean isEnabled(int position) {
		return activity.hasCityEntries(getItem(position).getCityId());
	}

	@Override
	public void convert(ViewHolder holder, OrderInfo model, int position) {
		TextView name = (TextView) holder.getView(R.id.item_selectcity_his_name);
		name.setText(model.getNumber());
		name.setEnabled(activity.hasCityEntries(model.getCityId()));
	}

}
