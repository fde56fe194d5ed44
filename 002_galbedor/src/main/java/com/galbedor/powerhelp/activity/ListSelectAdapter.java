/*
 * Renders each PairInfo row of the list-selection screen with the item's name and a check mark
 * that is shown only when the item's id is in the owning ListSelectActivity's selectedIds. Click
 * listeners change selectedIds and call updateAdapter, so convert runs again and shows the new
 * selection.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.PairInfo;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

class ListSelectAdapter extends BaseListAdapter<PairInfo> {
	
	final ListSelectActivity activity;

	ListSelectAdapter(ListSelectActivity listSelectactivity, Context context, List list, int resource) {
		super(context, list, resource);
		activity = listSelectactivity;
	}

	@Override
	public void convert(ViewHolder holder, PairInfo item, int i) {
		TextView title = (TextView) holder.getView(R.id.item_listselect_title);
		ImageView view = (ImageView) holder.getView(R.id.item_listselect_flag);

		title.setText(item.getName());

		// INVISIBLE rather than GONE keeps the mark's space, so titles stay aligned whether or not
		// a row is selected.
		if (activity.selectedIds.contains(item.getId()))
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.INVISIBLE);
	}
}
