/*
 * Handles the picture options dialog of ReleaseEditActivity. Option 0 takes a photo and 1 picks
 * images. Option 2 removes the picture at the stored index, keeps an add slot at the end of
 * picItems and refreshes the adapter.
 */
package com.galbedor.powerhelp.activity;

import android.content.DialogInterface;

import com.galbedor.powerhelp.model.SimpleInfo;

/**
 * 图片选项：拍照、相册、(已有图片)删除
 */
class PicChoiceListener implements DialogInterface.OnClickListener {

	final ReleaseEditActivity activity;
	private final SimpleInfo item;
	private final int index;

	PicChoiceListener(ReleaseEditActivity activity, SimpleInfo item, int index) {
		this.activity = activity;
		this.item = item;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			activity.takePhoto();
			break;
		case 1:
			activity.pickImages();
			break;
		case 2:
			// A count of 0 marks the add slot, so removing is ignored for it.
			if (item.getCount() != 0) {
				activity.picItems.remove(index);
				// Appends an add slot when the list became empty or ends with a real picture, e.g.
				// a full grid with no add slot gets one back after a removal.
				if (activity.picItems.isEmpty() || activity.picItems.get(activity.picItems.size() - 1).getCount() != 0) {
					SimpleInfo addPic = new SimpleInfo();
					addPic.setCount(0);
					activity.picItems.add(addPic);
				}
				activity.picAdapter.setItems(activity.picItems);
				activity.picAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
