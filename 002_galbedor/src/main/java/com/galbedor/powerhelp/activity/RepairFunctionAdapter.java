/*
 * Renders RepairActivity's function grid, where each item is a drawable resource id shown as the
 * icon. A flag badge appears on the entry whose position matches the stored chat flag, but only
 * while the activity's hxMessageNum is above zero.
 */
package com.galbedor.powerhelp.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.ViewHolder;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.PrefsUtil;

import java.util.List;

class RepairFunctionAdapter extends BaseListAdapter<Integer> {
	final RepairActivity activity;

	RepairFunctionAdapter(RepairActivity activity, Context context, List list, int i) {
		super(context, list, i);
		this.activity = activity;
	}

	@Override
	public void convert(ViewHolder holder, Integer model, int position) {
		ImageView icon = (ImageView) holder.getView(R.id.home_funtion_icon);
		icon.setImageResource(model);

		ImageView flag = (ImageView) holder.getView(R.id.home_function_flag);
		int chatFlag = PrefsUtil.getInt(activity, DataCache.CHAT_FLAG);
		// Chat flags 10, 11 and 13 match positions 0, 1 and 2, the same values
		// RepairItemClickListener sends. For example, flag 11 with 2 messages shows the badge only
		// at position 1.
		if (chatFlag != 0 && activity.hxMessageNum > 0) {
			if (chatFlag == 10 && position == 0) {
				flag.setVisibility(View.VISIBLE);
			} else if (chatFlag == 11 && position == 1) {
				flag.setVisibility(View.VISIBLE);
			} else if (chatFlag == 13 && position == 2) {
				flag.setVisibility(View.VISIBLE);
			}
		} else {
			// With no stored flag or no messages, every row's badge is hidden.
			flag.setVisibility(View.GONE);
		}
	}

}
