package com.welsaro.sdk.callback;

/**
 * Called from worker threads as well as the main thread, so implementations must not assume the UI
 * thread.
 */
public interface YLCallback {
	/**
	 * 结果回调
	 * @param code 结果码，见 YLCallbackCode
	 * @param message 结果说明
	 */
	 void onResult(int code, String message);
}
