package com.quamenix.saleapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the backend stand-in runs in the test's process on a free loopback port, fresh for each
 * test, and the app is pointed at it after its start-up read of the shipped setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer server;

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

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String lastToast() {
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
		click(login, R.id.login);
		waitUntil(() -> login.isFinishing() || lastToast() != null);
		return BaseApplication.getInstance().getUser_2();
	}
}
