// Stand-in for the synotor Bluetooth-lock SDK's scan callback (class name as the app's code names
// it): each device as it is found, then the whole list when the scan ends.
package com.synotor.sdk;

import java.util.ArrayList;

public interface d {

	void a(String devSnOrMac, int level);

	void a(ArrayList<String> devSnsOrMacs, ArrayList<Integer> levels);
}
