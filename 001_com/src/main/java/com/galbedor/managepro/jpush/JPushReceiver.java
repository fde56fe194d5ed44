/*
 * Broadcast receiver that reacts only to the opened-notification action, starting SplashActivity
 * with the two notification ints taken from the push's JSON extras.
 */
package com.galbedor.managepro.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galbedor.managepro.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送接收：用户点开通知后，从启动页打开推送的消息（notifyFlag：1-通知公告 2-意见反馈 3-我的报修，notifyResId：其id）
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent splash = new Intent(context, SplashActivity.class);
			// NEW_TASK is required because a receiver's context is not an activity.
			splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// Unparsable extras or a missing key throw JSONException, which is logged; the
				// splash still starts, without the ints, or with only notifyFlag if notifyResId
				// alone was missing.
				JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
				splash.putExtra("notifyFlag", extras.getInt("notifyFlag"));
				splash.putExtra("notifyResId", extras.getInt("notifyResId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			context.startActivity(splash);
		}
	}
}
