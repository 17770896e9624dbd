/*
 * Object the pay page's JavaScript reaches under the name android; its methods are called on a
 * WebView thread, so each one hands its work to the UI thread before touching the activity.
 */
package com.welsaro.sdk.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

class JsBridge {
	private final Activity sActivity;
	
	JsBridge(Activity activity) {
    	sActivity = activity;
    }
	
	@JavascriptInterface
	public void closePage(final String response, final boolean isClose){
		sActivity.runOnUiThread(new CloseRunnable(response, sActivity, isClose));
	}
	
	@JavascriptInterface
	public void go2AliPay(final String order) {
		sActivity.runOnUiThread(new AliPayRunnable(sActivity, order));
	}
}
