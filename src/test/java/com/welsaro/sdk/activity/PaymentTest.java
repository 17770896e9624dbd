package com.welsaro.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.welsaro.sdk.Order;
import com.welsaro.sdk.YLNetPlatform;
import com.welsaro.sdk.callback.YLCallback;
import com.welsaro.sdk.callback.YLCallbackCode;
import com.welsaro.sdk.util.YLUtil;
import com.welsaro.server.YLServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lua.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
	private final YLCallback callback = (code, message) -> results.add(code + " " + message);
	private YLServer server;
	private Activity game;

	@Before
	public void startServer() throws Exception {
		server = new YLServer(18080);
		server.start();
		game = Robolectric.setupActivity(Cocos2dxActivity.class);
	}

	@After
	public void stopServer() {
		PayTask.setPaid(false);
		server.stop();
	}

	/** The next callback result, as "code message", running the main looper while it waits. */
	private String nextResult() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String result = results.poll(10, TimeUnit.MILLISECONDS);
			if (result != null) {
				return result;
			}
		}
		throw new AssertionError("no callback");
	}

	private void init(String appid) {
		YLNetPlatform.getInstance().init(game, appid, callback);
	}

	private PayActivity pay(float money) throws InterruptedException {
		Order order = new Order();
		order.setTitle("60 元宝");
		order.setCpOrderId("cp-1");
		order.setMoney(money);
		order.setCpInfo("server 1");
		YLNetPlatform.getInstance().pay(game, "qq-user-1", order, callback);
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			Thread.sleep(10);
			started = shadowOf(game).getNextStartedActivity();
		}
		assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(PayActivity.class, started).setup().get();
	}

	private static WebView webView(PayActivity page) throws InterruptedException {
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return webView;
	}

	@Test
	public void initStoresTheSdkAddressesFromTheServer() throws Exception {
		init("10086");
		assertEquals(YLCallbackCode.INIT_SUCCESS + " 初始化成功", nextResult());
		assertEquals("http://localhost:18080/pay", YLUtil.getSPString(game, "payPageUrl"));
		assertEquals("http://localhost:18080/order", YLUtil.getSPString(game, "createOrderUrl"));

		init("");
		assertEquals(YLCallbackCode.INIT_FAILURE + " appid 不能为空", nextResult());

		server.stop();
		init("10086");
		assertTrue(nextResult().startsWith(YLCallbackCode.INIT_FAILURE + " "));
	}

	@Test
	public void payLoadsThePayPageOfANewOrder() throws Exception {
		init("10086");
		nextResult();
		String url = shadowOf(webView(pay(6))).getLastLoadedUrl();
		assertTrue(url, url.matches("http://localhost:18080/pay\\?orderId=\\d+&token=" + YLUtil.getSPString(game, "token")));

		pay(0);
		assertEquals(YLCallbackCode.ERROR + " 金额必须大于0", nextResult());

		YLUtil.setSPString(game, "createOrderUrl", YLUtil.getSPString(game, "payPageUrl"));
		pay(6);
		assertTrue(nextResult().startsWith(YLCallbackCode.ERROR + " "));

		server.stop();
		YLNetPlatform.getInstance().pay(game, "qq-user-1", new Order(), callback);
		assertTrue(nextResult().startsWith(YLCallbackCode.ERROR + " "));
	}

	@Test
	public void thePayPageBridgeRunsAlipayAndClosesThePage() throws Exception {
		init("10086");
		nextResult();
		PayActivity page = pay(6);
		JsBridge bridge = (JsBridge) shadowOf(webView(page)).getJavascriptInterface("android");
		bridge.go2AliPay("out_trade_no=\"1\"");
		assertEquals(YLCallbackCode.PAY_CANCEL + " 用户中途取消", nextResult());
		assertFalse(page.isFinishing());
		PayTask.setPaid(true);
		bridge.go2AliPay("out_trade_no=\"1\"");
		assertEquals(YLCallbackCode.PAY_SUCCESS + " 支付成功", nextResult());
		assertTrue(page.isFinishing());

		page = pay(6);
		((JsBridge) shadowOf(webView(page)).getJavascriptInterface("android")).closePage("已取消支付", true);
		assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}
}
