/*
 * Fills each row of ReleaseListActivity's list from a UserInfo. It sets a state label chosen by
 * the points value and shows the phone as the title. It also shows a date formatted as yyyy-MM-dd,
 * taken from one of two fields chosen by the same points value.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.UserInfo;
import com.galbedor.powerhelp.model.ViewHolder;
import com.galbedor.powerhelp.util.ToastUtil;

import java.util.List;

class ReleaseListAdapter extends BaseListAdapter<UserInfo> {
	final ReleaseListActivity activity;

	ReleaseListAdapter(ReleaseListActivity activity, Context context, List list, int i) {
		super(context, list, i);
		this.activity = activity;
	}

	@Override
	public void convert(ViewHolder holder, UserInfo model, int position) {
		TextView state = (TextView) holder.getView(R.id.item_releaselist_state);
		TextView title = (TextView) holder.getView(R.id.item_releaselist_title);
		TextView time = (TextView) holder.getView(R.id.item_releaselist_time);

		// Points values outside 0 to 4 match no case, so the state label is left unchanged.
		switch (model.getPoints()) {
		case 0:
			state.setText("");
			break;
		case 1:
			state.setText("");
			break;
		case 2:
			state.setText("");
			break;
		case 3:
			state.setText("");
			break;
		case 4:
			state.setText("");
			break;
		}

		title.setText(model.getPhone());
		// Points of 2 or less, negatives included, format the title field as the date; 3 and above
		// format the avatar URL field. For example, points 3 passes getAvatarUrl() to formatDate.
		if(Integer.parseInt(""+model.getPoints()) <= 2){
			time.setText(""+ToastUtil.formatDate(model.getTitle(), "yyyy-MM-dd"));
		}else{
			time.setText(""+ToastUtil.formatDate(model.getAvatarUrl(), "yyyy-MM-dd"));
		}
	}

}
