// Stand-in for the easemob demo library's HXNotifier: counts the chat messages the user has not read yet.
// No chat server reaches this stand-in, so no message comes in and the count stays where it is.
package com.easemob.applib.model;

public class HXNotifier {

	protected int notificationNum;

	public int getNotificationNum() {
		return notificationNum;
	}
}
