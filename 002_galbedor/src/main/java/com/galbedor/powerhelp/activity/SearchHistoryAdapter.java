/*
 * Shows each search-history string as one row title in ShopSearchActivity.
 * SearchHistoryClickListener looks up the tapped entry by position in activity.historyList, so
 * rows must be built from that list in its order.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

/**
 * 搜索历史的适配器
 */
class SearchHistoryAdapter extends BaseListAdapter<String>{

	final ShopSearchActivity activity;
	SearchHistoryAdapter(ShopSearchActivity activity, Context context,
			List<String> items, int layoutId) {
		super(context, items, layoutId);
		this.activity=activity;
	}
	
	@Override
	public void convert(ViewHolder holder, String item, int position) {
		TextView title=(TextView) holder.getView(R.id.item_shopsearch_title);
		title.setText(item);
	}
}
