// Stand-in for the synotor Bluetooth-lock SDK's callback holder (class name as the app's code names
// it); a_2 gets the result code of an open-the-lock call (0 = opened, 48 = timed out).
package com.synotor.sdk;

import android.os.Bundle;

public class b_2 {

	public interface a_2 {
		void a(int resultCode, Bundle extras);
	}
}
