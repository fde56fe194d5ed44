/*
 * Switches the chat input bar's background between active and normal as it gains or loses focus.
 * InputBarClickListener also sets the active background on a tap.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.galbedor.powerhelp.R;

/**
 * 输入框获取焦点事件
 */
class InputBarFocusListener implements OnFocusChangeListener{

	final ChatActivity activity;
	InputBarFocusListener(ChatActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			activity.inputBar.setBackgroundResource(R.drawable.input_bar_bg_active);
		}else{
			activity.inputBar.setBackgroundResource(R.drawable.input_bar_bg_normal);
		}
	}
}
