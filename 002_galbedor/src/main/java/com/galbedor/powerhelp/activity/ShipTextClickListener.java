/*
 * Quick-reply button that loads the text_fahuo string through getResources into the chat input.
 * The text is set before sendText is called.
 */
package com.galbedor.powerhelp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.galbedor.powerhelp.R;

class ShipTextClickListener implements OnClickListener{

	final ChatActivity activity;
	ShipTextClickListener(ChatActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		activity.inputEdit.setText(activity.getResources().getString(R.string.text_fahuo));
		activity.sendText();
	}
}
