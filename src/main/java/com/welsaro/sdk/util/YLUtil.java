package com.welsaro.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.welsaro.sdk.YLNetPlatform;
import com.welsaro.sdk.callback.YLCallbackCode;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class YLUtil {
	private static final String SP_NAME = "YLSdk";
	private static final String[] URL_KEYS = {"tencent_user", "createOrderUrl", "payPageUrl", "token"};

	public static void setSPString(Context context, String key, String value) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSPString(Context context, String key) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * 从服务器获取 SDK 的地址与 token，结果回调 INIT_SUCCESS 或 INIT_FAILURE
	 */
	public static void getUrl(final Activity activity) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				int serverId = activity.getResources().getIdentifier("yl_server_url", "string", activity.getPackageName());
				String url = activity.getString(serverId) + "geturl?appid=" + getSPString(activity, "AppId");
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						YLNetPlatform.ylCallback.onResult(YLCallbackCode.INIT_FAILURE, httpResponse.getStatusLine().toString());
						return;
					}
					JSONObject jsonObject = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
					if(jsonObject.getString("errorcode").equals("1")) {
						for (String key : URL_KEYS) {
							setSPString(activity, key, jsonObject.getString(key));
						}
						YLNetPlatform.ylCallback.onResult(YLCallbackCode.INIT_SUCCESS, "初始化成功");
					} else {
						YLNetPlatform.ylCallback.onResult(YLCallbackCode.INIT_FAILURE, jsonObject.getString("errordesc"));
					}
				} catch (Exception e) {
					YLNetPlatform.ylCallback.onResult(YLCallbackCode.INIT_FAILURE, e.getMessage());
				}
			}
		}.start();
	}
}
