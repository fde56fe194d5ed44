// Stand-in for the easemob IM SDK's EMCallBack: told when a call to the chat service has been done.
package com.easemob;

public interface EMCallBack {

	void onSuccess();
}
