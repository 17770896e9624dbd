/*
 * Hosts the payment flow in a full-screen WebView. onCreate posts the stored order to the URL
 * saved as createOrderUrl on a background thread; when errorcode is 1 it builds the pay page URL
 * from the returned order id and the saved token and passes it to the main-thread handler, which
 * loads it. The page then drives the rest through JsBridge, and Alipay results return to the same
 * handler as RQF_PAY messages that are forwarded to the game's callback. The static activity, view
 * and handler are shared with the helper classes and are overwritten each time the activity is
 * created.
 */
package com.welsaro.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsaro.sdk.YLNetPlatform;
import com.welsaro.sdk.alipay.AlipayResult;
import com.welsaro.sdk.callback.YLCallbackCode;
import com.welsaro.sdk.util.YLUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PayActivity extends Activity {
	private static Activity sActivity = null;
	private static WebView webView = null;
	/**
	 * Created in onCreate, so it is bound to the main looper and messages sent from worker threads
	 * are handled on the UI thread; it stays null until this activity has been created.
	 */
	static Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webView = new WebView(sActivity);
		setContentView(webView);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case YLCallbackCode.WEB_PAY:
					// The url is placed in the bundle by the order thread below.
					String url = msg.getData().get("url").toString();
					showWebView(url, sActivity);
					break;
				case YLCallbackCode.RQF_PAY:
					AlipayResult result = new AlipayResult(msg.obj.toString());
					if(result.getResultStatus() != null) {
						// The status string is parsed as an int and passed through as the code,
						// for example 9000 (PAY_SUCCESS) or 6001 (PAY_CANCEL), with the memo as
						// the message.
						YLNetPlatform.ylCallback.onResult(Integer.parseInt(result.getResultStatus()), result.getMemo());
					} else {
						YLNetPlatform.ylCallback.onResult(YLCallbackCode.ERROR, "支付失败");
					}
					// Only a status of 9000 closes the activity; every other result leaves the
					// page open.
					if(result.getResultStatus() != null && Integer.parseInt(result.getResultStatus()) == YLCallbackCode.PAY_SUCCESS) {
						sActivity.finish();
					}
					break;
				}
			};
		};
		
		// Errors from order creation reach the callback from this worker thread, while success
		// goes through the handler so the WebView is touched only on the UI thread.
		new Thread(){
				@Override
				public void run() {
					super.run();
					HttpPost httpPost = new HttpPost(YLUtil.getSPString(sActivity, "createOrderUrl"));
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("title", YLNetPlatform.order.getTitle()));
					pairs.add(new BasicNameValuePair("cporderid", YLNetPlatform.order.getCpOrderId()));
					// The float is turned into text in Java's default form, so 6.0f is sent as
					// 6.0.
					pairs.add(new BasicNameValuePair("money", YLNetPlatform.order.getMoney()+""));
					pairs.add(new BasicNameValuePair("cpinfo", YLNetPlatform.order.getCpInfo()));
					pairs.add(new BasicNameValuePair("appid", YLUtil.getSPString(sActivity, "AppId")));
					// Set by YLNetPlatform.pay from the account lookup before this activity is
					// started.
					pairs.add(new BasicNameValuePair("accountid", YLNetPlatform.account_id));
					
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
							JSONObject jsonObject = new JSONObject(body);
							// errorcode is compared as text, and only the value 1 counts as
							// success.
							if(jsonObject.getString("errorcode").equals("1")) {
								Message msg = new Message();
								msg.what = YLCallbackCode.WEB_PAY;
								Bundle bundle = new Bundle();
								// For example, payPageUrl P, orderid 42 and token T give
								// P?orderId=42&token=T.
								String url = YLUtil.getSPString(sActivity, "payPageUrl")+"?orderId="+
								jsonObject.getString("orderid")+"&token="+YLUtil.getSPString(sActivity, "token");
								bundle.putString("url", url);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								// Any other errorcode is reported as ERROR with the server's
								// errordesc.
								YLNetPlatform.ylCallback.onResult(YLCallbackCode.ERROR, jsonObject.getString("errordesc"));
							}
						} else {
							YLNetPlatform.ylCallback.onResult(YLCallbackCode.ERROR, httpResponse.getStatusLine().toString());
						}
					} catch (Exception e) {
						YLNetPlatform.ylCallback.onResult(YLCallbackCode.ERROR, e.getMessage());
					}
				}
			}.start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private static void showWebView(String url, Activity sActivity) {
		// JavaScript has to be enabled so the page can call the android bridge methods.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSaveFormData(true);
		webView.setBackgroundColor(Color.WHITE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			//当网页上的任何链接被点击后，都回调到这个方法中；
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				view.loadUrl(url);
				return false;
			}
		});
		// Exposes closePage and go2AliPay to page scripts under the name android.
		webView.addJavascriptInterface(new JsBridge(sActivity), "android");
		webView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key finishes the whole activity rather than going back in the page
				// history.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					sActivity.finish();
				}
				return false;
			}
		});		
		webView.loadUrl(url);
	}
}
