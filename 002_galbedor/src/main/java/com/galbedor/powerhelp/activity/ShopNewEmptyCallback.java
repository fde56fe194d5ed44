/*
 * Implements IntValueListener for ShopNewActivity with an onSelect that ignores the selected
 * position.
 */
package com.galbedor.powerhelp.activity;

import com.galbedor.powerhelp.callback.IntValueListener;

class ShopNewEmptyCallback implements IntValueListener {
	final ShopNewActivity activity;

	ShopNewEmptyCallback(ShopNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(int position) {
	}

}
