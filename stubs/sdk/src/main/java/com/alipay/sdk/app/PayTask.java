// Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay here, so every payment answers
// "cancelled by the user" (resultStatus 6001), i.e. unpaid. No member changes
// that (only a test may, by reflection, to reach a caller's paid path).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static String resultStatus = "6001";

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
