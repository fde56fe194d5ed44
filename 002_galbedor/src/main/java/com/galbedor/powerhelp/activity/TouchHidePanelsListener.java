/*
 * A touch on the chat area hides the keyboard and collapses the more, emoji, button and shortcut
 * panels. It also resets the emoji toggle to its normal icon.
 */
package com.galbedor.powerhelp.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * touch方式隐藏所有panels
 */
class TouchHidePanelsListener implements OnTouchListener{

	final ChatActivity activity;
	TouchHidePanelsListener(ChatActivity activity){
		this.activity=activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard();
		activity.moreLayout.setVisibility(View.GONE);
		activity.emojiLayout.setVisibility(View.GONE);
		activity.emojiNormalView.setVisibility(View.VISIBLE);
		activity.emojiCheckedView.setVisibility(View.INVISIBLE);
		activity.buttonLayout.setVisibility(View.GONE);
		activity.shortcutLayout.setVisibility(View.GONE);
		// Returns false so the touch is not consumed and the touched view still handles it, for
		// example for scrolling.
		return false;
	}
}
