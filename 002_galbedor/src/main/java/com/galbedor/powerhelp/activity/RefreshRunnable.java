/*
 * Wraps messageAdapter.refresh in a Runnable so the refresh can be posted and run later.
 */
package com.galbedor.powerhelp.activity;

class RefreshRunnable implements Runnable{

	final ChatActivity activity;
	RefreshRunnable(ChatActivity activity){
		this.activity=activity;
	}
	@Override
	public void run() {
		activity.messageAdapter.refresh();
	}
}
