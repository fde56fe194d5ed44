/*
 * Wraps messageAdapter.refreshSelectLast in a Runnable so it can be posted and run later.
 */
package com.galbedor.powerhelp.activity;

class RefreshSelectLastRunnable implements Runnable{

	final ChatActivity activity;
	RefreshSelectLastRunnable(ChatActivity activity){
		this.activity=activity;
	}
	@Override
	public void run() {
		activity.messageAdapter.refreshSelectLast();
	}
}
