/*
 * An IntValueListener for ShopNewDetailActivity that does nothing. It fits places that need a
 * listener but ignore the chosen index.
 */
package com.galbedor.powerhelp.activity;

import com.galbedor.powerhelp.callback.IntValueListener;

class EmptyIndexListener implements IntValueListener{

	final ShopNewDetailActivity activity;
	EmptyIndexListener(ShopNewDetailActivity activity){
		this.activity=activity;
	}
	@Override
	public void onSelect(int index) {}
}
