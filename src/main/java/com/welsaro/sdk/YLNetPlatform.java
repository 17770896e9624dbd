/*
 * Entry point for the host app: init stores the app id and result callback, and pay looks up an
 * account id for the given Tencent user, then opens PayActivity. State reaches PayActivity through
 * public static fields (activity, order, callback, account id), so each pay call replaces the
 * previous order and callback. Every failure that pay catches is reported through the callback
 * with code ERROR.
 */
package com.welsaro.sdk;

import android.app.Activity;
import android.content.Intent;

import com.welsaro.sdk.activity.PayActivity;
import com.welsaro.sdk.callback.YLCallback;
import com.welsaro.sdk.callback.YLCallbackCode;
import com.welsaro.sdk.util.YLUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class YLNetPlatform {
	private static YLNetPlatform ylNetPlatform = null;
	public static Activity sActivity = null;
	public static Order order = null;
	public static YLCallback ylCallback;
	public static String account_id = null;
	
	public static YLNetPlatform getInstance() {
		if(ylNetPlatform == null) {
			ylNetPlatform = new YLNetPlatform();
		}
		return ylNetPlatform;
	}
	
	/**
	 * 初始化
	 */
	public void init(Activity activity, final String appid, YLCallback yl) {
		sActivity = activity;
		ylCallback = yl;
		// Saved under the key AppId; PayActivity reads it back and sends it as appid when creating
		// the order.
		YLUtil.setSPString(activity, "AppId", appid);
		YLUtil.getUrl(activity);
	}
	
	/**
	 * 支付
	 */
	public void pay(final Activity activity, final String tencent_user, Order o, YLCallback yl) {
		sActivity = activity;
		order = o;
		ylCallback = yl;
		
		// The lookup runs off the calling thread, so error callbacks are invoked from this
		// background thread rather than the UI thread.
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				// The stored value is used as a URL prefix that must already hold a query string,
				// because the user parameter is appended with & rather than ?.
				String url = YLUtil.getSPString(activity, "tencent_user")+"&tencent_user="+tencent_user;
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						try {
							JSONObject jObject = new JSONObject(body);
							// Kept static so PayActivity can send it as accountid; a missing key
							// throws JSONException and ends in the ERROR callback instead of
							// opening the page.
							account_id = jObject.getString("account_id");
							Intent intent = new Intent(activity, PayActivity.class);
							activity.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
							ylCallback.onResult(YLCallbackCode.ERROR, e.getMessage());
						}
					} else {
						// Any status other than 200 is reported with the whole status line as the
						// message.
						ylCallback.onResult(YLCallbackCode.ERROR, httpResponse.getStatusLine().toString());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					ylCallback.onResult(YLCallbackCode.ERROR, e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					ylCallback.onResult(YLCallbackCode.ERROR, e.getMessage());
				}
			}
		}.start();
	}
}
