/*
 * Previews rings from the primary tab's page through its script interface. Progress is checked
 * only through the calls the app makes back into that WebView: updateState(id, 1) once playback
 * starts, 3 once it stops, and 2 when the download fails. Downloaded files land in
 * RingtoneFileManager.CACHE_DIR, at the path AppRun.ringFile gives for the server and song id.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.sdk.ringtone.RingtoneFileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Previewing a ring from a page: download into the cache folder, play, stop; an incoming call stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RingPreviewTest extends LaterRun {
	private WebView mPage = null;
	private RingJsInterface mJs = null;

	@Before
	public void setUp() throws Exception {
		start();
		// The first WebView in the primary tab's layout, together with the interface the app
		// registered on it. Every test calls mJs and waits on mPage.
		mPage = AppRun.views(mMain.mMainTabGroup.getPrimaryWebViewLayout(), WebView.class).get(0);
		mJs = AppRun.jsinteractive(mPage);
	}

	@Test
	public void previewDownloadsIntoCachePlaysAndStops() throws Exception {
		mJs.playSong(AppRun.pageSong(mServer, "600001"));
		AppRun.untilPageCall(mPage, "updateState('600001', 1)");
		assertTrue(AppRun.ringFile(RingtoneFileManager.CACHE_DIR, mServer, "600001").isFile());

		mJs.stopSong();
		AppRun.untilPageCall(mPage, "updateState('600001', 3)");
	}

	@Test
	public void cachedRingPlaysWithoutServerAndFailedDownloadGives2() throws Exception {
		mJs.playSong(AppRun.pageSong(mServer, "600002"));
		AppRun.untilPageCall(mPage, "updateState('600002', 1)");
		// The third song's JSON is built while the server still runs. After stop(), only 600002,
		// which is already cached, can play.
		String song3 = AppRun.pageSong(mServer, "600003");
		mServer.stop();

		mJs.playSong(AppRun.pageSong(mServer, "600002"));
		AppRun.untilPageCall(mPage, "updateState('600002', 1)");
		mJs.playSong(song3);
		// untilPageCall returns the whole matching call, so the state digit is compared exactly.
		assertEquals("updateState('600003', 2)", AppRun.untilPageCall(mPage, "updateState('600003'"));
	}

	@Test
	public void incomingCallStopsPreview() throws Exception {
		mJs.playSong(AppRun.pageSong(mServer, "600004"));
		AppRun.untilPageCall(mPage, "updateState('600004', 1)");

		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Switching the shadow's call state to ringing is the only trigger here, and the preview
		// must stop on it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppRun.untilPageCall(mPage, "updateState('600004', 3)");
	}
}
