/*
 * Drives the running MainActivity, started by start(), through the More tab, the share panel, push
 * notifications and page statistics. It checks results in toasts, views and three static stores
 * that record calls: MobclickAgent.EVENTS, Platform.SHARED and FeedbackAgent's counters. Views are
 * reached by child index, so the tab order and the child order of MoreLayout, the share panel and
 * the settings group are checked as well. Work that ends after a click or call is waited out with
 * AppRun.idle or AppRun.until before each assertion. A push reaches the same activity through the
 * notification's intent, which the test delivers with pause, newIntent and resume.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;

import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.SettingsTabGroup;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.ringtonemanager.ui.maintabview.CustomerLayout;
import com.obvolia.ringtonemanager.ui.maintabview.MoreLayout;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The More tab (clean cache, feedback), sharing a song, push messages and usage events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MoreShareAndPushTest extends LaterRun {
	private static final String SONG = "{\"song\":{\"songId\":\"600001\",\"url\":\"http://api.tonebox.example/ring/600001.wav\","
			+ "\"singer\":\"歌手一\",\"songName\":\"铃声一\",\"price\":\"2\",\"albumPic\":\"http://api.tonebox.example/pic/600001.png\","
			+ "\"validDate\":\"2030-01-01\",\"notCrbt\":\"0\"}}";

	@Before
	public void setUp() throws Exception {
		// The stores are static, so they are emptied before start(). Reads by position, such as
		// Platform.SHARED.get(i), and the started count of 1 then include only this test's calls.
		MobclickAgent.EVENTS.clear();
		Platform.SHARED.clear();
		// No starts counted and no failure armed, so the first feedback click opens the page
		// normally.
		FeedbackAgent.started = 0;
		FeedbackAgent.failure = null;
		start();
	}

	@After
	public void tearDown() {
		// Disarms any failure the feedback test set, so it cannot carry into a later test through
		// the static field.
		FeedbackAgent.failure = null;
	}

	/**
	 * Returns the newest recorded usage event as an array, read by the assertions as index 0 the
	 * event id, 1 the parameter map or null, and 2 the duration or null. If nothing was recorded,
	 * index -1 throws and the test fails.
	 */
	private static Object[] lastEvent() {
		return MobclickAgent.EVENTS.get(MobclickAgent.EVENTS.size() - 1);
	}

	@Test
	public void cleanCacheDeletesCachedFilesAndTellsSizeFreed() throws Exception {
		File cache = new File(RingtoneFileManager.CACHE_DIR);
		cache.mkdirs();
		for (String name : new String[] {"a.wav", "b.wav"}) {
			RandomAccessFile file = new RandomAccessFile(new File(cache, name), "rw");
			// Each file is 1572865 bytes, 1.5 MiB plus one byte, so the pair is 3145730 bytes, two
			// bytes over 3 MiB. The toast below must still say 3MB.
			file.setLength(3 * 1024 * 1024 / 2 + 1);
			file.close();
		}
		// Clears toasts left over from startup, so the wait below sees only the clean-cache toast.
		ShadowToast.reset();

		// Tab index 4 is the More tab. Its child 1 is clicked here to clean the cache, and child 2
		// is clicked in the next test for feedback.
		MoreLayout more = (MoreLayout) AppRun.showTab(mActivity.mMainLayout.mMainTabGroup, 4);
		more.getChildAt(1).performClick();
		// The toast may come after performClick returns, so the test polls for it.
		AppRun.until("the clean-cache toast", () -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("已清理缓存3MB", ShadowToast.getTextOfLatestToast());
		// The files are gone but the folder remains, since listFiles returns an empty array here
		// and not null.
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	public void feedbackStartsTheFeedbackPageOrTellsItFailed() throws Exception {
		MoreLayout more = (MoreLayout) AppRun.showTab(mActivity.mMainLayout.mMainTabGroup, 4);
		more.getChildAt(2).performClick();
		// One click counts as one start of the feedback page.
		assertEquals(1, FeedbackAgent.started);

		// Arms a failure for the next start. The click must then end in a toast rather than an
		// exception.
		FeedbackAgent.failure = new IllegalStateException("no feedback page");
		more.getChildAt(2).performClick();
		assertEquals("打开反馈页面失败", ShadowToast.getTextOfLatestToast());
		// The count stays at 1, so the failed attempt added no start.
		assertEquals(1, FeedbackAgent.started);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void shareSongToWeiboWechatMomentsAndQq() throws Exception {
		ViewGroup share = mActivity.mMainLayout.mShareLayout;
		String[] platforms = {"SinaWeibo", "WechatMoments", "QQ"};
		// Each pass opens the share panel for the same song and clicks panel child 2 + i. Children
		// 2, 3 and 4 therefore match SinaWeibo, WechatMoments and QQ, both in platforms[] and in
		// the order of Platform.SHARED.
		for (int i = 0; i < 3; i++) {
			// Reset on each pass, so the toast checked at the end of the pass comes from this
			// share only; for WechatMoments it stays null.
			ShadowToast.reset();
			// Calls shareSong as the page's script would and expects 0 for the accepted song JSON.
			// The panel shows once the looper has run.
			assertEquals(0, AppRun.<RingJsInterface>selectionPage(mActivity.mMainLayout).shareSong(SONG));
			AppRun.idle(100);
			assertEquals(View.VISIBLE, share.getVisibility());
			share.getChildAt(2 + i).performClick();
			AppRun.idle(100);

			// Choosing a platform hides the panel as INVISIBLE, not GONE.
			assertEquals(View.INVISIBLE, share.getVisibility());
			Object[] shared = Platform.SHARED.get(i);
			assertEquals(platforms[i], shared[0]);
			Map<String, Object> params = (Map<String, Object>) shared[1];
			// The share text must quote the song name in curly quotes. The text itself is passed
			// as the failure message, so a mismatch prints it.
			assertTrue((String) params.get("text"), ((String) params.get("text")).contains("\u201c铃声一\u201d"));
			assertEquals("http://api.tonebox.example/pic/600001.png", params.get("imageUrl"));
			assertEquals("op_share", lastEvent()[0]);
			// A WechatMoments share that went through shows no message.
			assertEquals(i == 1 ? null : "分享成功", ShadowToast.getTextOfLatestToast());
		}
		// Platform-only fields: the Moments share also carries the ring's URL as musicUrl plus a
		// fixed page URL, and QQ carries a fixed title and titleUrl.
		Map<String, Object> moments = (Map<String, Object>) Platform.SHARED.get(1)[1];
		assertEquals("http://api.tonebox.example/ring/600001.wav", moments.get("musicUrl"));
		assertEquals("http://www.tunes.example", moments.get("url"));
		Map<String, Object> qq = (Map<String, Object>) Platform.SHARED.get(2)[1];
		assertEquals("分享铃音", qq.get("title"));
		assertEquals("http://www.tunes.example", qq.get("titleUrl"));
	}

	@Test
	public void shareWithoutItsLocalImageFails() throws Exception {
		// Replaces the picture URL with a bare file name and deletes that file from IMAGE_DIR. The
		// share then refers to a local image that does not exist.
		String song = SONG.replace("http://api.tonebox.example/pic/600001.png", "600001.jpg");
		new File(RingtoneFileManager.IMAGE_DIR, "600001.jpg").delete();
		AppRun.<RingJsInterface>selectionPage(mActivity.mMainLayout).shareSong(song);
		AppRun.idle(100);
		// Child 4 is the QQ button, as in the share loop above.
		mActivity.mMainLayout.mShareLayout.getChildAt(4).performClick();
		AppRun.idle(100);

		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		// The share fails before anything is handed to a platform.
		assertTrue(Platform.SHARED.isEmpty());
	}

	@Test
	public void pushMessageNotificationOpensItsPageAndBackClosesIt() throws Exception {
		String url = "http://api.ringtones.example/tag/best.do?notice=1";
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.addCategory("com.obvolia.ringtonemanager");
		push.putExtra(JPushInterface.EXTRA_TITLE, "新铃声");
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "本周新铃声上架");
		// The page URL travels as JSON in the extra field. The notification later passes it on to
		// MainActivity as the com.obvolia.sdk.url extra.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}");
		// The receiver asks its senders for the app's own JPUSH_MESSAGE permission; the app holds it
		// (uses-permission), as JPush's service in the app's package does, so the broadcast arrives.
		Context app = mActivity.getApplicationContext();
		app.sendBroadcast(push);
		AppRun.idle(100);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message is posted under notification id 1, with the ticker taken from the message
		// extra and the title from the title extra.
		Notification notification = shadowOf(nm).getNotification(1);
		assertNotNull("no notification posted", notification);
		assertEquals("本周新铃声上架", notification.tickerText.toString());
		assertEquals("新铃声", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// Sending the content intent records the activity start rather than switching screens. The
		// intent is read back from the application shadow and delivered by hand below.
		notification.contentIntent.send();
		Intent open = shadowOf(mActivity.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(url, open.getStringExtra("com.obvolia.sdk.url"));
		// MainActivity is singleTask: the running one gets the intent and shows the page on resume.
		mController.pause().newIntent(open).resume();
		AppRun.idle(100);

		View notice = mActivity.mMainLayout.mNotificationWebViewLayout;
		assertEquals(View.VISIBLE, notice.getVisibility());
		// The notice layout holds one WebView, and that WebView was asked to load the pushed URL.
		assertEquals(url, shadowOf(AppRun.views(notice, WebView.class).get(0)).getLastLoadedUrl());

		// Back is consumed while the notice shows: the layout field is cleared and the view leaves
		// the window.
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(mActivity.mMainLayout.mNotificationWebViewLayout);
		assertFalse(notice.isAttachedToWindow());

		// Shown once: a later pause and resume opens nothing, nor does a push with an empty URL.
		mController.pause().resume();
		AppRun.idle(100);
		assertNull(mActivity.mMainLayout.mNotificationWebViewLayout);
		// A copy of the same intent with an empty URL shows no page either.
		mController.pause().newIntent(new Intent(open).putExtra("com.obvolia.sdk.url", "")).resume();
		AppRun.idle(100);
		assertNull(mActivity.mMainLayout.mNotificationWebViewLayout);
	}

	@Test
	public void pushedPageOpenedAtStartIsShownOnce() throws Exception {
		String url = "http://api.ringtones.example/tag/best.do?notice=1";
		// Cold start with the URL already in the launch intent, whereas in the test above it
		// arrives through newIntent.
		ActivityController<MainActivity> pushed = AppRun.launch(new Intent(Intent.ACTION_MAIN).putExtra("com.obvolia.sdk.url", url));
		AppRun.untilMainLayout(pushed.get());
		MainLayout main = pushed.get().mMainLayout;
		assertEquals(url, shadowOf(AppRun.views(main.mNotificationWebViewLayout, WebView.class).get(0)).getLastLoadedUrl());
		// Closes the page as the back key would. The resume after it must not reopen the page,
		// even though the activity's launch intent still carries the URL.
		main.handleBackEvent();
		pushed.pause().resume();
		AppRun.idle(100);
		assertNull(main.mNotificationWebViewLayout);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pageAndAppUsageEventsReachUmeng() throws Exception {
		RingJsInterface page = AppRun.selectionPage(mActivity.mMainLayout);
		page.recordEvent("open_best_page");
		assertEquals("open_best_page", lastEvent()[0]);
		assertNull(lastEvent()[1]);

		// The page reports a statistic as JSON. The eventId, params and duration land at indexes
		// 0, 1 and 2, and a duration of 12.5 is recorded as the integer 12, with the fraction
		// dropped.
		page.onStatsEvent("{\"eventId\":\"play_page\",\"duration\":12.5,\"params\":{\"songId\":\"600001\",\"singerName\":\"歌手一\"}}");
		assertEquals("play_page", lastEvent()[0]);
		assertEquals("600001", ((Map<String, String>) lastEvent()[1]).get("songId"));
		assertEquals("歌手一", ((Map<String, String>) lastEvent()[1]).get("singerName"));
		assertEquals(12, lastEvent()[2]);

		// With no duration, index 2 is null; with no params, as in the next call, index 1 is null.
		page.onStatsEvent("{\"eventId\":\"search_page\",\"params\":{\"key\":\"铃声\"}}");
		assertEquals("search_page", lastEvent()[0]);
		assertEquals("铃声", ((Map<String, String>) lastEvent()[1]).get("key"));
		assertNull(lastEvent()[2]);

		page.onStatsEvent("{\"eventId\":\"category_page\"}");
		assertEquals("category_page", lastEvent()[0]);
		assertNull(lastEvent()[1]);

		// Tab 3 holds a CustomerLayout whose child 1 is a SettingsTabGroup. Clicking the group's
		// child 4 must record op_show_contacts_crbt.
		CustomerLayout settings = (CustomerLayout) AppRun.showTab(mActivity.mMainLayout.mMainTabGroup, 3);
		SettingsTabGroup group = (SettingsTabGroup) settings.getChildAt(1);
		group.getChildAt(4).performClick();
		AppRun.idle(100);
		assertEquals("op_show_contacts_crbt", lastEvent()[0]);
	}
}
