/*
 * Exercises the me screen and tab, my rings, the change-ring pager, the collection, the set-song
 * dialog and settings. Server data comes from mRing, supplied by the BRun superclass, and from
 * plain HTTP requests, while system rings and contacts are placed in the device providers through
 * AppRun. A screen is opened by starting it from a bare FragmentActivity caller and then building
 * it from the Intent the caller sent. Static lists the app keeps between screens are reset before
 * each test, and the SDK's static box is emptied after each one. Results that arrive
 * asynchronously are awaited with AppRun.until, and the looper is idled after each click.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Contact;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.module.activity.VipActivity;
import com.obvolia.ringtonemanager.module.clips.ClipsActivity;
import com.obvolia.ringtonemanager.module.home.ChooseContactDialogFragment;
import com.obvolia.ringtonemanager.module.home.SetSongDialogFragment;
import com.obvolia.ringtonemanager.module.me.ChangeMyRingActivity;
import com.obvolia.ringtonemanager.module.me.LoveSongListActivity;
import com.obvolia.ringtonemanager.module.me.LoveSongListFragment;
import com.obvolia.ringtonemanager.module.me.MainMeFragment;
import com.obvolia.ringtonemanager.module.me.MeActivity;
import com.obvolia.ringtonemanager.module.me.MyRingActivity;
import com.obvolia.ringtonemanager.module.me.SettingsActivity;
import com.obvolia.ringtonemanager.module.me.VipDeadlineActivity;
import com.obvolia.ringtonemanager.ringtone.MusicCache;
import com.obvolia.ringtonemanager.server.net.MHttp;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.fb.FeedbackAgent;

import example.device.ContactsProvider;
import example.device.MediaProvider;
import example.device.SoundInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Version B's "me" part: the me tab and screen, my rings, the collection, setting a song as a ring, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends BRun {
	/**
	 * The signed-in phone in every test. It is stored under the "phone" preference or typed into
	 * the me screen's dialog.
	 */
	private static final String PHONE = "13800138000";

	/**
	 * BOX is a static list read by the SDK interface. It is cleared while holding its lock, the
	 * same lock the adding code takes, so a tone added in one test does not show up in the next.
	 */
	@After
	public void emptySdkBox() {
		synchronized (RingbackManagerInterface.BOX) {
			RingbackManagerInterface.BOX.clear();
		}
	}

	/**
	 * These static lists outlive a test. Resetting them keeps earlier loves and contacts from
	 * leaking in. The chooser's data field is reached by reflection.
	 */
	@Before
	public void freshState() {
		LoveSongListFragment.myLoves = new ArrayList<Song>();
		SetSongDialogFragment.contacts = new ArrayList<Contact>();
		ReflectionHelpers.setStaticField(ChooseContactDialogFragment.class, "data", new ArrayList<Contact>());
	}

	@Test
	public void meScreenAndTabLoadLovesAndOpenTheirScreens() throws Exception {
		// The expiry is stored as yyyyMMdd, and the me screen must show it as 2027-12-31.
		mRing.setVipExpiry(PHONE, "20271231");
		FragmentActivity caller = caller();
		MeActivity.startActivity(caller);
		Activity me = opened(caller, MeActivity.class).get();
		// The me screen first asks for the phone in a dialog. Typing PHONE and pressing the
		// positive button loads that phone's data.
		Dialog ask = ShadowDialog.getLatestDialog();
		AppRun.views(ask.getWindow().getDecorView(), EditText.class).get(0).setText(PHONE);
		((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final TextView date = (TextView) me.findViewById(R.id.tvDate);
		AppRun.until("VIP date", () -> "2027-12-31".equals(date.getText().toString()));
		// Each label is matched by its text through click(View, String), and entries[i] must start
		// screens[i].
		String[] entries = {"续费", "我的铃音", "我的收藏", "铃声剪辑", "设置"};
		Class<?>[] screens = {VipActivity.class, MyRingActivity.class, LoveSongListActivity.class, ClipsActivity.class,
				SettingsActivity.class};
		for (int i = 0; i < entries.length; i++) {
			click(me.getWindow().getDecorView(), entries[i]);
			assertStarted(me, screens[i]);
		}

		// Loves are added through the server in order, and the tab lists them newest first:
		// 700008, then 700003.
		love(PHONE, "700003", "700008");
		host(MainMeFragment.newInstance());
		AppRun.until("loves", () -> loves().equals(Arrays.asList("700008", "700003")));
		// Emptying the static list and stopping the server means the second tab can only fill its
		// loves from the app's cache.
		LoveSongListFragment.myLoves = new ArrayList<Song>();
		mRing.stop();
		// A garbage collection while the request is out: the looper is not run until it is done.
		FragmentActivity tab = Robolectric.setupActivity(FragmentActivity.class);
		// commitNow attaches the fragment at once, so its request is already out when the garbage
		// collection runs.
		tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MainMeFragment.newInstance()).commitNow();
		System.gc();
		AppRun.until("loves from the cache", () -> loves().equals(Arrays.asList("700008", "700003")));
		// ids[i] is clicked, and screens[i] must be the activity it starts.
		int[] ids = {R.id.ivClips, R.id.ivRing, R.id.ivCollect, R.id.ivSet, R.id.ivDate};
		screens = new Class<?>[] {ClipsActivity.class, MyRingActivity.class, LoveSongListActivity.class,
				SettingsActivity.class, VipDeadlineActivity.class};
		for (int i = 0; i < ids.length; i++) {
			tab.findViewById(ids[i]).performClick();
			AppRun.idle();
			assertStarted(tab, screens[i]);
		}
	}

	@Test
	public void settingsChangeThePhoneClearTheCacheAndOpenTheirPages() throws Exception {
		// The stored phone must appear in the phone field when settings open.
		PreferenceUtil.putString(App.context, "phone", PHONE);
		love("13900139000", "700011");
		FragmentActivity caller = caller();
		SettingsActivity.startActivity(caller);
		SettingsActivity settings = opened(caller, SettingsActivity.class).get();
		EditText phone = (EditText) settings.findViewById(R.id.etPhone);
		assertEquals(PHONE, phone.getText().toString());
		View root = settings.getWindow().getDecorView();
		// The first click comes before the field is changed. The 10-digit number then draws the
		// format error toast, and the 11-digit one is stored and loads that phone's loves.
		click(root, "修改");
		phone.setText("1390013900");
		click(root, "修改");
		assertEquals(settings.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
		phone.setText("13900139000");
		click(root, "修改");
		assertEquals("13900139000", PreferenceUtil.getString(App.context, "phone", ""));
		AppRun.until("the new phone's loves", () -> loves().equals(Arrays.asList("700011")));

		// A ring is cached first so that clearing has a known size to report.
		String ring = mRing.baseUrl() + "file/ring/700001.wav";
		MusicCache.getInstance().cacheFileSync(ring);
		long size = MusicCache.getInstance().getCacheFile(ring).length();
		settings.findViewById(R.id.ivClear).performClick();
		AppRun.idle();
		// The toast shows the size in megabytes with at most two decimals. For example, 1572864
		// bytes is 1.5 and shows as 1.5M.
		assertEquals("共清除缓存: " + new DecimalFormat("0.##").format(size / (1024f * 1024f)) + "M",
				ShadowToast.getTextOfLatestToast());
		assertNull(MusicCache.getInstance().getCacheFile(ring));

		// Each of the two counters must rise by exactly one after one click on feedback.
		int synced = FeedbackAgent.synced, started = FeedbackAgent.started;
		settings.findViewById(R.id.ivFeedback).performClick();
		AppRun.idle();
		assertEquals(synced + 1, FeedbackAgent.synced);
		assertEquals(started + 1, FeedbackAgent.started);
		settings.findViewById(R.id.ivAbout).performClick();
		AppRun.idle();
		assertStarted(settings, AboutActivity.class);
		settings.findViewById(R.id.ivHelp).performClick();
		AppRun.idle();
		assertStarted(settings, HelpActivity.class);
	}

	@Test
	public void myRingShowsTheCurrentRingsPlaysThemAndOpensTheirChange() throws Exception {
		PreferenceUtil.putString(App.context, "phone", PHONE);
		// PHONE is made a CRBT user with 700001 in its box, and system rings are placed for the
		// incoming-call and notification defaults.
		mRing.setCrbtUser(PHONE, true);
		mRing.addToBox(PHONE, "700001");
		MediaProvider media = AppRun.media();
		Uri ring = AppRun.systemRing(media, "晨光", true, false, false);
		Uri sms = AppRun.systemRing(media, "叮铃", false, true, false);
		RingtoneManager.setActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_RINGTONE, ring);
		RingtoneManager.setActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_NOTIFICATION, sms);
		FragmentActivity caller = caller();
		MyRingActivity.startActivity(caller);
		ActivityController<MyRingActivity> controller = opened(caller, MyRingActivity.class);
		final MyRingActivity my = controller.get();
		// The CRBT line is filled asynchronously, so the test waits for it. The ring and SMS lines
		// come from the media provider.
		AppRun.until("the CRBT", () -> "晚风轻唱".equals(text(my, R.id.tvCrbtName)));
		assertEquals("林小雨", text(my, R.id.tvCrbtSinger));
		assertEquals("有效期至  2027-12-31", text(my, R.id.tvCrbtValidDate));
		assertEquals("晨光", text(my, R.id.tvRingName));
		assertEquals("Android", text(my, R.id.tvRingSinger));
		assertEquals("叮铃", text(my, R.id.tvSmsName));

		final MediaPlayer player = MusicHandler.getInstance().mediaPlayer;
		// Clicking the parent of each picture must set the player's data source, in order, to the
		// ring's file path, the SMS ring's file path and the CRBT's server URL. The test then
		// waits for playback. Pausing the screen must stop it.
		int[] pictures = {R.id.ivRing, R.id.ivSms, R.id.ivCrbt};
		String[] sounds = {dataOf(ring), dataOf(sms), mRing.baseUrl() + "file/ring/700001.wav"};
		for (int i = 0; i < pictures.length; i++) {
			((View) my.findViewById(pictures[i]).getParent()).performClick();
			assertEquals(DataSource.toDataSource(sounds[i]), shadowOf(player).getDataSource());
			AppRun.until("playing " + sounds[i], () -> player.isPlaying());
		}
		controller.pause();
		assertFalse(player.isPlaying());

		// Each change link starts ChangeMyRingActivity and passes the matching titles entry as its
		// "title" extra.
		int[] changes = {R.id.tvCrbtChange, R.id.tvRingChange, R.id.tvSmsChange};
		String[] titles = {"我的彩铃", "来电铃声", "短信铃声"};
		for (int i = 0; i < changes.length; i++) {
			my.findViewById(changes[i]).performClick();
			AppRun.idle();
			assertEquals(titles[i], assertStarted(my, ChangeMyRingActivity.class).getStringExtra("title"));
		}

		// With no incoming-call default set, a freshly opened screen must still show the SMS
		// ring's name.
		RingtoneManager.setActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_RINGTONE, null);
		MyRingActivity.startActivity(caller);
		assertEquals("叮铃", text(opened(caller, MyRingActivity.class).get(), R.id.tvSmsName));
	}

	@Test
	public void changeMyRingPagesTheBoxOrTheHotSongsWithTheLoves() throws Exception {
		PreferenceUtil.putString(App.context, "phone", PHONE);
		// Switches the box source to the server before the server data below is read.
		server();
		mRing.setCrbtUser(PHONE, true);
		mRing.addToBox(PHONE, "700002");
		love(PHONE, "700005");
		String[] titles = {"我的彩铃", "来电铃声", "短信铃声"};
		// The first ten songs of mRing's list 13572857. The ring and SMS titles must show these on
		// their first page.
		List<String> hot = mRing.songs(13572857).subList(0, 10);
		for (String title : titles) {
			FragmentActivity caller = caller();
			ChangeMyRingActivity.startActivity(caller, title);
			ChangeMyRingActivity change = opened(caller, ChangeMyRingActivity.class).get();
			assertEquals(title, text(change, R.id.tvTitle));
			final ViewPager pager = (ViewPager) change.findViewById(R.id.viewPager);
			// Only the CRBT title shows the box, here 700002, on page 0.
			List<String> first = "我的彩铃".equals(title) ? Arrays.asList("700002") : hot;
			AppRun.until(title + " first page", () -> songs(pager, 0).equals(first));
			View heart = change.findViewById(R.id.ivRingLove);
			// A touch on the heart's right quarter moves the pager to page 1 and selects the
			// heart. A touch on its left quarter moves back to page 0. For a 200 px wide heart,
			// these are x = 150 and x = 50.
			touch(heart, heart.getWidth() * 3 / 4);
			assertEquals(1, pager.getCurrentItem());
			assertTrue(heart.isSelected());
			AppRun.until(title + " loves", () -> songs(pager, 1).equals(Arrays.asList("700005")));
			touch(heart, heart.getWidth() / 4);
			assertEquals(0, pager.getCurrentItem());
		}
	}

	@Test
	public void changeMyRingRecreatedPausesTheLovesItLeaves() throws Exception {
		PreferenceUtil.putString(App.context, "phone", PHONE);
		love(PHONE, "700005");
		AppRun.media();
		FragmentActivity caller = caller();
		ChangeMyRingActivity.startActivity(caller, "来电铃声");
		// The screen is recreated before paging, and leaving the loves page must still stop the
		// song started on it.
		final ViewPager pager = (ViewPager) opened(caller, ChangeMyRingActivity.class).recreate().get().findViewById(R.id.viewPager);
		pager.setCurrentItem(1);
		AppRun.until("the loves", () -> songs(pager, 1).equals(Arrays.asList("700005")));
		action(list(pager, 1), 0, R.id.expandable_toggle_button);
		AppRun.until("playing", () -> MusicHandler.getInstance().isPlaying());
		pager.setCurrentItem(0);
		assertFalse(MusicHandler.getInstance().isPlaying());
	}

	@Test
	public void crbtBoxListsInBothModesSetsDefaultReordersDeletesAndPlaysItsClips() throws Exception {
		PreferenceUtil.putString(App.context, "phone", PHONE);
		// Added while holding BOX's lock. The provider is not yet switched to the server, so page
		// 0 must list this SDK tone.
		synchronized (RingbackManagerInterface.BOX) {
			RingbackManagerInterface.BOX.add(new ToneInfo("600001", "SDK铃", null, "歌手", "2", "2027-01-01"));
		}
		final ViewPager sdk = (ViewPager) changeMyRing("我的彩铃").findViewById(R.id.viewPager);
		AppRun.until("the SDK's box", () -> songs(sdk, 0).equals(Arrays.asList("600001")));

		// From here on, the box comes from the server.
		server();
		AppRun.media();
		mRing.setCrbtUser(PHONE, true);
		mRing.addToBox(PHONE, "700001");
		mRing.addToBox(PHONE, "700002");
		mRing.addToBox(PHONE, "700004");
		// Marking a song failed gives its row a different status label from row 0, which is
		// labelled as the default.
		mRing.markFailed(PHONE, "700004");
		mRing.setVipExpiry(PHONE, "20271231");
		// A code is obtained, then a clip of song 700003 from second 5 to second 10 is ordered.
		// The clip joins the box fourth, so its id is read at index 3.
		request("crbt/getvalidatecode/" + PHONE + ".do");
		request("crbt/orderclip.do?phone=" + PHONE + "&vcode=" + mRing.lastCode(PHONE) + "&songId=700003&begin=5&end=10");
		final String clip = mRing.box(PHONE).get(3);
		mRing.markFailed(PHONE, clip);
		final ViewPager pager = (ViewPager) changeMyRing("我的彩铃").findViewById(R.id.viewPager);
		AppRun.until("the server's box", () -> songs(pager, 0).equals(Arrays.asList("700001", "700002", "700004", clip)));
		ListView list = list(pager, 0);
		assertEquals("默认", rowText(list, 0, R.id.tvHot));
		assertEquals("设置失败", rowText(list, 2, R.id.tvHot));

		// Playing the clip row must use its ringUrl. That file lasts 5000 ms, which is end 10
		// minus begin 5 seconds.
		action(list, 3, R.id.expandable_toggle_button);
		String cut = ((Song) list.getAdapter().getItem(3)).ringUrl;
		assertEquals(DataSource.toDataSource(cut), shadowOf(MusicHandler.getInstance().mediaPlayer).getDataSource());
		assertEquals(5000, SoundInfo.durationMillis(cut));
		// Setting row 1 as the default makes 700002 the server's default song.
		action(list, 1, R.id.tvSetDefault);
		AppRun.untilToast("设置成功");
		assertEquals("700002", mRing.defaultSong(PHONE));
		// The toasts are reset each time, so untilToast waits for this click's toast and not an
		// earlier one. Setting the two failed rows again changes their statuses on the server.
		for (int row : new int[] {2, 3}) {
			ShadowToast.reset();
			action(list, row, R.id.tvSetDefault);
			AppRun.untilToast("设置成功");
		}
		assertEquals("ACTIVE_SUCCESS", mRing.status(PHONE, "700004"));
		assertEquals("UPLOAD_SUCCESS", mRing.status(PHONE, clip));
		// Deleting row 0 must remove it both from the server box and from the shown list.
		action(list, 0, R.id.tvDelete);
		AppRun.untilToast("删除成功");
		assertEquals(Arrays.asList("700002", "700004", clip), mRing.box(PHONE));
		assertEquals(Arrays.asList("700002", "700004", clip), songs(list));
		// A reopened screen lists three rows, each with its own status label in box order.
		final ViewPager again = (ViewPager) changeMyRing("我的彩铃").findViewById(R.id.viewPager);
		AppRun.until("the box again", () -> songs(again, 0).size() == 3);
		String[] states = {"默认", "设置成功", "审核中"};
		for (int i = 0; i < states.length; i++) {
			assertEquals(states[i], rowText(list(again, 0), i, R.id.tvHot));
		}
	}

	@Test
	public void collectionListsTheLovesAndDeletesOne() throws Exception {
		PreferenceUtil.putString(App.context, "phone", PHONE);
		// The collection lists loves newest first: 700003, 700002, 700001.
		love(PHONE, "700001", "700002", "700003");
		AppRun.media();
		FragmentActivity caller = caller();
		LoveSongListActivity.startActivity(caller);
		LoveSongListActivity loves = opened(caller, LoveSongListActivity.class).get();
		final ListView list = (ListView) loves.findViewById(R.id.list_view);
		AppRun.until("the loves", () -> songs(list).equals(Arrays.asList("700003", "700002", "700001")));
		// The row is opened with its toggle before its delete action is clicked.
		action(list, 1, R.id.expandable_toggle_button);
		action(list, 1, R.id.tvDelete);
		AppRun.untilToast("删除成功");
		assertEquals(Arrays.asList("700003", "700001"), mRing.loves(PHONE));
		assertEquals(Arrays.asList("700003", "700001"), songs(list));
	}

	@Test
	public void setSongSetsTheRingsAndContactsShowsThemAgainAndTakesTheSongOff() throws Exception {
		AppRun.media();
		ContactsProvider contacts = AppRun.contacts();
		// The second contact is given a custom ringtone URI, and setting the song must replace it.
		long li = contacts.addContact("李四", "LI SI", "13900139000");
		long zhang = contacts.addContact("张三", "ZHANG SAN", PHONE);
		ContentValues gone = new ContentValues();
		gone.put(ContactsContract.Contacts.CUSTOM_RINGTONE, "content://gone/ring");
		App.context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, gone, "_id = " + zhang, null);
		ChangeMyRingActivity change = changeMyRing("来电铃声");
		final ViewPager pager = (ViewPager) change.findViewById(R.id.viewPager);
		AppRun.until("the hot songs", () -> !songs(pager, 0).isEmpty());
		ListView list = list(pager, 0);
		Song song = (Song) list.getAdapter().getItem(0);
		// The setting action opens the set-song dialog. Its contact toggle opens the chooser,
		// where the PHONE contact is checked; the phone, SMS and clock toggles are then selected
		// and confirmed.
		action(list, 0, R.id.tvSetting);
		click(setSong(change), R.id.tvContactRing);
		chooseContact(change, "张三");
		View dialog = setSong(change);
		assertTrue(dialog.findViewById(R.id.tvContactRing).isSelected());
		click(dialog, R.id.tvPhoneRing);
		click(dialog, R.id.tvSmsRing);
		click(dialog, R.id.tvClockRing);
		click(dialog, R.id.ivComfirm);
		AppRun.untilToast("设置成功");
		Uri ring = RingtoneManager.getActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_RINGTONE);
		// The song is saved under the ringtones directory as its name plus .mp3. The ringtone,
		// notification and alarm defaults, and the chosen contact, must all point to the same
		// media URI, while the other contact keeps no ringtone.
		File file = new File(AppConfig.getRingtonesDir(), song.name + ".mp3");
		assertTrue(file.isFile());
		assertTrue(MusicCache.getInstance().getCacheFile(song.ringUrl) != null);
		assertEquals(file.getPath(), dataOf(ring));
		assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_ALARM));
		assertEquals(ring.toString(), ringOf(zhang));
		assertNull(ringOf(li));

		ShadowToast.reset();
		// Reopened for the song now in use, the dialog must show all four toggles selected.
		// Unchecking the contact and the SMS toggle must leave the ringtone and alarm defaults
		// unchanged, change the notification default and clear the contact's ringtone.
		action(list, 0, R.id.tvSetting);
		dialog = setSong(change);
		for (int toggle : new int[] {R.id.tvPhoneRing, R.id.tvSmsRing, R.id.tvClockRing, R.id.tvContactRing}) {
			assertTrue(dialog.findViewById(toggle).isSelected());
		}
		click(dialog, R.id.tvContactRing);
		chooseContact(change, "张三");
		dialog = setSong(change);
		assertFalse(dialog.findViewById(R.id.tvContactRing).isSelected());
		click(dialog, R.id.tvSmsRing);
		click(dialog, R.id.ivComfirm);
		AppRun.untilToast("设置成功");
		assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_RINGTONE));
		assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_ALARM));
		assertFalse(ring.equals(RingtoneManager.getActualDefaultRingtoneUri(App.context, RingtoneManager.TYPE_NOTIFICATION)));
		assertNull(ringOf(zhang));
	}

	// ---- helpers ----

	/** The set-song dialog's view. */
	private static View setSong(FragmentActivity a) {
		// Finds the dialog fragment by the tag it was shown with, its class's simple name, so it
		// must be showing.
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(SetSongDialogFragment.class.getSimpleName());
		return f.getDialog().getWindow().getDecorView();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		AppRun.idle();
	}

	/** Checks or unchecks a contact in the contact chooser, and goes back. */
	private static void chooseContact(FragmentActivity a, final String name) throws Exception {
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag(ChooseContactDialogFragment.class.getSimpleName());
		final ListView list = (ListView) f.getDialog().findViewById(R.id.list);
		// Waits until the chooser lists four contacts, clicks every row with the name, then leaves
		// through the back button.
		AppRun.until("the contacts", () -> list.getAdapter().getCount() == 4);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Contact) list.getAdapter().getItem(i)).name)) {
				list.performItemClick(null, i, i);
			}
		}
		click(f.getDialog().getWindow().getDecorView(), R.id.ivBack);
	}

	/**
	 * Returns the contact's custom_ringtone column, which is null when none is set.
	 */
	private static String ringOf(long contact) {
		Cursor c = App.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {"custom_ringtone"},
				"_id = ?", new String[] {Long.toString(contact)}, null);
		c.moveToFirst();
		String ring = c.getString(0);
		c.close();
		return ring;
	}

	private ChangeMyRingActivity changeMyRing(String title) {
		FragmentActivity caller = caller();
		ChangeMyRingActivity.startActivity(caller, title);
		return opened(caller, ChangeMyRingActivity.class).get();
	}

	private static String rowText(ListView list, int row, int id) {
		// getChildAt counts only visible rows. For example, row 3 with first visible position 1 is
		// child 2.
		return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	/** Clicks a view of a row: its toggle opens it (and plays its song); its actions ask a code first where they need one. */
	private void action(ListView list, int row, int id) throws Exception {
		// setSelection scrolls the row into view before its child view is looked up.
		list.setSelection(row);
		AppRun.idle();
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id).performClick();
		AppRun.idle(500);
		// A showing popup asks for a code. One is requested from the server only when mRing has
		// none for PHONE, and the last code is then typed and confirmed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			View code = popup.getContentView();
			if (mRing.lastCode(PHONE) == null) {
				code.findViewById(R.id.btnObtainVcode).performClick();
				AppRun.until("a code", () -> mRing.lastCode(PHONE) != null);
			}
			((EditText) code.findViewById(R.id.etVcode)).setText(mRing.lastCode(PHONE));
			code.findViewById(R.id.btnConfirm).performClick();
			AppRun.idle();
		}
	}

	private static ListView list(ViewPager pager, int page) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>.
		Fragment f = ((FragmentActivity) pager.getContext()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
		return (ListView) f.getView().findViewById(R.id.list_view);
	}

	/** Ring-back tones through the server, once the app's start-up asking (system/interface.do) is answered. */
	private void server() throws Exception {
		// Waits until MHttp's pool has no active task, so the start-up answer lands before
		// SYSTEM_INTERFACE is overwritten below and cannot undo it.
		mRing.setProvider(AppConfig.SERVER);
		final ThreadPoolExecutor http = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(MHttp.class,
				"client")).getThreadPool();
		AppRun.until("the start-up asking", () -> http.getActiveCount() == 0);
		AppRun.idle();
		AppConfig.SYSTEM_INTERFACE = AppConfig.SERVER;
	}

	private static FragmentActivity caller() {
		return Robolectric.setupActivity(FragmentActivity.class);
	}

	/** Opens the screen that the caller started, from the Intent it sent. */
	private static <T extends Activity> ActivityController<T> opened(Activity caller, Class<T> screen) {
		// getNextStartedActivity removes the Intent from the caller's queue, so each started
		// screen can be taken only once.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		AppRun.idle();
		return controller;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dataOf(Uri uri) {
		Cursor c = App.context.getContentResolver().query(uri, null, null, null, null);
		c.moveToFirst();
		// The DATA column holds the file path behind a media URI.
		String data = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
		c.close();
		return data;
	}

	private static void touch(View v, float x) {
		// Sends a down and then an up event at x, with y fixed at 1.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
		AppRun.idle();
	}

	/** The songs a page of the pager lists (its fragment's list; FragmentPagerAdapter tags it). */
	private static List<String> songs(ViewPager pager, int page) {
		Fragment f = ((FragmentActivity) pager.getContext()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
		// Returns an empty list while the page's fragment or its view does not exist yet, so a
		// waiting until() keeps polling instead of throwing.
		return f == null || f.getView() == null ? new ArrayList<String>() : songs(list(pager, page));
	}

	private static List<String> songs(ListView list) {
		List<String> ids = new ArrayList<String>();
		// Items that are not Song are skipped, and an absent adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Song) {
				ids.add(((Song) item).id);
			}
		}
		return ids;
	}

	private static Intent assertStarted(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started for " + screen.getSimpleName(), intent != null);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the view showing the text. */
	private static void click(View root, String text) {
		for (TextView v : AppRun.views(root, TextView.class)) {
			// The first TextView in AppRun.views order whose text matches is clicked. If none
			// matches, the method fails.
			if (text.contentEquals(v.getText())) {
				v.performClick();
				AppRun.idle();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	private void love(String phone, String... songs) throws Exception {
		for (String song : songs) {
			// Each song is loved through the server for that phone, so the app sees loves it did
			// not add itself.
			request("song/love/" + phone + "/" + song + ".do");
		}
	}

	/** Asks B's server as a phone's other client would. */
	private void request(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(mRing.baseUrl() + path).openConnection();
		// The whole body is read as one token and must start with state 0.
		assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().startsWith("{\"state\":0"));
		c.disconnect();
	}

	private static List<String> loves() {
		List<String> ids = new ArrayList<String>();
		// A null list counts as no loves.
		for (Song s : LoveSongListFragment.myLoves == null ? new ArrayList<Song>() : LoveSongListFragment.myLoves) {
			ids.add(s.id);
		}
		return ids;
	}
}
