package com.obvolia.ringtonemanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.obvolia.ringtonemanager.ui.base.BaseTabGroup;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.ringtone.RingtoneFileManager;

import example.device.ContactsProvider;
import example.device.MediaProvider;
import example.device.SoundInfo;
import example.tonebox.ToneBoxServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * Lets the given time pass while the screen is drawn every 16 ms, which is what runs view
	 * animations: nothing draws under Robolectric unless the run does. As a screen's frame does,
	 * each draw first stamps the window's drawing time, the clock that view animations read.
	 */
	public static void frames(android.app.Activity activity, long millis) {
		View decor = activity.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			idle(16);
			ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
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

	// ---- ring jobs: the media provider, media info for MediaPlayer, the pages' calls ----

	/**
	 * Registers the media provider stand-in (in place of Robolectric's, which refuses _data) and
	 * lets MediaPlayer learn each sound's length from its file (SoundInfo). The app fixes its ring,
	 * cache and picture folders (RingtoneFileManager) at the first test of the run, while
	 * Robolectric gives each test a new external storage folder: the device's external storage is
	 * pointed back at the app's folders, which are emptied of an earlier test's files.
	 */
	public static MediaProvider media() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(new File(RingtoneFileManager.RING_DIR).getParentFile()
				.getParentFile().getParentFile().toPath());
		final Field path = DataSource.class.getDeclaredField("dataSource");
		path.setAccessible(true);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				try {
					int duration = SoundInfo.durationMillis((String) path.get(source));
					return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		for (String dir : new String[] {RingtoneFileManager.RING_DIR, RingtoneFileManager.CACHE_DIR,
				RingtoneFileManager.IMAGE_DIR}) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
		return Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
	}

	/** Adds one of the phone's own rings (its sound file and its media row); returns its URI. */
	public static Uri systemRing(MediaProvider media, String title, boolean ring, boolean notification,
			boolean alarm) throws Exception {
		File folder = RuntimeEnvironment.getTempDirectory().createIfNotExists("system_media").toFile();
		return media.addSystemRing(folder, title, "Android", ring, notification, alarm);
	}

	/** The JSON a page passes for one of the server stand-in's songs. */
	public static String pageSong(ToneBoxServer server, String id) throws Exception {
		JSONObject s = new JSONObject(server.songJson(id));
		JSONObject song = new JSONObject().put("songId", s.getString("songId")).put("url", s.getString("ringUrl"))
				.put("singer", s.getString("singerName")).put("songName", s.getString("name"))
				.put("price", s.getString("price")).put("albumPic", s.getString("albumPic"))
				.put("validDate", s.getString("validDate")).put("notCrbt", "0");
		return new JSONObject().put("song", song).toString();
	}

	/** The ring file's path in the given folder for a server song, as the app names it. */
	public static File ringFile(String dir, ToneBoxServer server, String id) throws Exception {
		JSONObject s = new JSONObject(server.songJson(id));
		return new File(dir, RingtoneFileManager.getRingtoneFileName(s.getString("singerName"), s.getString("name"),
				"48000", id, s.getString("price"), s.getString("validDate"), "0"));
	}

	/** The views of a type under root, depth first. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Clicks tab pos of a tab group (its children alternate: tab, page) and returns the page. */
	public static View showTab(BaseTabGroup group, int pos) {
		group.getChildAt(pos * 2).performClick();
		idle(100);
		return group.getChildAt(pos * 2 + 1);
	}

	/** The bridge that the Selection tab's page calls as jsinteractive. */
	public static <T> T selectionPage(MainLayout main) {
		return jsinteractive(views(main.mMainTabGroup.getPrimaryWebViewLayout(), WebView.class).get(0));
	}

	@SuppressWarnings("unchecked")
	public static <T> T jsinteractive(WebView page) {
		return (T) shadowOf(page).getJavascriptInterface("jsinteractive");
	}

	/**
	 * Runs the main looper one task at a time (the app posts each call to its page) until the page
	 * is told something starting with the given script; returns that script. When nothing is due,
	 * the clock moves 1 ms, which lets a drawing frame lift a layout barrier; timed events such as
	 * the end of a sound are not brought forward.
	 */
	public static String untilPageCall(WebView page, String start) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		String last = shadowOf(page).getLastLoadedUrl();
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (looper.isIdle()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			}
			if (looper.isIdle()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the page was not told " + start + "; last: " + last);
				}
				Thread.sleep(20);
				continue;
			}
			looper.runOneTask();
			String url = shadowOf(page).getLastLoadedUrl();
			if (url != last && url != null && url.startsWith("javascript:" + start)) {
				return url.substring("javascript:".length());
			}
			last = url;
		}
	}

	/** Waits until the latest toast says the given text. */
	public static void untilToast(final String text) throws Exception {
		until("toast " + text, new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
