/*
 * Binds each home grid cell to an icon resource id and sets its badge from hxMessageNum and the
 * saved chat flag, re-checked on every bind.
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

/**
 * 首页功能列表适配器
 */
class FunctionGridAdapter extends BaseListAdapter<Integer> {
	final HomeActivity activity;

	FunctionGridAdapter(HomeActivity activity, Context context, List<Integer> list, int i) {
		super(context, list, i);
		this.activity = activity;
	}

	@Override
	public void convert(ViewHolder holder, Integer model, int position) {
		ImageView icon = (ImageView) holder.getView(R.id.home_funtion_icon);
		icon.setImageResource(model);

		// 维修(10/11/13)和在线咨询(30)有未读消息时显示标识
		ImageView flag = (ImageView) holder.getView(R.id.home_function_flag);
		int chatFlag = PrefsUtil.getInt(activity, DataCache.CHAT_FLAG);
		// Example: with hxMessageNum 2 and chatFlag 11, 11/10 is 1, so only position 2 shows the
		// badge; chatFlag 30 badges position 3 instead; with hxMessageNum 0 every badge is hidden.
		if (activity.hxMessageNum > 0 && ((position == 2 && chatFlag / 10 == 1) || (position == 3 && chatFlag == 30))) {
			flag.setVisibility(View.VISIBLE);
		} else {
			flag.setVisibility(View.GONE);
		}
	}

}
