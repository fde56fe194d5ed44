/*
 * For a tap in the picture grid, stores -1 in selectedIndex for the add slot (count 0) or the
 * tapped position for an existing picture, then shows the picture dialog.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点击图片：添加位置记为-1，已有图片记下位置
 */
class PicItemClickListener implements AdapterView.OnItemClickListener {

	final ReleaseEditActivity activity;

	PicItemClickListener(ReleaseEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = activity.picItems.get(position).getCount() == 0 ? -1 : position;
		activity.showPicDialog(position);
	}
}
