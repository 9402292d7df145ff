/*
 * Robolectric tests that start the main layout for a phone whose box the server holds, then drive
 * the CRBT screens by clicking children of tab groups and reading layout fields by reflection. The
 * management page's bridge is taken from its WebView and called directly. Each call's effect is
 * read from the last URL the WebView loaded, which holds the javascript: call the app made last.
 * Actions that change the box pass through the validation layout: a code is got for the phone,
 * submitted, and the returned message compared.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolia.ringtonemanager.js.CRBTRingJsInterface;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.ContactsCRBTLayout;
import com.obvolia.ringtonemanager.ui.CurrentRingLayout;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.SimplePlayer;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's CRBT box, from the app's start: the CRBT management page (html_page/mysong.html,
 * whose part is played by calling its jsinteractive object), the current CRBT band of the Current
 * ring tab, and the Contacts CRBT tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CrbtBoxTest extends CrbtSteps {
	// children of the tab groups: tab i at 2 * i, its view at 2 * i + 1
	static final int CUSTOMER_TAB = 6, CONTACTS_TAB = 4, CURRENT_CRBT_TAB = 2;
	// the CRBT band's "change" button among CurrentRingLayout's children
	static final int CHANGE_CRBT = 6;

	@Test
	public void managementPageListsSetsDefaultDeletesAndPresents() throws Exception {
		// The phone has two songs in its box and is set as the configured number, so the tabs work
		// on that box.
		crbtUser(PHONE, "600001", "600002");
		SystemConfiguration.getInstance().setPhoneNumber(PHONE);
		MainLayout main = start();
		child(main.mMainTabGroup, CUSTOMER_TAB).performClick();
		child(find(main, CurrentRingLayout.class), CHANGE_CRBT).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mCRBTManagementLayout.getVisibility());
		WebView page = managementPage(main);
		// Opens the current CRBT tab, whose view is the WebView holding mysong.html.
		child(child(main.mCRBTManagementLayout, 1), CURRENT_CRBT_TAB).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertTrue(lastPageCall(page).startsWith("file:///android_asset/html_page/mysong.html"));
		// a link to another site opens in the browser, not in the page with the bridge
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.other.test/");
		assertTrue(lastPageCall(page).startsWith("file:///android_asset/html_page/mysong.html"));
		// The other site's URL becomes the data of a started activity, while the page's last
		// loaded URL stays mysong.html.
		assertEquals("http://www.other.test/", shadowOf(mActivity).getNextStartedActivity().getDataString());
		CRBTRingJsInterface js = AppRun.jsinteractive(page);

		// init lists the box in the server's order.
		js.init();
		AppRun.until("the box listed", () -> lastPageCall(page).startsWith("javascript:addSong("));
		assertSongs(lastPageCall(page), "600001", "600002");

		// Setting a default asks for a code through the validation layout. Once it is submitted,
		// the server's default changes and the next listing puts the default first.
		js.defaultSong(AppRun.pageSong(mServer, "600002"));
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mValidationLayout.getVisibility());
		assertEquals("设置默认彩铃成功", submit(main, getCode(main, PHONE)));
		assertEquals("600002", mServer.defaultSong(PHONE));
		assertSongs(lastPageCall(page), "600002", "600001");

		// Deleting goes through the same code step. Afterwards the box holds only the other song,
		// and the page gets delSong with an array of the deleted id.
		js.delSong(AppRun.pageSong(mServer, "600001"));
		AppRun.idle(50);
		assertEquals("删除彩铃成功", submit(main, getCode(main, PHONE)));
		assertEquals(Arrays.asList("600002"), mServer.box(PHONE));
		assertEquals("javascript:delSong('[\"600001\"]')", lastPageCall(page));
		// a bought song whose name has quotes is listed as it is
		JSONObject named = new JSONObject(AppRun.pageSong(mServer, "600003"));
		named.getJSONObject("song").put("songName", "Don't Say \"Goodbye\"");
		// Buying through the selection page's setCrbt, the settings' buy button and the buy
		// layout's confirm sends an addSong call holding just the bought song, with its quoted
		// name kept.
		AppRun.<RingJsInterface>selectionPage(main).setCrbt(named.toString());
		AppRun.idle(50);
		child(main.mCRBTSettingsLayout, BUY).performClick();
		AppRun.idle(50);
		child(main.mBuyRingLayout, CONFIRM).performClick();
		AppRun.idle(50);
		assertEquals("订购彩铃成功", submit(main, getCode(main, PHONE)));
		assertEquals("Don't Say \"Goodbye\"", assertSongs(lastPageCall(page), "600003").getJSONObject(0).getString("songName"));

		// presentSong opens the gift layout, whose info layout shows the song's name.
		js.presentSong(AppRun.pageSong(mServer, "600002"));
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mGiftLayout.getVisibility());
		assertEquals("歌曲: 童话", ((TextView) field(field(main.mGiftLayout, "mCRBTInfoLayout"), "mNameText")).getText().toString());
	}

	// Drawn graphics (as the start example's) decode the band's album picture with native code.
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void currentCrbtBandShowsDefaultAndRefreshesAfterDelete() throws Exception {
		crbtUser(PHONE, "600001", "600003");
		SystemConfiguration.getInstance().setPhoneNumber(PHONE);
		MainLayout main = start();
		child(main.mMainTabGroup, CUSTOMER_TAB).performClick();
		// The band's title and singer views are reached by reflection on CurrentRingLayout's
		// mCRBTLayout field.
		Object band = field(find(main, CurrentRingLayout.class), "mCRBTLayout");
		TextView title = (TextView) field(band, "mTitleTextView");
		TextView singer = (TextView) field(band, "mSingerTextView");
		// the management page's script calls init when the page loads
		CRBTRingJsInterface js = AppRun.jsinteractive(managementPage(main));
		js.init();
		// After init the band shows the default song, the first of the two in the box.
		AppRun.until("the default CRBT", () -> title.getText().toString().equals("月亮代表我的心"));
		assertEquals("邓丽君", singer.getText().toString());

		js.delSong(AppRun.pageSong(mServer, "600001"));
		AppRun.idle(50);
		assertEquals("删除彩铃成功", submit(main, getCode(main, PHONE)));
		// Deleting the default makes the next box song the default, and the band refreshes to show
		// it.
		AppRun.until("the next default CRBT", () -> title.getText().toString().equals("稻香"));
		assertEquals("周杰伦", singer.getText().toString());
	}

	@Test
	public void contactsCrbtTabListsCrbtContactsPlaysAndOpensOverlays() throws Exception {
		// Only OTHER has a CRBT song, so the contact with that number is the one row expected; the
		// contact with the STRANGER number is not listed.
		crbtUser(OTHER, "600004");
		mContacts.addContact("张三", "ZHANG SAN", "+86 139-0013-9000");
		mContacts.addContact("李四", "LI SI", STRANGER);
		String ringUrl = "http://api.tonebox.example/ring/600004.wav";
		MainLayout main = start();
		child(main.mMainTabGroup, CUSTOMER_TAB).performClick();
		ContactsCRBTLayout tab = find(main, ContactsCRBTLayout.class);
		child((View) tab.getParent(), CONTACTS_TAB).performClick();
		ListView list = find(tab, ListView.class);
		// Waits for one item that is also laid out as a child, with its song name filled in.
		AppRun.until("the CRBT contacts", () -> list.getCount() == 1 && list.getChildCount() == 1
				&& "后来".equals(text(list.getChildAt(0), "mSongNameView")));
		assertEquals("张三", text(list.getChildAt(0), "mNameView"));
		// The number, stored with country code, spaces and dashes, is shown as eleven plain
		// digits.
		assertEquals("13900139000", text(list.getChildAt(0), "mPhoneView"));

		// Clicking the row plays the contact's ring URL in SimplePlayer's MediaPlayer and shows
		// the row's stop image.
		list.performItemClick(list.getChildAt(0), 0, 0);
		MediaPlayer player = (MediaPlayer) field(SimplePlayer.getInstance(), "mMediaPlayer");
		AppRun.until("the CRBT playing", () -> player.isPlaying()
				&& ((View) field(list.getChildAt(0), "mStopImage")).getVisibility() == View.VISIBLE);
		assertEquals(DataSource.toDataSource(ringUrl), shadowOf(player).getDataSource());

		// Each of the four row buttons opens its own overlay, or a toast for collecting. Going
		// back after each one returns to the list before the next.
		assertOpens(main, list, "mBtnCRBT", () -> main.mCRBTSettingsLayout.getVisibility() == View.VISIBLE);
		assertOpens(main, list, "mBtnSetRing", () -> main.mSetSong2RingtoneLayout.getVisibility() == View.VISIBLE);
		assertOpens(main, list, "mBtnShare", () -> main.mShareLayout.getVisibility() == View.VISIBLE);
		assertOpens(main, list, "mBtnCollection", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses a button of the selected (first) row, waits for what it opens, then goes back. */
	static void assertOpens(MainLayout main, ListView list, String button, Callable<Boolean> opened) throws Exception {
		// Checks that the button is visible before clicking. Once the overlay appears,
		// handleBackEvent closes it so the next call starts from the list.
		View row = list.getChildAt(0);
		View b = (View) field(row, button);
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		AppRun.until(button + " opens its overlay", opened);
		main.handleBackEvent();
		AppRun.idle(50);
	}

	/** The current-CRBT tab of the CRBT management layout (title, then the tab group). */
	static WebView managementPage(MainLayout main) {
		// Tab i is child 2 * i and its view is 2 * i + 1, so CURRENT_CRBT_TAB + 1 = 3 is the view
		// of the tab at child 2, the page's WebView.
		return (WebView) child(child(main.mCRBTManagementLayout, 1), CURRENT_CRBT_TAB + 1);
	}

	static String text(View row, String name) throws Exception {
		return ((TextView) field(row, name)).getText().toString();
	}

	static String lastPageCall(WebView page) {
		// javascript: calls count as loaded URLs, so this is also the app's latest call into the
		// page.
		return shadowOf(page).getLastLoadedUrl();
	}

	/** The songs, in order, of a javascript:addSong('{"songs":[...]}') call; returns them. */
	static JSONArray assertSongs(String call, String... songIds) {
		// Strips the javascript:addSong( prefix and the closing bracket.
		String json = call.substring("javascript:addSong(".length(), call.length() - ")".length());
		JSONArray songs;
		try {
			// the script string, read as the page's script reads it
			json = (String) new JSONTokener(json).nextValue();
			songs = new JSONObject(json).getJSONArray("songs");
			// The count and each songId must match the expected ids in order. A JSON error fails
			// the test and shows the text that would not parse.
			assertEquals(songIds.length, songs.length());
			for (int i = 0; i < songIds.length; i++) {
				assertEquals(songIds[i], songs.getJSONObject(i).getString("songId"));
			}
			return songs;
		} catch (JSONException e) {
			throw new AssertionError("not the JSON the page parses: " + json, e);
		}
	}
}
