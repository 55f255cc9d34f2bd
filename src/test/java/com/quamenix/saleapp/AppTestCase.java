package com.quamenix.saleapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.LoginActivity;

import com.quamenix.saleapp.common.database.utils.DBHelperUtil;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Base of the app's tests: the backend stand-in runs in the test's process on a free loopback port, fresh for each
 * test, and the app is pointed at it after its start-up read of the shipped setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer server;
	private Path seedFile = Paths.get("stubs/server/seed.json");

	@Before
	public void startServer() throws Exception {
		BaseApplication.getInstance().setUser(null);
		// the splash opens the local database at start; tests that start a later screen do the same
		DBHelperUtil.initializeInstance(context());
		server = BackendServer.start(0);
		Constants.URL = server.baseUrl();
		Constants.GETHOSTPORT = server.baseUrl() + "mobile/gethostport.do";
	}

	@After
	public void stopServer() {
		server.stop();
		if (broken != null) {
			broken.stop(0);
		}
		if (hanging != null) {
			try {
				hanging.close();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Restarts the stand-in on the seed data as changed by the given edit. */
	protected void reseed(Consumer<JsonObject> edit) throws Exception {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		edit.accept(seed);
		seedFile = Files.createTempFile("seed", ".json");
		Files.write(seedFile, seed.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = BackendServer.start(0, seedFile);
		Constants.URL = server.baseUrl();
	}

	/** Runs the action with the stand-in down, so that the app's requests fail, then starts it again on its port. */
	protected void whileServerDown(Runnable action) throws Exception {
		int port = server.port();
		server.stop();
		action.run();
		server = BackendServer.start(port, seedFile);
	}

	private ServerSocket hanging;

	/** Points the app at a server that takes requests and never answers, so that its loads stay pending. */
	protected void hangAll() throws Exception {
		hanging = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Constants.URL = "http://127.0.0.1:" + hanging.getLocalPort() + "/saleapp/";
	}

	private HttpServer broken;

	/** Points the app at a server that answers every request with the given body, as a faulty backend would. */
	protected void answerAll(String body) throws Exception {
		if (broken != null) {
			broken.stop(0);
		}
		broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		broken.start();
		Constants.URL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/saleapp/";
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets background threads and the main looper run until the condition holds (10 s at most). */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(context(), cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** The activity that the given one started last, created from its intent as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return start(expected, intent);
	}

	/** The data rows a list shows, without its header and footer views. */
	protected static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast, plain or with CommonTools' custom view. */
	protected String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		if (view != null && view.findViewById(R.id.toast_message) != null) {
			return ((TextView) view.findViewById(R.id.toast_message)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	protected void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** Logs in through the login screen, as a member does; returns the logged-in member. */
	protected User login(String username, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.loginaccount, username);
		type(login, R.id.loginpassword, password);
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.login);
		// the outcome of this login: the screen closes, or it shows a toast of its own
		waitUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return BaseApplication.getInstance().getCurrentUser();
	}
}
