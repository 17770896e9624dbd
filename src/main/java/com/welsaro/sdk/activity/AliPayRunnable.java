/*
 * Run on the UI thread by JsBridge.go2AliPay; it only starts an AliPayThread, keeping the Alipay
 * call off that thread.
 */
package com.welsaro.sdk.activity;

import android.app.Activity;

class AliPayRunnable implements Runnable {
	@Override
	public void run() {
		new AliPayThread(sActivity, order).start();
	}

	private final Activity sActivity;
	private final String order;

	AliPayRunnable(Activity activity, String payorder) {
		this.sActivity = activity;
		this.order = payorder;
	}

}
