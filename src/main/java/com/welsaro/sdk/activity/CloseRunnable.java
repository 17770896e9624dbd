/*
 * Runs on the UI thread for JsBridge.closePage: shows the page's message as a long toast and, when
 * asked, finishes the activity.
 */
package com.welsaro.sdk.activity;

import android.app.Activity;
import android.widget.Toast;

class CloseRunnable implements Runnable {
	@Override
	public void run() {
		// Only responses longer than one character produce a toast.
		if(response.length()>1) {
			Toast.makeText(sActivity, response, Toast.LENGTH_LONG).show();
		}
		if(isClose) {
			sActivity.finish();
		}
	}

	private final String response;
	private final Activity sActivity;
	private final boolean isClose;
	
	CloseRunnable(String response, Activity activity, boolean isClose) {
		this.response = response;
		this.sActivity = activity;
		this.isClose = isClose;
	}

}
