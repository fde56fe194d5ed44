/*
 * Quick-reply button that fills the chat input with the text_kuaidi string resource. The text is
 * set first so it is in place before sendText is called.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.galbedor.powerhelp.R;

class ExpressTextClickListener implements OnClickListener{

	final ChatActivity activity;
	ExpressTextClickListener(ChatActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.inputEdit.setText(R.string.text_kuaidi);
		activity.sendText();
	}
}
