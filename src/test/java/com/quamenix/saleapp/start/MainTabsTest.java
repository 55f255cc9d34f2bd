/*
 * Robolectric tests of the app's tab screens and its background services, run against the backend
 * server held in the inherited server field. The tab tests start a tab activity and switch tabs by
 * clicking radio buttons or tab views. They then launch the selected tab's spec Intent through
 * tab() to check which screen it opens. The download tests drive FileDownLoadService by hand
 * through start commands and watch the notification and the installer Intent it starts; one of
 * them uses a local socket that cuts a transfer short. The routing test checks that
 * RoutingProtocolService rewrites the static Constants.URL.
 */
package com.quamenix.saleapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.NewsClasses;
import com.quamenix.saleapp.service.FileDownLoadService;
import com.quamenix.saleapp.service.RoutingProtocolService;
import com.quamenix.saleapp.ui.HomeActivity;
import com.quamenix.saleapp.ui.IndexActivity;
import com.quamenix.saleapp.ui.NewsInfoActivity;
import com.quamenix.saleapp.ui.PersonalActivity;
import com.quamenix.saleapp.ui.SearchActivity;
import com.quamenix.saleapp.ui.TabNewsActivity;
import com.quamenix.saleapp.ui.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

public class MainTabsTest extends AppTestCase {

	/**
	 * Three news classes parsed with Gson, also used by NewsTest under the NewsClassesKey extra;
	 * the anonymous TypeToken subclass keeps the generic ArrayList<NewsClasses> type, which a
	 * plain class literal would erase.
	 */
	static ArrayList<NewsClasses> classes() {
		return new Gson().fromJson("[{\"infoclassid\":\"1\",\"infoclassname\":\"要闻\"},"
				+ "{\"infoclassid\":\"2\",\"infoclassname\":\"本地\"},{\"infoclassid\":\"3\",\"infoclassname\":\"生活\"}]",
				new TypeToken<ArrayList<NewsClasses>>() {
				}.getType());
	}

	/** The activity that a tab's Intent names, created as a real TabHost would. */
	private Activity tab(TabHost host) {
		// Two shadow steps reach the current tab's spec and read the Intent the tab was given as
		// its content.
		Intent content = shadowOf(shadowOf(host).getSpecByTag(host.getCurrentTabTag())).getContentAsIntent();
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(content.getComponent().getClassName());
			return start(cls, content);
		} catch (ClassNotFoundException e) {
			// A class name that cannot be loaded becomes a test failure instead of a checked
			// exception for callers.
			throw new AssertionError(e);
		}
	}

	/** S4: the four tabs open from the bottom bar; Back goes to the news tab, then twice exits. */
	@Test
	public void mainTabsOpenAndBackTwiceExits() {
		TabNewsActivity tabs = start(TabNewsActivity.class,
				new Intent(context(), TabNewsActivity.class).putExtra("NewsClassesKey", classes()));
		TabHost host = tabs.getTabHost();
		// radios and screens are parallel arrays: clicking radios[i] must select tab index i,
		// whose Intent opens an instance of screens[i].
		int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3 };
		Class<?>[] screens = { NewsInfoActivity.class, IndexActivity.class, SearchActivity.class, PersonalActivity.class };
		for (int i = 0; i < radios.length; i++) {
			click(tabs, radios[i]);
			assertEquals(i, host.getCurrentTab());
			assertTrue(screens[i].isInstance(tab(host)));
		}
		// One ACTION_DOWN back event is reused for every press below.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back, sent from the fourth tab, switches to the tab tagged MAIN_ACTIVITY
		// instead of closing.
		tabs.dispatchKeyEvent(back);
		assertEquals("MAIN_ACTIVITY", host.getCurrentTabTag());
		// The second press only shows the exit hint toast, and the activity keeps running.
		tabs.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", lastToast());
		assertTrue(!tabs.isFinishing());
		// A third press straight after the hint finishes the activity.
		tabs.dispatchKeyEvent(back);
		assertTrue(tabs.isFinishing());
	}

	/** S4: a newer version on the server brings the update dialog; 更新 downloads the APK and opens the installer. */
	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		TabNewsActivity tabs = start(TabNewsActivity.class);
		// The update check runs after start and its dialog appears later, so the test polls for
		// it.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The title carries the installed version 1.0 and the message carries the server's 1.1.
		assertEquals("当前版本1.0", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("有新的版本1.1，建议立即更新", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		// btn_pos is the confirm button; it must start FileDownLoadService with the APK URL in the
		// path extra.
		dialog.findViewById(R.id.btn_pos).performClick();
		Intent download = shadowOf(tabs).getNextStartedService();
		assertEquals(FileDownLoadService.class.getName(), download.getComponent().getClassName());
		assertEquals(server.baseUrl() + "upload/webappapk/saleapp.apk", download.getStringExtra("path"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The service is created and given startId 1; the second run below uses startId 2.
		ServiceController<FileDownLoadService> service = Robolectric.buildService(FileDownLoadService.class, download)
				.create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) context()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 tracks the download. Its title is checked at the start and its text
		// once the download is done.
		assertEquals("下载", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
		Application app = (Application) context();
		// The installer Intent is started from the application context once the download finishes,
		// so the test waits on the application's started activities.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file is named from the app name and the version 1.1, and it holds the server
		// package's 187 bytes.
		assertEquals(apk.getName(), context().getString(R.string.app_name) + "_1.1.apk");
		assertEquals(187, apk.length());
		assertEquals("下载完成", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// asked again, the saved APK goes to the installer without a new download
		server.stop();
		Robolectric.buildService(FileDownLoadService.class, download).create().startCommand(0, 2);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	/** S4: a download that stopped midway leaves no package that a new start hands to the installer unfinished. */
	@Test
	public void unfinishedDownloadIsDownloadedAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The expected bytes come from the server's own copy of the package, so the final length
		// can be compared with it.
		byte[] apk = Files.readAllBytes(Paths.get("stubs/server/upload/webappapk/saleapp.apk"));
		// Both starts share the version extra and so aim at the same file name; only the path
		// extra differs.
		Intent download = new Intent(context(), FileDownLoadService.class).putExtra("version", "1.1");
		File dir = new File(context().getExternalCacheDir(), "files");
		// A loopback ServerSocket on a free port, with backlog 1, accepts the first request and
		// never finishes its reply.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The path is put on a copy of the base Intent, so download stays unchanged until the
			// second start.
			Robolectric.buildService(FileDownLoadService.class, new Intent(download).putExtra("path",
					"http://127.0.0.1:" + stalled.getLocalPort() + "/saleapp.apk")).create().startCommand(0, 1);
			try (Socket first = stalled.accept()) {
				// the first download stalls after 100 of the package's bytes
				first.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes());
				first.getOutputStream().write(apk, 0, 100);
				// The wait holds until some file in the cache files directory is exactly 100
				// bytes, which shows the partial write reached disk.
				waitUntil(() -> dir.listFiles() != null && Arrays.stream(dir.listFiles()).anyMatch(f -> f.length() == 100));
				// asked again (as after the process was killed), the package comes whole from the server
				Robolectric.buildService(FileDownLoadService.class,
						download.putExtra("path", server.baseUrl() + "upload/webappapk/saleapp.apk")).create().startCommand(0, 2);
				Application app = (Application) context();
				waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
				// The installed file must match the whole package length, so the 100-byte partial
				// file was not handed over. The stalled socket is still open at this point.
				assertEquals(apk.length, new File(shadowOf(app).getNextStartedActivity().getData().getPath()).length());
			}
		}
	}

	/** S4: restarted by the system after its process was killed, the download service gets no intent and stops. */
	@Test
	public void downloadServiceRestartedWithoutIntentStops() {
		// The service is only created, with no Intent, so onStartCommand can be called by hand
		// with a null Intent and START_FLAG_RETRY.
		FileDownLoadService service = Robolectric.buildService(FileDownLoadService.class).create().get();
		service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** S6: HomeActivity opens by intent with its three tabs. */
	@Test
	public void homeActivityOpensByIntent() {
		HomeActivity home = start(HomeActivity.class);
		TabHost host = home.getTabHost();
		// HomeActivity's first tab opens IndexActivity, and home_tab_personal switches to
		// PersonalActivity.
		assertTrue(tab(host) instanceof IndexActivity);
		click(home, R.id.home_tab_personal);
		assertTrue(tab(host) instanceof PersonalActivity);
	}

	/** S7: TestActivity opens by intent with its video web view. */
	@Test
	public void testActivityOpensByIntent() {
		TestActivity test = start(TestActivity.class);
		assertNotNull(test.findViewById(R.id.webView));
	}

	/** S8: the routing service asks the saved routing host and follows the address it gives. */
	@Test
	public void routingFollowsSavedHost() {
		// Constants.URL is static and is pointed at local port 1, so only the routing reply can
		// turn it into the server's base URL.
		Constants.URL = "http://127.0.0.1:1/saleapp/";
		// commit, unlike apply, writes synchronously, so the saved host under the localhost key is
		// in place before the service is created.
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("localhost", "127.0.0.1:" + server.port()).commit();
		ServiceController<RoutingProtocolService> routing = Robolectric.buildService(RoutingProtocolService.class)
				.create();
		try {
			// The wait ends once the service has set Constants.URL to exactly the server's base
			// URL.
			waitUntil(() -> server.baseUrl().equals(Constants.URL));
		} finally {
			// The service is destroyed in finally, so it stops even when the wait fails.
			routing.destroy();
		}
	}
}
