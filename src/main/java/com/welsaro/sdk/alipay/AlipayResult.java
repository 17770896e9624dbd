package com.welsaro.sdk.alipay;

/**
 * 解析支付宝的支付结果：resultStatus={…};memo={…};result={…}
 */
public class AlipayResult {
	private final String resultStatus;
	private final String memo;

	public AlipayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	private static String getValue(String rawResult, String key) {
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = rawResult.indexOf("}", start);
		return end < 0 ? null : rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
