/*
 * Tests the current-ring tab and the system-ring picker reached through its change buttons. setUp
 * adds four system rings, makes Ring A and Note C the defaults before start(), and finds the
 * CurrentRingLayout. Views are located by their position in view order: title(band) skips Buttons
 * and takes every second text, and change(band) takes the band-th Button. The tests check that the
 * bands show the defaults, that tapping a band previews it, and that change opens the management
 * layout. They also walk the Favourites tab's link handling and the System tab, where a preview, a
 * choice and a confirm set Note D as the notification ring.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolia.ringtonemanager.js.CollectionRingJsInterface;
import com.obvolia.ringtonemanager.ui.CollectionLayout;
import com.obvolia.ringtonemanager.ui.CurrentRingLayout;
import com.obvolia.ringtonemanager.ui.FavouriteRingView;
import com.obvolia.ringtonemanager.ui.SystemRingSelectionView;
import com.obvolia.ringtonemanager.ui.base.BaseTabItem;
import com.obvolia.sdk.ringtone.RingtoneFileManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The current-ring tab's phone and notification bands, and the system-ring picker behind "change". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CurrentRingTest extends LaterRun {
	/**
	 * Kept so the last test can compare the new default notification URI with it.
	 */
	private Uri mNoteD = null;
	private CurrentRingLayout mCurrent = null;

	@Before
	public void setUp() throws Exception {
		// Ring entries get the first flag and note entries the second; the notification band's
		// System list later shows two entries, Note D second.
		Uri ringA = AppRun.systemRing(mMedia, "Ring A", true, false, false);
		AppRun.systemRing(mMedia, "Ring B", true, false, false);
		Uri noteC = AppRun.systemRing(mMedia, "Note C", false, true, false);
		mNoteD = AppRun.systemRing(mMedia, "Note D", false, true, false);
		// Defaults are set before start() so the bands read them when the tab is built.
		RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_RINGTONE, ringA);
		RingtoneManager.setActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION, noteC);
		start();
		mCurrent = AppRun.views(mMain, CurrentRingLayout.class).get(0);
	}

	/** The band's title: the bands are CRBT, phone ring, notification ring. */
	private TextView title(int band) {
		// Button extends TextView, so Buttons are removed first; each band then contributes two
		// texts, putting its title at band*2, e.g. notification band 2 at index 4.
		List<TextView> texts = AppRun.views(mCurrent, TextView.class);
		texts.removeIf(t -> t instanceof Button);
		return texts.get(band * 2);
	}

	private Button change(int band) {
		return AppRun.views(mCurrent, Button.class).get(band);
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void textsKeepTheirSizeOnADenseScreen() throws Exception {
		assertEquals(mMain.getResources().getDimension(R.dimen.current_ring_name_text_size), title(1).getTextSize(), 0.5f);
		// The Collection page's init reads the device's rings; the test waits until all four are
		// listed before opening the picker.
		AppRun.<CollectionRingJsInterface>jsinteractive(AppRun.views(mMain, CollectionLayout.class).get(0)).init();
		AppRun.until("system rings read", () -> RingtoneFileManager.getInstance().getSysRingtones().size() == 4);
		change(2).performClick();
		AppRun.views(mMain.mPhoneRingManagementLayout, BaseTabItem.class).get(1).performClick(); // System
		AppRun.idle(100);
		ListView list = AppRun.views(AppRun.views(mMain.mPhoneRingManagementLayout, SystemRingSelectionView.class).get(0), ListView.class).get(0);
		// A row's child 2 is its name text, the same child read for "Note D" below.
		assertEquals(mMain.getResources().getDimension(R.dimen.system_ring_text_size),
				((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(2)).getTextSize(), 0.5f);
	}

	@Test
	public void bandsShowCurrentRingsPlayAndChange() throws Exception {
		AppRun.idle(100);
		assertEquals("Ring A", title(1).getText().toString());
		assertEquals("Note C", title(2).getText().toString());

		// The title's parent is the band itself; tapping it starts a preview, and child 1 becomes
		// visible while it plays.
		final ViewGroup band = (ViewGroup) title(1).getParent();
		band.performClick();
		final View playing = band.getChildAt(1);
		AppRun.until("the band shows it plays", () -> playing.getVisibility() == View.VISIBLE);

		change(1).performClick();
		AppRun.idle(100);
		assertEquals(View.VISIBLE, mMain.mPhoneRingManagementLayout.getVisibility());
		// Opening the picker must stop the band's preview, leaving its mark INVISIBLE.
		assertEquals(View.INVISIBLE, playing.getVisibility());
	}

	@Test
	public void systemTabListsPreviewsAndSetsNotificationRing() throws Exception {
		// the Collection page's part on load: init, which also reads the device's rings
		CollectionRingJsInterface collection = AppRun.jsinteractive(AppRun.views(mMain, CollectionLayout.class).get(0));
		collection.init();
		AppRun.until("system rings read", () -> RingtoneFileManager.getInstance().getSysRingtones().size() == 4);

		change(2).performClick();
		AppRun.idle(100);
		FavouriteRingView favourites = AppRun.views(mMain.mPhoneRingManagementLayout, FavouriteRingView.class).get(0);
		assertEquals(View.VISIBLE, favourites.getVisibility());
		// The Favourites view is shown first and loads its tag page.
		assertEquals("http://api.ringservice.example/tag/song/10002.do", shadowOf(favourites).getLastLoadedUrl());
		// a link to another site opens in the browser, not in the view with the bridge
		shadowOf(favourites).getWebViewClient().shouldOverrideUrlLoading(favourites, "http://www.other.test/");
		assertEquals("http://api.ringservice.example/tag/song/10002.do", shadowOf(favourites).getLastLoadedUrl());
		assertEquals("http://www.other.test/", shadowOf(mActivity).getNextStartedActivity().getDataString());
		AppRun.views(mMain.mPhoneRingManagementLayout, BaseTabItem.class).get(1).performClick(); // System
		AppRun.idle(100);
		SystemRingSelectionView system = AppRun.views(mMain.mPhoneRingManagementLayout, SystemRingSelectionView.class).get(0);
		assertEquals(View.VISIBLE, system.getVisibility());
		ListView list = AppRun.views(system, ListView.class).get(0);
		// Opening the picker from the notification band lists only its two rings.
		assertEquals(2, list.getAdapter().getCount());
		ViewGroup noteD = (ViewGroup) list.getChildAt(1);
		assertEquals("Note D", ((TextView) noteD.getChildAt(2)).getText().toString());

		// Clicking a row previews it, which shows the stop mark at child 3 of the row, fetched
		// again from the list after idling.
		shadowOf(list).performItemClick(1); // preview
		AppRun.idle(100);
		noteD = (ViewGroup) list.getChildAt(1);
		assertEquals(View.VISIBLE, noteD.getChildAt(3).getVisibility()); // the stop mark

		// Child 1 of the row selects it, and the first Button in the picker confirms; after the
		// success toast the default notification URI must be Note D and the layout hidden.
		noteD.getChildAt(1).performClick(); // choose
		AppRun.views(system, Button.class).get(0).performClick(); // confirm
		AppRun.untilToast("设置铃声成功");
		assertEquals(mNoteD, RingtoneManager.getActualDefaultRingtoneUri(MyApplication.getInstance(),
				RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(View.INVISIBLE, mMain.mPhoneRingManagementLayout.getVisibility());
	}
}
