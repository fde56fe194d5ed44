// Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay here, so every payment answers
// "cancelled by the user" (resultStatus 6001), i.e. unpaid. Only tests may set resultStatus to
// "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		result.put("result", "");
		result.put("memo", "");
		return result;
	}

	public String pay(String orderInfo, boolean showPayLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
