/*
 * Timer task that posts empty message 1 to the activity's handler, so the follow-up work runs off
 * the timer thread.
 */
package com.galbedor.powerhelp;

import java.util.TimerTask;

class DelayedMessageTask extends TimerTask {

    final MainActivity activity;

    DelayedMessageTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(1);
    }

}
