/*
 * Scroll listener of IndexScrollView: receives the view with its new and old offsets.
 */
package com.galbedor.managepro.callback;

import com.galbedor.managepro.view.IndexScrollView;

public interface IndexScrollViewListener {
	void onScrollChanged(IndexScrollView scrollView, int x, int y, int oldx, int oldy);
}
