/*
 * Hides ShopNewActivity's cover background each time the category popup is dismissed, however the
 * popup is closed.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.widget.PopupWindow;

class ShopNewPopupDismissListener implements PopupWindow.OnDismissListener {
	final ShopNewActivity activity;

	ShopNewPopupDismissListener(ShopNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.coverBg.setVisibility(View.INVISIBLE);
	}

}
