/*
 * Result codes passed to YLCallback.onResult; WEB_PAY and RQF_PAY also serve as PayActivity's
 * handler message types. PayActivity forwards the parsed Alipay status unchanged as the code, so
 * the PAY_ values describe that number.
 */
package com.welsaro.sdk.callback;

public abstract class YLCallbackCode {
	public static final int INIT_SUCCESS = 1;
	public static final int INIT_FAILURE = 2;
	public static final int LOGIN_SUCCESS = 3;
	public static final int LOGIN_FAILURE = 4;
	public static final int WEB_PAY = 5;
	public static final int RQF_PAY = 6;
	public static final int ERROR = 0;
	public static final int PAY_SUCCESS = 9000;
	public static final int PAY_FAIL = 4000;
	public static final int PAY_CANCEL = 6001;
	public static final int PAY_PROGRESS = 8000;
	public static final int NET_ERROR = 6002;
}
