/*
 * Swaps the recording animation image on the handler's thread. Each message's what value is used
 * directly as an index into recordAnimFrames, so senders must keep it within that array's bounds.
 */
package com.galbedor.powerhelp.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 更换度动画图片
 */
class AnimationFrameHandler extends Handler{
	final ChatActivity activity;
	AnimationFrameHandler(ChatActivity activity){
		this.activity=activity;
	}
	@Override
	public void handleMessage(Message msg) {
		activity.recordAnimImage.setImageDrawable(activity.recordAnimFrames[msg.what]);
	}
}
