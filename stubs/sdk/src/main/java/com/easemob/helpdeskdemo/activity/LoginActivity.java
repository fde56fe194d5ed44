// Stand-in for the easemob helpdesk demo's LoginActivity, the way into the customer-service chat: the real one signs in
// to the chat service and then opens the chat. This one reaches no service: it opens the app's own chat screen
// (<app package>.activity.ChatActivity), handing on the int extra "chatFlag" (0 when none), and closes.
package com.easemob.helpdeskdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setClassName(this, getPackageName() + ".activity.ChatActivity");
		intent.putExtra("chatFlag", getIntent().getIntExtra("chatFlag", 0));
		startActivity(intent);
		finish();
	}
}
