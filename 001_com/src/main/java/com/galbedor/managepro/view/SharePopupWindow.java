/*
 * Bottom sheet of the share choices (WeChat friend / moments) on the web detail pages. It is a
 * plain PopupWindow around the inflated popup_detail_share view; the hosting screen wires the
 * choices to its own WeChat share and places, dims and dismisses the window.
 */
package com.galbedor.managepro.view;

import android.view.View;
import android.widget.PopupWindow;

public class SharePopupWindow extends PopupWindow {

	public SharePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}
}
