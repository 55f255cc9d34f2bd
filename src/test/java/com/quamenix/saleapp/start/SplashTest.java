package com.quamenix.saleapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.FileMessage;
import com.quamenix.saleapp.entity.NewsClasses;
import com.quamenix.saleapp.ui.ShopActivity;
import com.quamenix.saleapp.ui.SplashActivity;
import com.quamenix.saleapp.ui.TabNewsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SplashTest extends AppTestCase {

	/** S1: the splash loads the base data, logs the saved account in again, syncs its cash tickets, opens the tabs. */
	@Test
	public void splashReachesTabsWithSavedAccount() {
		context().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("username", "buyer01")
				.putString("pwd", "123456").putString("id", "1").commit();
		SplashActivity splash = start(SplashActivity.class);
		Intent tabs = waitForTabs(splash);
		@SuppressWarnings("unchecked")
		ArrayList<NewsClasses> classes = (ArrayList<NewsClasses>) tabs.getSerializableExtra("NewsClassesKey");
		assertEquals("要闻", classes.get(0).getInfoclassname());
		assertEquals(4, FileMessage.getInstance().getAreas().size());
		assertEquals("buyer01", BaseApplication.getInstance().getCurrentUser().getUserName());
		assertTrue(CashTicketTable.getCountByMemberId("1") > 0);
		assertTrue(splash.isFinishing());
	}

	/** S1: the splash waits out its time (here 20 s) on the host's clock, without holding the main thread meanwhile. */
	@Test
	public void splashWaitsWithoutHoldingTheMainThread() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
		ReflectionHelpers.setField(controller.get(), "sleepTime", 20000);
		SplashActivity splash = controller.setup().get();
		long begin = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() - begin > 3000);
		assertTrue(System.currentTimeMillis() - begin < 10000);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		waitForTabs(splash);
	}

	/** S1: a saved account that has never logged in (lognum 0) or whose password changed is not logged in again. */
	@Test
	public void savedAccountNotLoggedInWithoutLognumOrWithWrongPassword() {
		for (String[] account : new String[][] { { "newuser", "123456" }, { "buyer02", "654321" } }) {
			context().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("username", account[0])
					.putString("pwd", account[1]).commit();
			waitForTabs(start(SplashActivity.class));
			assertNull(BaseApplication.getInstance().getCurrentUser());
		}
	}

	/** S1: the session state is held by the running application, which works as the app's context. */
	@Test
	public void sessionIsHeldByTheRunningApplication() {
		assertEquals(context().getPackageName(), BaseApplication.getInstance().getPackageName());
	}

	/** S2: tapping the splash ad opens its shop; back from the shop the tabs open once the data is loaded. */
	@Test
	public void splashAdOpensShopThenTabs() throws Exception {
		// the host lookup waits until the ad has been tapped, so the data steps cannot overtake the tap
		AtomicReference<CountDownLatch> gate = new AtomicReference<>(new CountDownLatch(1));
		HttpServer hostPort = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hostPort.createContext("/", exchange -> {
			try {
				gate.get().await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = ("{\"targeturl\":\"" + server.baseUrl() + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		hostPort.start();
		try {
			Constants.GETHOSTPORT = "http://127.0.0.1:" + hostPort.getAddress().getPort() + "/";
			SplashActivity splash = null;
			for (int i = 0; splash == null; i++) {
				SplashActivity s = start(SplashActivity.class);
				long end = System.currentTimeMillis() + 2000;
				waitUntil(() -> s.findViewById(R.id.splash_iv_ad).getTag() != null || System.currentTimeMillis() > end);
				if (s.findViewById(R.id.splash_iv_ad).getTag() != null) {
					splash = s;
				} else {
					// the splash's threads share one lock in no set order: the data steps went first, no ad this start
					assertTrue(i < 4);
					gate.getAndSet(new CountDownLatch(1)).countDown();
					waitForTabs(s);
				}
			}
			SplashActivity shown = splash;
			// a tap whose ad request gets no reply body says so, and a later tap still opens the ad
			String url = Constants.URL;
			Constants.URL = url.replace("/saleapp/", "/elsewhere/");
			click(shown, R.id.splash_iv_ad);
			waitUntil(() -> "无法打开广告".equals(lastToast()));
			Constants.URL = url;
			click(shown, R.id.splash_iv_ad);
			waitUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
			Intent shop = shadowOf(shown).getNextStartedActivity();
			assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
			assertEquals(1, shop.getIntExtra("shopid", 0));
			gate.get().countDown();
			waitUntil(() -> clockRuns() && shown.isLoadFinish);
			assertTrue(shadowOf(shown).peekNextStartedActivity() == null);
			shadowOf(shown).receiveResult(shop, Activity.RESULT_OK, null);
			waitForTabs(shown);
		} finally {
			gate.get().countDown();
			hostPort.stop(0);
		}
	}

	/** S3: with the server down the splash offers 退出 / 离线使用; offline opens the tabs in offline mode. */
	@Test
	public void serverDownOffersExitOrOffline() {
		server.stop();
		SplashActivity splash = start(SplashActivity.class);
		Dialog dialog = waitForDialog();
		assertEquals("退出系统", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		dialog.findViewById(R.id.btn_neg).performClick();
		assertTrue(Constants.isOfflineModel);
		TabNewsActivity tabs = next(splash, TabNewsActivity.class);
		waitUntil(() -> true);
		assertEquals("MAIN_ACTIVITY", tabs.getTabHost().getCurrentTabTag());

		SplashActivity again = start(SplashActivity.class);
		assertTrue(!Constants.isOfflineModel);
		Dialog exit = waitForDialog();
		exit.findViewById(R.id.btn_pos).performClick();
		assertTrue(again.isFinishing());
		assertTrue(shadowOf(again).peekNextStartedActivity() == null);
	}

	/** S5: the JPush message broadcast shows its toast on the splash. */
	@Test
	public void pushMessageShowsToast() {
		SplashActivity splash = start(SplashActivity.class);
		context().sendBroadcast(new Intent(SplashActivity.MESSAGE_RECEIVED_ACTION).putExtra("message", "满减开始")
				.putExtra("extras", "{\"shopid\":1}"));
		waitUntil(() -> lastToast() != null);
		assertEquals("message : 满减开始\nextras : {\"shopid\":1}\n", lastToast());
		waitForTabs(splash);
	}

	/** The splash holds its screen for five seconds from its start on the host's clock, which runs meanwhile. */
	private Intent waitForTabs(SplashActivity splash) {
		waitUntil(() -> clockRuns() && shadowOf(splash).peekNextStartedActivity() != null);
		Intent tabs = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabNewsActivity.class.getName(), tabs.getComponent().getClassName());
		return tabs;
	}

	private static boolean clockRuns() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return true;
	}

	private Dialog waitForDialog() {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
