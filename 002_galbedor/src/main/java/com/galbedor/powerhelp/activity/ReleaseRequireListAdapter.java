/*
 * Fills each row of ReleaseRequireListActivity's list from a CommentInfo. It shows the content as
 * the title and the title field formatted as a yyyy-MM-dd date. It also sets a state label chosen
 * by whether the likes count is above zero.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.CommentInfo;
import com.galbedor.powerhelp.model.ViewHolder;
import com.galbedor.powerhelp.util.ToastUtil;

import java.util.List;

class ReleaseRequireListAdapter extends BaseListAdapter<CommentInfo> {
	final ReleaseRequireListActivity activity;

	ReleaseRequireListAdapter(ReleaseRequireListActivity activity, Context context, List list, int i) {
		super(context, list, i);
		this.activity = activity;
	}

	@Override
	public void convert(ViewHolder holder, CommentInfo model, int position) {
		// These row view ids are the same ones ReleaseListAdapter reads.
		TextView title = (TextView) holder.getView(R.id.item_releaselist_title);
		TextView state = (TextView) holder.getView(R.id.item_releaselist_state);
		TextView time = (TextView) holder.getView(R.id.item_releaselist_time);

		title.setText(model.getContent());
		time.setText(""+ToastUtil.formatDate(model.getTitle(), "yyyy-MM-dd"));
		state.setText(model.getLikes() > 0 ? "" : "");
	}

}
