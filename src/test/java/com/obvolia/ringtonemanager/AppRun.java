package com.obvolia.ringtonemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import example.device.ContactsProvider;
import example.tonebox.ToneBoxServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Test helper: starts the app as its launcher does and takes it through start-up. Robolectric keeps
 * static state between tests, so the app's singletons are dropped before each start.
 */
public final class AppRun {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	private AppRun() {
	}

	public static void resetSingletons() throws Exception {
		for (String name : new String[] {"com.obvolia.ringtonemanager.SystemConfiguration",
				"com.obvolia.ringtonemanager.SysCfgDbOperator", "com.obvolia.ringtonemanager.crbt.CRBTManager",
				"com.obvolia.sdk.ringtone.RingtoneMgrWrapper", "com.obvolia.sdk.ringtone.RingtoneFileManager",
				"com.obvolia.sdk.contacts.ContactsManager", "com.obvolia.sdk.SimplePlayer"}) {
			Field field = Class.forName(name).getDeclaredField("INSTANCE");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Starts the operator's server stand-in where the hosts file points the code's hosts: 127.0.0.1:80. */
	public static ToneBoxServer server() throws java.io.IOException {
		ToneBoxServer server = new ToneBoxServer();
		server.start(80);
		return server;
	}

	/** Registers the contacts provider stand-in: the phone's contacts, empty until a test adds some. */
	public static ContactsProvider contacts() {
		return Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
	}

	/** A later run: the size is stored and the guide was seen. */
	public static void seenBefore() {
		SystemConfiguration.getInstance().setScreenSize(WIDTH, HEIGHT);
		SystemConfiguration.getInstance().setFirstTime(false);
	}

	public static ActivityController<MainActivity> launch(Intent intent) {
		// The guide's clouds animate for ever: frames run only as the clock moves, so idling ends.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		controller.setup();
		idle(100);
		return controller;
	}

	/** Runs the main looper, and its delayed messages, for the given time of the app's clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the given time pass while the screen is drawn every 16 ms, which is what runs view animations. */
	public static void frames(android.app.Activity activity, long millis) {
		View decor = activity.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			idle(16);
			decor.draw(canvas);
		}
	}

	/**
	 * Runs what is due, one frame on: with the choreographer paused, a pending layout pass holds
	 * later messages back until the clock reaches its frame.
	 */
	public static void idle() {
		idle(20);
	}

	public static View content(MainActivity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		return root.getChildCount() == 0 ? null : root.getChildAt(0);
	}

	/** Waits out the splash (its timer runs on a worker thread and the wall clock) until MainLayout shows. */
	public static void untilMainLayout(MainActivity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (activity.mMainLayout == null || content(activity) != activity.mMainLayout) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the main layout did not show");
			}
			Thread.sleep(50);
			idle(100);
		}
	}

	/** Waits, running the main looper, until the condition holds (work done on the app's own threads). */
	public static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting: " + what);
			}
			Thread.sleep(20);
			idle(50);
		}
	}
}
