/*
 * Reloads ShopNewActivity data on click, depending on the action fixed at construction. Action 0
 * calls requestVolley with "302" and 0, and action 1 with "303" and 1 with no sortid, each behind
 * a loading dialog. Other actions do nothing.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;

import com.galbedor.managepro.view.LoadingDialog;

class ShopNewClickListener implements View.OnClickListener  {
	final ShopNewActivity activity;

	private  final int action;

	ShopNewClickListener(ShopNewActivity activity, int action) {
		this.activity = activity;

		this.action = action;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
		case 0:
			LoadingDialog.show(activity, "");
			activity.requestVolley("302", 0, null, false, false);
			break;
		case 1:
			LoadingDialog.show(activity, "");
			activity.requestVolley("303", 1, null, false, true);
			break;
		default:
			break;
		}
	}

}
