/*
 * Stand-in for Tencent MSDK's WeChat callback activity, a sign-in service that is not part of
 * this project. It only lets WXEntryActivity start.
 */
package com.tencent.msdk.weixin;

import android.app.Activity;

public class BaseWXEntryActivity extends Activity {
}
