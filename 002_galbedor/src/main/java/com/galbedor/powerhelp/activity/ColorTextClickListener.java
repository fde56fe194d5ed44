/*
 * Quick-reply button in the chat screen. It puts the text_color string resource into the input box
 * first, so the text is already there when sendText runs.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.galbedor.powerhelp.R;

class ColorTextClickListener implements OnClickListener{

	final ChatActivity activity;
	ColorTextClickListener(ChatActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.inputEdit.setText(R.string.text_color);
		activity.sendText();
	}
}
