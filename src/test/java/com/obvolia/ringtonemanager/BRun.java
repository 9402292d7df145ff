package com.obvolia.ringtonemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.module.home.SetSongDialogFragment;
import com.obvolia.ringtonemanager.ringtone.MusicCache;
import com.obvolia.ringtonemanager.ringtone.RingtoneWrapper;
import com.obvolia.ringtonemanager.server.net.MHttp;

import example.ringserver.RingServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * What version B's tests share: B's server stand-in running where MHttp points, the ring-back
 * tone mode back at its default, B's players, caches and chosen song started anew (Robolectric
 * keeps static state between tests), room on the device for the music cache, and the ways its
 * screens start: an Intent that a caller sent, or a tab fragment placed in a plain support
 * FragmentActivity, as a host would.
 */
abstract class BRun {
	RingServer mRing = null;

	@Before
	public void ringServer() throws Exception {
		AppConfig.SYSTEM_INTERFACE = AppConfig.SDK;
		MusicCache.musicCache = null;
		ReflectionHelpers.setStaticField(MusicHandler.class, "mh", null);
		ReflectionHelpers.setStaticField(RingtoneWrapper.class, "ringtoneWrapper", null);
		SongAdapter.playSong = null;
		SetSongDialogFragment.from = null;
		ShadowStatFs.registerStats(new File("/"), 100000, 100000, 100000);
		mRing = new RingServer();
		mRing.start(System.getProperty("ringserver.url"));
	}

	/**
	 * Waits until the requests and background tasks that the test started are done: one that ends
	 * after the test posts its answer into the next test's set-up, where a toast finds no
	 * application.
	 */
	@After
	public void stopRingServer() throws Exception {
		ThreadPoolExecutor http = (ThreadPoolExecutor) ReflectionHelpers.<AsyncHttpClient>getStaticField(MHttp.class, "client").getThreadPool();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		AppRun.until("the requests and tasks done", () -> http.getActiveCount() == 0 && tasks.getActiveCount() == 0);
		mRing.stop();
	}

	/** Starts the activity that the given activity asked for last. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("nothing was started");
		}
		return open(intent);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(c, intent).setup().get();
			AppRun.idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		AppRun.idle();
		return host;
	}
}
