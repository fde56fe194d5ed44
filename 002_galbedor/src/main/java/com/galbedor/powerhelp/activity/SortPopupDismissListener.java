/*
 * Whenever the sort popup closes, this hides ShopOldActivity's shade view. INVISIBLE keeps its
 * layout space.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.widget.PopupWindow.OnDismissListener;

/**
 * 列表弹出信息
 */
class SortPopupDismissListener implements OnDismissListener{

	final ShopOldActivity activity;
	SortPopupDismissListener(ShopOldActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onDismiss() {
		activity.shadeView.setVisibility(View.INVISIBLE);
	}
}
