// Stand-in for JPush's JPushInterface (push service): there is no push server here, so nothing is
// ever delivered; it keeps the stopped/resumed state and confirms alias registration.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	/** The broadcast JPush sends when the user opens a notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** The extra of that broadcast holding the push's own extras, as JSON text. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean pushStopped;

	public static void setDebugMode(boolean debug) {
		// no push service, so there is no service log to switch
	}

	public static void init(Context context) {
		pushStopped = false;
	}

	public static void onResume(Context context) {
		// only feeds JPush's usage statistics, which have no server here
	}

	public static void onPause(Context context) {
		// only feeds JPush's usage statistics, which have no server here
	}

	public static void setAlias(Context context, int sequence, String alias) {
		// no push server to register the alias with; its answer would only go to a push receiver
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}
}
