/*
 * A posted Runnable that scrolls ShopNewDetailActivity's contentScroll back to its top-left
 * origin.
 */
package com.galbedor.powerhelp.activity;

/**
 * 滑动到顶部
 */
class ScrollToTopRunnable implements Runnable{

	final ShopNewDetailActivity activity;
	ScrollToTopRunnable(ShopNewDetailActivity activity){
		this.activity=activity;
	}
	@Override
	public void run() {
		activity.contentScroll.scrollTo(0, 0);
	}
}
