/*
 * Copies the "resultStatus" and "result" entries of the raw result map; an absent key leaves that
 * field null.
 */
package com.galbedor.managepro.alipay;

import java.util.Map;

/**
 * 支付宝支付结果 (the map returned by PayTask.payV2)
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
