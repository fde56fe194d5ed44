/*
 * Runs the BackPassActivity countdown on the main thread. CountdownTask posts what=1 with the
 * seconds left, or what=2 once time is up. What=3 carries a message to show after loading ends.
 */
package com.galbedor.powerhelp.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galbedor.powerhelp.util.ToastUtil;

class CountdownHandler extends Handler{

	final BackPassActivity activity;
	CountdownHandler(BackPassActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Single digits get a leading space so the text keeps two characters of width, e.g. 9
			// is shown as " 9".
			int sec=(Integer) msg.obj;
			if(sec>9)
				activity.countdownText.setText(sec+"");
			else
				activity.countdownText.setText(" "+sec+"");
			break;
	
		case 2:
			// When time runs out, the activity is moved to state 1.
			activity.changeState(1);
			break;
	
		case 3:
			{
				activity.dismissLoading();
				// Loading is dismissed before the text is handled. An empty message leaves
				// messageText unchanged; otherwise it is formatted by ToastUtil and shown.
				String s=msg.obj+"";
				if(!TextUtils.isEmpty(s)){
					s=ToastUtil.formatText(s);
					activity.messageText.setText(s);
				}
			}
			break;
		}
	}
}
