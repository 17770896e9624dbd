package com.welsaro.sdk.activity;

import android.app.Activity;

class AliPayRunnable implements Runnable {
	final JsBridge bridge;

	@Override
	public void run() {
		new AliPayThread(this, sActivity, order).start();
	}

	private final Activity sActivity;
	private final String order;

	AliPayRunnable(JsBridge jsBridge, Activity activity, String payorder) {
		bridge = jsBridge;
		this.sActivity = activity;
		this.order = payorder;
	}

}
