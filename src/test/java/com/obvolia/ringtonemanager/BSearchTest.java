/*
 * Drives version B's search tab, a MainSearchFragment hosted by BRun.host, against the ring server
 * that BRun starts. The first test taps a hot-singer bubble and checks that every song found
 * carries that singer's name. It then runs a keyword search, checking its suggestions, its paging
 * to 10 and then 12 songs, and the history that clearing the box shows. Voice search is driven
 * through SpeechRecognizer's feedPhrase, fail and isListening, and the last test checks that
 * closing the voice screen stops listening. framesFollowTheClock runs after BRun's set-up, since
 * JUnit runs the superclass @Before first.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.obvolia.ringtonemanager.entity.Singer;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.search.ImageSinger;
import com.obvolia.ringtonemanager.module.search.MainSearchFragment;
import com.obvolia.ringtonemanager.module.search.SearchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Version B's search: the search tab's hot singers, the keyword search with its history, voice search. */
@RunWith(RobolectricTestRunner.class)
public class BSearchTest extends BRun {

	/** The search screens pulse for ever: frames run only as the clock moves, so idling ends. */
	@Before
	public void framesFollowTheClock() {
		// With the choreographer paused, a frame fires only when the clock moves, one per
		// millisecond, so the endless pulse animation cannot keep an idle loop busy.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
	}

	@Test
	public void searchTabSingersOpenTheirSearchAndTheKeywordSearchPagesAndKeepsItsHistory() throws Exception {
		// Robolectric keeps ImageSinger's static index between tests, so it is reset like the
		// fields BRun clears, and the bubbles start from the same point each run.
		ReflectionHelpers.setStaticField(ImageSinger.class, "index", 0);
		FragmentActivity tab = host(new MainSearchFragment());
		final View bubbles = tab.findViewById(R.id.flContent);
		AppRun.until("a singer", () -> !AppRun.views(bubbles, ImageSinger.class).isEmpty());
		AppRun.views(bubbles, ImageSinger.class).get(0).performClick();
		Activity singer = next(tab);
		// The Singer in the opened Intent's "singer" extra gives the name that every song row must
		// carry.
		Singer s = (Singer) singer.getIntent().getSerializableExtra("singer");
		final ListView found = singer.findViewById(R.id.list_view);
		// getAdapter() is checked first because the list has no adapter until results arrive, and
		// inner() would otherwise have nothing to read.
		AppRun.until("the singer's songs", () -> found.getAdapter() != null && BBrowseTest.inner(found).getCount() > 0);
		for (int i = 0; i < BBrowseTest.inner(found).getCount(); i++) {
			assertEquals(s.singerName, ((Song) BBrowseTest.inner(found).getItem(i)).singerName);
		}

		tab.findViewById(R.id.tvSearch).performClick();
		Activity search = next(tab);
		final TextView box = search.findViewById(R.id.etSearch);
		box.setText("铃声工坊");
		// The query is typed, not submitted; the drop-down must come to offer "门铃" before the
		// search button is tapped.
		AppRun.until("suggestions", () -> offered(box).contains("门铃"));
		search.findViewById(R.id.tvSearch).performClick();
		final ListView list = search.findViewById(R.id.list_view);
		// Paging: the first page brings 10 songs, scrolling to the end brings the total to 12, and
		// a second scroll finds nothing more, so the list's footer is removed.
		BBrowseTest.untilSongs(list, 10);
		BBrowseTest.endOfList(list);
		BBrowseTest.untilSongs(list, 12);
		BBrowseTest.endOfList(list);
		AppRun.until("no more pages", () -> list.getFooterViewsCount() == 0);

		search.findViewById(R.id.ivClear).performClick();
		assertEquals("", box.getText().toString());
		// Once the box is cleared the drop-down shows history, newest first: the keyword just
		// searched, then the singer searched by the bubble.
		assertEquals(Arrays.asList("铃声工坊", s.singerName), offered(box));
		Dialog last = ShadowDialog.getLatestDialog();
		// A search with an empty box must show no new dialog (the latest dialog is the same
		// object) and must leave the 12 songs in place.
		search.findViewById(R.id.tvSearch).performClick();
		assertSame(last, ShadowDialog.getLatestDialog());
		assertEquals(12, BBrowseTest.inner(list).getCount());
	}

	@Test
	public void voiceSearchSearchesTheHeardPhraseAndTellsWhenNothingWasHeard() throws Exception {
		FragmentActivity tab = host(new MainSearchFragment());
		tab.findViewById(R.id.ivDiscern).performClick();
		final Activity voice = next(tab);
		AppRun.until("listening", SpeechRecognizer::isListening);
		// feedPhrase returns true once the phrase has reached the listening recognizer; the
		// results screen must then list at least 4 songs by that singer.
		assertTrue(SpeechRecognizer.feedPhrase("唐糖"));
		AppRun.until("results", () -> voice.findViewById(R.id.list_view) != null);
		final ListView list = voice.findViewById(R.id.list_view);
		BBrowseTest.untilSongs(list, 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("唐糖", ((Song) BBrowseTest.inner(list).getItem(i)).singerName);
		}

		tab.findViewById(R.id.ivDiscern).performClick();
		final Activity deaf = next(tab);
		AppRun.until("listening", SpeechRecognizer::isListening);
		// A recognizer error with code 10118 must close the voice screen and show the app's own
		// toast, not the recognizer's message.
		assertTrue(SpeechRecognizer.fail(10118, "您好像没有说话哦"));
		AppRun.until("closed", deaf::isFinishing);
		assertEquals("没有听到声音,再来一次吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceSearchLetsGoOfTheRecognizerWhenClosedAtOnceOrWhileListening() throws Exception {
		FragmentActivity tab = host(new MainSearchFragment());
		// Closes the voice screen twice: at once (0 ms), and after 500 ms of listening. Each time
		// the recognizer must have stopped listening 1500 ms after the activity is destroyed.
		for (long wait : new long[] {0, 500}) {
			tab.findViewById(R.id.ivDiscern).performClick();
			// The activity is built here rather than through BRun.next so that the test keeps its
			// controller and can drive pause, stop and destroy after the back press.
			ActivityController<SearchActivity> voice = Robolectric.buildActivity(SearchActivity.class,
					shadowOf(tab).getNextStartedActivity()).setup();
			AppRun.idle(wait);
			voice.get().onBackPressed();
			voice.pause().stop().destroy();
			AppRun.idle(1500);
			assertFalse("listening after " + wait + " ms", SpeechRecognizer.isListening());
		}
	}

	/** What the search box's drop-down list offers. */
	private static List<String> offered(View box) {
		// Reads the box's field named "adapter" by reflection, so the view's class must have such
		// a field; each item is copied out as a String, in adapter order.
		ListAdapter a = ReflectionHelpers.getField(box, "adapter");
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			items.add((String) a.getItem(i));
		}
		return items;
	}
}
