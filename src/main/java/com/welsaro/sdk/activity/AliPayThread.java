/*
 * Calls Alipay's PayTask on this worker thread with the order string the web page supplied, then
 * sends the raw result to PayActivity.
 */
package com.welsaro.sdk.activity;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.welsaro.sdk.callback.YLCallbackCode;

class AliPayThread extends Thread {
	AliPayThread(Activity activity, String payorder) {
		super();
		this.sActivity = activity;
		this.order = payorder;
	}

	private final Activity sActivity;
	private final String order;

	@Override
	public void run() {
		PayTask alipay = new PayTask(sActivity);
		String result = alipay.pay(order);

		Message msg = new Message();
		// RQF_PAY makes the handler parse the result and report it to the game callback.
		msg.what = YLCallbackCode.RQF_PAY;
		msg.obj = result;
		PayActivity.handler.sendMessage(msg);
	}
}
