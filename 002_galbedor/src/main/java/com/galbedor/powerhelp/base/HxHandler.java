/*
 * Forwards message 1 to activity.hxUIRefresh with arg1 and ignores every other message.
 */
package com.galbedor.powerhelp.base;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新消息未读标记: message 1 carries the unread count in arg1
 */
class HxHandler extends Handler {

    final BaseActivity activity;

    HxHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.hxUIRefresh(msg.arg1);
        }
    }
}
