/*
 * Quick-reply button that puts the text_weight string resource into the chat input. The text is
 * set first so it is in place when sendText runs.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.galbedor.powerhelp.R;

class WeightTextClickListener implements OnClickListener{

	final ChatActivity activity;
	WeightTextClickListener(ChatActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.inputEdit.setText(R.string.text_weight);
		activity.sendText();
	}
}
