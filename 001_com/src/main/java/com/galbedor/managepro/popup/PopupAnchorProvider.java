/*
 * Supplies the view a popup is positioned against and the popup's own view.
 */
package com.galbedor.managepro.popup;

import android.view.View;

/**
 * Popup与target的关系
 */
public interface PopupAnchorProvider {
	/**
	 * 获取参照view
	 * 
	 * @return view
	 */
    View getAnchorView();

    View getPopupView();
}
