package com.quamenix.saleapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app the way a user does, with Robolectric as the host: the manifest's launcher activity is created with
 * the application class, against the backend at the address of the shipped setting (start the backend stand-in
 * first, see README). It plays the host's part only: it creates each activity that the app starts from its intent,
 * creates each tab's activity as a real TabHost would, runs the main looper's clock for the time it waits, prints
 * each screen's name and writes a PNG of it to target/screens/, until the main tabs show.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

	private int shot;

	@Test
	public void start() throws Exception {
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		Class<?> cls = Class.forName(found.get(0).activityInfo.name);
		Activity activity = show(cls, launcher.setClassName(RuntimeEnvironment.getApplication(), cls.getName()));
		long end = System.currentTimeMillis() + 60000;
		while (!(activity instanceof TabActivity) && System.currentTimeMillis() < end) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = show(Class.forName(next.getComponent().getClassName()), next);
			}
		}
		if (!(activity instanceof TabActivity)) {
			throw new AssertionError("the main tabs did not show; last screen: " + activity.getClass().getSimpleName());
		}
		TabHost tabs = ((TabActivity) activity).getTabHost();
		for (int i = 0; ; i++) {
			tabs.setCurrentTab(i);
			if (tabs.getCurrentTab() != i || tabs.getCurrentTabTag() == null) {
				break;
			}
			Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
			if (content != null) {
				show(Class.forName(content.getComponent().getClassName()), content);
			}
		}
		tabs.setCurrentTab(0);
		snap(activity, activity.getClass().getSimpleName());
	}

	private Activity show(Class<?> cls, Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		for (int i = 0; i < 50; i++) {
			idle();
		}
		System.out.println("screen: " + cls.getSimpleName());
		snap(activity, cls.getSimpleName());
		return activity;
	}

	private void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private void snap(Activity activity, String name) throws Exception {
		Screens.snap(activity, String.format("%02d-%s", ++shot, name));
	}
}
