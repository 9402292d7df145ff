/*
 * Robolectric tests of the ring cutter screen (ClipsActivity). They cover loading a song that is
 * passed in or picked in the cutter's chooser, playing between the two handles of its clip bar,
 * and saving clips to preferences and reusing them. They also cover cutting WAV and MP3 bytes, and
 * sharing a clip, setting it as the phone ring or ordering it as a ring-back tone. Each test opens
 * the cutter through the intent its caller started, drives the bar with synthetic touch events,
 * and reads back the clip list stored under the clips_song preference key.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.module.activity.OpenVipActivity;
import com.obvolia.ringtonemanager.module.clips.ClipsActivity;
import com.obvolia.ringtonemanager.module.clips.ClipsChangeActivity;
import com.obvolia.ringtonemanager.module.clips.MyClipsActivity;
import com.obvolia.ringtonemanager.module.common.ShareDialogFragment;
import com.obvolia.ringtonemanager.module.home.SetSongDialogFragment;
import com.obvolia.ringtonemanager.module.me.MainMeFragment;
import com.obvolia.ringtonemanager.ringtone.MusicCache;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;
import com.obvolia.ringtonemanager.widget.audioclips.ClipsFrameLayout;
import com.obvolia.ringtonemanager.widget.soundedit.MusicEditor;

import example.device.SoundInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Version B's ring cutter: ClipsActivity, the song it is given or chosen, its clips and their uses. */
@RunWith(RobolectricTestRunner.class)
public class ClipsTest extends BRun {
	/**
	 * Controller of the cutter built by start(). choose() hands the chooser's started intent to
	 * this same controller through newIntent, so start() must have run before choose().
	 */
	ActivityController<ClipsActivity> mClips = null;

	@Before
	public void standIns() throws Exception {
		AppRun.media();
		AppRun.contacts();
		// Clears the music directory under external cache, so no song file cached by an earlier
		// test is found.
		deleteAll(new File(App.context.getExternalCacheDir(), "music"));
	}

	@Test
	public void aSongShowsPlaysItsClipAndCutsTheMovedBounds() throws Exception {
		ClipsActivity a = open(song("700001"));
		assertEquals("晚风轻唱  林小雨", text(a, R.id.tvName));
		assertEquals("0:20", text(a, R.id.tvDuration));
		final ImageView picture = (ImageView) a.findViewById(R.id.ivSong);
		AppRun.until("picture", () -> picture.getDrawable() != null);
		ClipsFrameLayout bar = (ClipsFrameLayout) a.findViewById(R.id.clipsFrameLayout);
		// The song lasts 20 seconds, so before any drag the bar spans 0 to 20.
		assertEquals(0, bar.getStartClips());
		assertEquals(20, bar.getEndClips());
		// Moves the start handle from second 0 to 2, then the end handle from 20 to 5, which
		// leaves a 3-second clip.
		drag(bar, 0, 2);
		drag(bar, 20, 5);

		MediaPlayer player = MusicHandler.getInstance().mediaPlayer;
		View play = a.findViewById(R.id.ivPlay);
		// Playback starts at the start handle, so after one second the position is about 2000 +
		// 1000 = 3000 ms, within 300 ms.
		play.performClick();
		AppRun.idle(1000);
		assertTrue(player.isPlaying());
		assertEquals(3000, player.getCurrentPosition(), 300);
		play.performClick();
		AppRun.idle(1000);
		assertFalse(player.isPlaying());
		// Playback resumes near 3 s, and 2.5 s of play would pass the end handle. It stops there
		// instead, so the player is idle and its position is about 5000 ms.
		play.performClick();
		AppRun.idle(2500);
		assertFalse(player.isPlaying());
		assertEquals(5000, player.getCurrentPosition(), 260);

		// The saved clip keeps the dragged bounds, 2 to 5 s, so its file lasts 3000 ms.
		save(a);
		Song clip = clips().get(0);
		assertEquals(2, clip.startTime);
		assertEquals(5, clip.endTime);
		assertEquals(3000, SoundInfo.durationMillis(clip.ringUrl));
	}

	@Test
	public void aSongThatCannotBeCachedTellsTheFailure() throws Exception {
		// Reports the root file system with 100000 blocks and none free or available. The song
		// then cannot be stored, and the cutter shows the connect_fail string as a toast.
		ShadowStatFs.registerStats(new File("/"), 100000, 0, 0);
		Activity caller = Robolectric.setupActivity(FragmentActivity.class);
		ClipsActivity.startActivity(caller, song("700001"));
		start(caller);
		AppRun.untilToast(App.context.getString(R.string.connect_fail));
	}

	@Test
	public void withNoSongAddAndChangeChooseOneAndDeleteEmptiesIt() throws Exception {
		FragmentActivity me = host(new MainMeFragment());
		me.findViewById(R.id.ivClips).performClick();
		ClipsActivity a = start(me);
		// Opened from the Me tab without a song, the play button's tag is 0. loaded() waits for
		// tag 1, which appears once a song is in.
		assertEquals(0, a.findViewById(R.id.ivPlay).getTag());
		// With no song, pressing play opens the chooser that choose() expects as the next started
		// activity.
		a.findViewById(R.id.ivPlay).performClick();
		String first = choose(a, 0);
		final ImageView picture = (ImageView) a.findViewById(R.id.ivSong);
		AppRun.until("first album picture", () -> picture.getDrawable() != null);
		// The first drawable is kept so that, after changing songs, the wait passes only once a
		// different picture is shown.
		final Drawable firstPicture = picture.getDrawable();
		click(a, "换歌");
		// Tapping the change-song text opens the chooser again, and its second row must give a
		// different name.
		assertNotEquals(first, choose(a, 1));
		AppRun.until("second album picture", () -> picture.getDrawable() != firstPicture && picture.getDrawable() != null);

		// Deleting the song returns the screen to its empty state: tag 0 and no picture. Saving
		// then only shows a toast and stores nothing, so the preference read gives null.
		click(a, "删除");
		assertEquals(0, a.findViewById(R.id.ivPlay).getTag());
		assertNull(picture.getDrawable());
		a.findViewById(R.id.tvSave).performClick();
		assertEquals("请添加需要剪辑的歌曲", ShadowToast.getTextOfLatestToast());
		assertNull(clips());
	}

	@Test
	public void saveWritesTheChosenSecondsFirstInTheListAndReusesThem() throws Exception {
		ClipsActivity a = open(song("700001"));
		// The first save stores the whole song, 0 to 20 s.
		save(a);
		ClipsFrameLayout bar = (ClipsFrameLayout) a.findViewById(R.id.clipsFrameLayout);
		drag(bar, 0, 3);
		drag(bar, 20, 8);
		// The second save, 3 to 8 s, goes in front of the first, so index 0 is the newest of the
		// two clips.
		save(a);
		List<Song> saved = clips();
		assertEquals(2, saved.size());
		Song clip = saved.get(0);
		// The clip name is an underscore, the start second, an underscore, the end second, another
		// underscore, then the song name.
		assertEquals("_3_8_晚风轻唱", clip.name);
		assertEquals("1", clip.type);
		// Both files are read as WAV with a 44-byte header and 16000 bytes per second. Seconds 3
		// to 8 are then source bytes 44 + 48000 up to 44 + 128000, which must equal the clip's
		// bytes after its own header. Five seconds of data give 5000 ms.
		byte[] cut = bytes(new File(clip.ringUrl));
		byte[] source = bytes(MusicCache.getInstance().getCacheFile(clip.songUrl));
		assertEquals(5000, SoundInfo.durationMillis(clip.ringUrl));
		assertArrayEquals(Arrays.copyOfRange(source, 44 + 3 * 16000, 44 + 8 * 16000), Arrays.copyOfRange(cut, 44, cut.length));

		// Saving the same bounds again adds no third clip and keeps the existing clip's file path.
		save(a);
		assertEquals(2, clips().size());
		assertEquals(clip.ringUrl, clips().get(0).ringUrl);
	}

	@Test
	public void anMp3IsCutBetweenTheTwoPointsOfItsBytes() throws Exception {
		File in = new File(AppConfig.getMusicDir(), "song.mp3"), out = new File(AppConfig.getMusicDir(), "clip.mp3");
		byte[] mp3 = new byte[1000];
		new Random(1).nextBytes(mp3);
		FileOutputStream os = new FileOutputStream(in);
		os.write(mp3);
		os.close();
		// 1000 bytes over a 10-second song are 100 bytes a second, so cutting seconds 2 to 5 must
		// give exactly bytes 200 up to 500 of the input.
		MusicEditor.editorMusic(in, out, 2, 5, 10);
		assertArrayEquals(Arrays.copyOfRange(mp3, 200, 500), bytes(out));
	}

	@Test
	public void theClipIsSharedSetAsTheRingAndOrderedAsRingBackTone() throws Exception {
		String phone = "13800138000";
		// The phone is made a CRBT user with a VIP expiry, so the order at the end of this test
		// passes both checks that the refusal test trips.
		mRing.setCrbtUser(phone, true);
		mRing.setVipExpiry(phone, "20991231");
		ClipsActivity a = open(song("700001"));
		// Only the end handle moves, to second 6, so the clip is named for 0 to 6.
		drag((ClipsFrameLayout) a.findViewById(R.id.clipsFrameLayout), 20, 6);
		a.findViewById(R.id.tvShare).performClick();
		// The share dialog receives the clip, not the whole song, as its serialized song argument.
		ShareDialogFragment share = dialog(a, ShareDialogFragment.class);
		assertEquals("_0_6_晚风轻唱", ((Song) share.getArguments().getSerializable("song")).name);
		share.dismiss();

		a.findViewById(R.id.tvRing).performClick();
		SetSongDialogFragment set = dialog(a, SetSongDialogFragment.class);
		// Choosing the phone ring and confirming writes the clip to the media store.
		set.getDialog().findViewById(R.id.tvPhoneRing).performClick();
		set.getDialog().findViewById(R.id.ivComfirm).performClick();
		AppRun.untilToast("设置成功");
		// The default ringtone URI's media row must carry the clip's title and point at a 6000 ms
		// file.
		Cursor c = a.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE),
				null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("_0_6_晚风轻唱", c.getString(c.getColumnIndex(MediaStore.MediaColumns.TITLE)));
		assertEquals(6000, SoundInfo.durationMillis(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA))));
		c.close();

		// The order uploads the clip. The alert names it, the phone's box gains one entry still in
		// UPLOAD_PROCESSING, and the server's WAV for that entry lasts 6000 ms like the clip.
		order(a, phone);
		AppRun.until("order sent", () -> message().startsWith("已向移动运营商提交您的彩铃《_0_6_晚风轻唱》"));
		List<String> box = mRing.box(phone);
		assertEquals(1, box.size());
		assertEquals("UPLOAD_PROCESSING", mRing.status(phone, box.get(0)));
		assertEquals(6000, SoundInfo.durationMillis(mRing.baseUrl() + "file/ring/" + box.get(0) + ".wav"));
	}

	@Test
	public void ringBackToneRefusedWithoutCrbtAndOffersVipWithoutTheMonth() throws Exception {
		String phone = "13800138001";
		ClipsActivity a = open(song("700001"));
		// This phone is not a CRBT user, so the first order is refused with a toast.
		order(a, phone);
		AppRun.untilToast("您还不是彩铃用户, 请先开通彩铃");
		mRing.setCrbtUser(phone, true);
		// As a CRBT user without the monthly service, the order shows an alert. Its positive
		// button opens OpenVipActivity, and nothing reaches the box.
		order(a, phone);
		AppRun.until("VIP offered", () -> message().contains("您尚未开通包月服务"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(OpenVipActivity.class, next(a).getClass());
		assertTrue(mRing.box(phone).isEmpty());
	}

	@Test
	public void myWorksListsTheClipsNewestFirstPlaysOpensAndDeletesThem() throws Exception {
		ClipsActivity a = open(song("700001"));
		// Saves the whole song first, then 0 to 6 s, so the newest clip is the 0 to 6 one.
		save(a);
		drag((ClipsFrameLayout) a.findViewById(R.id.clipsFrameLayout), 20, 6);
		save(a);
		List<Song> saved = clips();
		// The my works menu item starts MyClipsActivity, which is built and set up from the intent
		// the cutter started.
		shadowOf(a).clickMenuItem(R.id.action_my_works);
		ActivityController<MyClipsActivity> works = Robolectric.buildActivity(MyClipsActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		final ListView list = (ListView) works.get().findViewById(R.id.list_view);
		AppRun.until("clips listed", () -> list.getChildCount() == 2);
		assertEquals("_0_6_晚风轻唱", text(list.getChildAt(0), R.id.tvName));
		assertEquals("_0_20_晚风轻唱", text(list.getChildAt(1), R.id.tvName));

		// Expanding the first row plays that clip's own file, checked through the shadow player's
		// data source.
		list.getChildAt(0).findViewById(R.id.expandable_toggle_button).performClick();
		MediaPlayer player = MusicHandler.getInstance().mediaPlayer;
		AppRun.until("clip plays", () -> player.isPlaying());
		assertEquals(DataSource.toDataSource(saved.get(0).ringUrl), shadowOf(player).getDataSource());
		// The row's clips action opens a new cutter loaded with the clip's name.
		list.getChildAt(0).findViewById(R.id.tvClips).performClick();
		loaded((ClipsActivity) next(works.get()), "_0_6_晚风轻唱");

		// Deleting the older clip removes its file at once, and the adapter then holds one row.
		list.getChildAt(1).findViewById(R.id.tvDelete).performClick();
		assertFalse(new File(saved.get(1).ringUrl).exists());
		AppRun.until("one clip left", () -> list.getAdapter().getCount() == 1);
		// The stored list is read after the works screen is paused, and it then holds only the
		// newer clip.
		works.pause();
		assertEquals(1, clips().size());
		assertEquals(saved.get(0).ringUrl, clips().get(0).ringUrl);
	}

	// ---- helpers ----

	/** A song of B's server as its lists give it. */
	private Song song(String id) throws Exception {
		// The \A delimiter makes the whole response one token. The loop walks data.items and maps
		// the item whose id matches with Gson; an id that is not in the list fails the test.
		Scanner in = new Scanner(new URL(mRing.baseUrl() + "item/1003/1.do").openStream(), "UTF-8");
		String json = in.useDelimiter("\\A").next();
		in.close();
		for (JsonElement e : new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("items")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				return new Gson().fromJson(e, Song.class);
			}
		}
		throw new AssertionError("no song " + id);
	}

	/** Opens the cutter with a song, as a song row's clips action does, and waits until it is loaded. */
	private ClipsActivity open(Song song) throws Exception {
		Activity caller = Robolectric.setupActivity(FragmentActivity.class);
		ClipsActivity.startActivity(caller, song);
		return loaded(start(caller), song.name);
	}

	/** Starts the cutter that the caller asked for, with the window's focus as a shown screen has. */
	private ClipsActivity start(Activity caller) {
		// Builds the cutter from the intent the caller started and gives it window focus. The
		// controller is kept in mClips for choose().
		mClips = Robolectric.buildActivity(ClipsActivity.class, shadowOf(caller).getNextStartedActivity()).setup()
				.windowFocusChanged(true);
		return mClips.get();
	}

	/**
	 * Waits until the cutter shows the song. The name field must start with the name and two
	 * spaces, the separator the name and singer are shown with, the play tag must be 1 and the bar
	 * must have a nonzero maximum. Returns the same activity so calls can chain.
	 */
	private static ClipsActivity loaded(final ClipsActivity a, final String name) throws Exception {
		final ClipsFrameLayout bar = (ClipsFrameLayout) a.findViewById(R.id.clipsFrameLayout);
		AppRun.until("song loaded", () -> text(a, R.id.tvName).startsWith(name + "  ")
				&& a.findViewById(R.id.ivPlay).getTag().equals(1) && bar.getMaxProgress() > 0);
		return a;
	}

	/** In the song chooser that the cutter opened, takes a row's clips action; returns the song's name. */
	private String choose(ClipsActivity a, int row) throws Exception {
		Activity change = next(a);
		assertEquals(ClipsChangeActivity.class, change.getClass());
		final ListView list = (ListView) change.findViewById(R.id.list_view);
		// Waits for more than row + 1 children, so the asked row and the one after it are laid
		// out.
		AppRun.until("hot songs", () -> list.getChildCount() > row + 1);
		View v = list.getChildAt(row);
		String name = text(v, R.id.tvName);
		// The clips action sits in the row's expandable part, so the toggle is pressed first.
		v.findViewById(R.id.expandable_toggle_button).performClick();
		v.findViewById(R.id.tvClips).performClick();
		assertTrue(change.isFinishing());
		// The chooser finishes, and its started intent goes to the existing cutter as a new intent
		// rather than to a new screen.
		mClips.newIntent(shadowOf(change).getNextStartedActivity());
		loaded(a, name);
		return name;
	}

	private static void save(ClipsActivity a) throws Exception {
		// Clears earlier toasts, so the wait passes only on the toast of this save.
		ShadowToast.reset();
		a.findViewById(R.id.tvSave).performClick();
		AppRun.untilToast("保存成功");
	}

	/** Takes the cutter's ring-back tone action and fills the code popup with the phone and the code it was sent. */
	private void order(ClipsActivity a, final String phone) throws Exception {
		a.findViewById(R.id.tvRbt).performClick();
		AppRun.until("code popup", () -> popup() != null && popup().isShowing());
		View p = popup().getContentView();
		((TextView) p.findViewById(R.id.etPhone)).setText(phone);
		// The code from before the request is remembered, so the wait passes only on a new code
		// for the phone even if one was sent earlier.
		String before = mRing.lastCode(phone);
		p.findViewById(R.id.btnObtainVcode).performClick();
		AppRun.until("code sent", () -> mRing.lastCode(phone) != null && !mRing.lastCode(phone).equals(before));
		((TextView) p.findViewById(R.id.etVcode)).setText(mRing.lastCode(phone));
		p.findViewById(R.id.btnConfirm).performClick();
	}

	private static PopupWindow popup() {
		// The latest popup the application shadow recorded; null before any popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// An empty string when no dialog is showing or it has no standard message view, so callers
		// can use startsWith and contains directly.
		TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
		return m == null ? "" : m.getText().toString();
	}

	private static <T extends Fragment> T dialog(final ClipsActivity a, final Class<T> type) throws Exception {
		// Dialog fragments are tagged with their simple class name. This waits until one with that
		// tag is added, then casts it.
		AppRun.until(type.getSimpleName(), () -> a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
		return type.cast(a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
	}

	private static void click(Activity a, String text) {
		// Clicks the first TextView in the window whose text matches exactly, idles so the click's
		// work runs, and fails if no view matches.
		for (TextView v : AppRun.views(a.getWindow().getDecorView(), TextView.class)) {
			if (text.equals(v.getText().toString())) {
				v.performClick();
				AppRun.idle();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static byte[] bytes(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	/** Drags a handle of the clip bar from one second to another. */
	private static void drag(ClipsFrameLayout bar, int from, int to) {
		// The handle is 12 dp wide. The track runs from half a handle inside the left padding to
		// half a handle before the right padding, and second s lies at left + s * width / max.
		// With max 20, second 5 lies a quarter of the way along the track.
		float handle = 12 * bar.getResources().getDisplayMetrics().density;
		float left = bar.getPaddingLeft() + handle / 2, width = bar.getWidth() - bar.getPaddingRight() - handle / 2 - left;
		float[] xs = {left + from * width / bar.getMaxProgress(), left + to * width / bar.getMaxProgress()};
		// DOWN lands on the from position; MOVE and UP land on the to position, all at half the
		// bar's height.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			long t = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], xs[i == 0 ? 0 : 1], bar.getHeight() / 2f, 0));
		}
		AppRun.idle();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<Song> clips() {
		// Clip list stored under clips_song, newest first; null when nothing was ever saved.
		return PreferenceUtil.getObject(App.context, "clips_song", new TypeToken<List<Song>>() {}.getType());
	}

	private static void deleteAll(File f) {
		// Children are deleted before their directory, since a directory is removed only once it
		// is empty. listFiles gives null for a plain or missing file, which skips the loop.
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteAll(files[i]);
		}
		f.delete();
	}
}
