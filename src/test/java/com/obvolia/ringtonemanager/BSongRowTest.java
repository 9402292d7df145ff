/*
 * Opens list 1003 through SongListActivity and drives the first two rows of its SongAdapter
 * against BRun's ring server. Expanding a row plays its song through the MusicHandler singleton,
 * and the play button pauses and resumes it. Collapsing stops it, and the server must record
 * exactly one play report. Collecting asks for a phone number once, rejects a short one, then
 * sends loves without asking again. Share, ring-back tone, setting and clips actions must open
 * their own dialogs or screen. The same row views are reused across steps, so each assertion sees
 * the state the previous tap left.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.module.clips.ClipsActivity;
import com.obvolia.ringtonemanager.module.home.RbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.SendRbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.SetSongDialogFragment;
import com.obvolia.ringtonemanager.module.home.SongListActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** A song row of version B's lists (SongAdapter) against its server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BSongRowTest extends BRun {

	@Test
	public void songRowPlaysPausesStopsReportsCollectsSharesAndOpensItsActions() throws Exception {
		AppRun.media();
		// a user's taps put the screen in touch mode, where a list selects no row of its own
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		SongListActivity.startActivity(caller, BBrowseTest.programa(1003, "最新最热"), false);
		FragmentActivity songs = (FragmentActivity) next(caller);
		final ListView list = songs.findViewById(R.id.list_view);
		BBrowseTest.untilSongs(list, 10);
		// One more idle lets the list lay out its rows, so that getChildAt(0) returns the first
		// song's view.
		AppRun.idle();
		final View row = list.getChildAt(0);
		final Song song = (Song) BBrowseTest.inner(list).getItem(0);
		// Expanding the row must both show its panel and start its song: the song's state becomes
		// playing, the handler plays, and the progress bar moves.
		row.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
		AppRun.until("playing", () -> song.state == Song.STATE_PLAYING && MusicHandler.getInstance().isPlaying());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivPlay).getVisibility());
		final ProgressBar progress = row.findViewById(R.id.progressBar);
		AppRun.until("progress", () -> progress.getProgress() > 0);
		// The server must count exactly one play report for this song id, not one per progress
		// update.
		AppRun.until("play reported", () -> mRing.reports(song.id) == 1);
		row.findViewById(R.id.ivPlay).performClick();
		assertEquals(Song.STATE_PAUSED, song.state);
		assertFalse(MusicHandler.getInstance().isPlaying());
		row.findViewById(R.id.ivPlay).performClick();
		assertTrue(song.state == Song.STATE_PLAYING && MusicHandler.getInstance().isPlaying());
		// Collapsing the playing row stops playback, hides the panel and the play button, and
		// resets the song's state to STATE_NONE.
		row.findViewById(R.id.expandable_toggle_button).performClick();
		assertFalse(MusicHandler.getInstance().isPlaying());
		assertEquals(View.GONE, row.findViewById(R.id.expandable).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ivPlay).getVisibility());
		assertEquals(Song.STATE_NONE, song.state);

		View second = list.getChildAt(1);
		second.findViewById(R.id.expandable_toggle_button).performClick();
		// Only one row stays expanded: opening the first row again collapses the second.
		row.findViewById(R.id.expandable_toggle_button).performClick();
		assertEquals(View.GONE, second.findViewById(R.id.expandable).getVisibility());
		assertFalse(row.findViewById(R.id.tvCollect).isSelected());
		row.findViewById(R.id.tvCollect).performClick();
		// The first tap on collect asks for a phone number. "1380000" has 7 digits and is rejected
		// with phone_format_error, while the 11-digit number is accepted and the server records
		// the love under it.
		BBrowseTest.answerPhone("1380000");
		assertEquals(songs.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.tvCollect).performClick();
		BBrowseTest.answerPhone("13800000002");
		AppRun.until("loved", () -> row.findViewById(R.id.tvCollect).isSelected());
		assertEquals(Arrays.asList(song.id), mRing.loves("13800000002"));
		// The number is remembered: collecting the second song shows no new dialog, and the
		// server's list for that number grows to 2.
		Dialog asked = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.expandable_toggle_button).performClick();
		second.findViewById(R.id.tvCollect).performClick();
		AppRun.until("second loved", () -> mRing.loves("13800000002").size() == 2);
		assertSame(asked, ShadowDialog.getLatestDialog());

		second.findViewById(R.id.tvShare).performClick();
		// share() returns what was sent to the platform: index 0 names it, and index 1 is a map
		// whose "musicUrl" must be the second song's ringUrl.
		Object[] shared = BBrowseTest.share(songs, R.id.tvQQ);
		assertEquals("QQ", shared[0]);
		assertEquals(((Song) BBrowseTest.inner(list).getItem(1)).ringUrl, ((Map<?, ?>) shared[1]).get("musicUrl"));
		second.findViewById(R.id.tvRbt).performClick();
		// The ring-back dialog's send button must open SendRbtDialogFragment. Each dialog is
		// dismissed before the next action is tapped.
		BBrowseTest.dialog(songs, RbtDialogFragment.class).getDialog().findViewById(R.id.tvSend).performClick();
		BBrowseTest.dialog(songs, SendRbtDialogFragment.class).dismiss();
		second.findViewById(R.id.tvSetting).performClick();
		BBrowseTest.dialog(songs, SetSongDialogFragment.class).dismiss();
		second.findViewById(R.id.tvClips).performClick();
		BBrowseTest.opened(songs, ClipsActivity.class);
	}
}
