/*
 * A Timer tick for BackPassActivity. It works out the seconds left in a 60-second window counted
 * from activity.startTime and posts them to activity.handler, because a TimerTask runs off the
 * main thread.
 */
package com.galbedor.powerhelp.activity;

import java.util.TimerTask;

class CountdownTask extends TimerTask{

	final BackPassActivity activity;
	CountdownTask(BackPassActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void run() {
		// For example, 12.5 s elapsed gives 60−12 = 48. At 60 s or later, sec is 0 or less and
		// message 2 is sent instead.
		int sec=60-(int) ((System.currentTimeMillis()-activity.startTime)/1000);
		if(sec<=0)
			activity.handler.obtainMessage(2, sec).sendToTarget();
		else
			activity.handler.obtainMessage(1, sec).sendToTarget();
	}
}
