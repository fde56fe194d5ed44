/*
 * Each tab gets its own instance, with a type fixed at construction. Type 0 shows the loading
 * dialog and reloads request "304". Type 1 reloads request "308" with no sortid or auth
 * parameters. Any other type does nothing.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.galbedor.managepro.view.LoadingDialog;

/**
 * 点击重新请求数据
 */
class ShopOldTabClickListener implements OnClickListener{

	final ShopOldActivity activity;
	private final int type;
	ShopOldTabClickListener(ShopOldActivity activity, int type){
		this.activity=activity;
		this.type=type;
	}
	
	@Override
	public void onClick(View v) {
		switch (type) {
		case 0:
			{
				LoadingDialog.show(activity, "");
				activity.requestVolley("304", 0, null, false, false);
			}
			break;

		case 1:
			{
				LoadingDialog.show(activity, "");
				// Unlike SortItemClickListener and AuthItemClickListener, this request sends no
				// parameters.
				activity.requestVolley("308", 1, null, false, true);
			}
			break;
		}
	}
}
