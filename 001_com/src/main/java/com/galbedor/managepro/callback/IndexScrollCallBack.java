/*
 * Click callback of the home banner pages: IndexPageAdapter reports the clicked page position.
 */
package com.galbedor.managepro.callback;

public interface IndexScrollCallBack {
	void onScrollClick(int position);
}
