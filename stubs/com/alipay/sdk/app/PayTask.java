/*
 * Stand-in for Alipay's client, a billing service that is not part of this project.
 * It answers unpaid (6001) in Alipay's result form; only a test's own call to setPaid makes it
 * answer 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String order) {
		if (paid) {
			return "resultStatus={9000};memo={支付成功};result={" + order + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
