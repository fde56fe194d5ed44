/*
 * A tap on the input bar switches it to its active background and collapses the emoji, more,
 * button and shortcut panels. It also resets the emoji toggle to its normal icon.
 * TouchHidePanelsListener does the same panel reset and also hides the keyboard.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.galbedor.powerhelp.R;

/**
 * 输入框获取焦点
 */
class InputBarClickListener implements OnClickListener{

	final ChatActivity activity;
	InputBarClickListener(ChatActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.inputBar.setBackgroundResource(R.drawable.input_bar_bg_active);
		activity.emojiLayout.setVisibility(View.GONE);
		activity.moreLayout.setVisibility(View.GONE);
		activity.emojiNormalView.setVisibility(View.VISIBLE);
		activity.emojiCheckedView.setVisibility(View.INVISIBLE);
		activity.buttonLayout.setVisibility(View.GONE);
		activity.shortcutLayout.setVisibility(View.GONE);
	}
}
