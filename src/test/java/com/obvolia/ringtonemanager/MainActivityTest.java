/*
 * Tests the main screen of a later run, one that skips the guide, by driving the started activity
 * directly through Robolectric. The app is started once before each test, and the test then works
 * on that instance: switching tabs, sending the back key, firing WebViewClient callbacks, or
 * destroying it. Screens that the app starts are never launched by Robolectric on its own. Each
 * test reads the next started Intent and builds that activity from it, or just checks it.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.crbt.CRBTManager;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.CurrentRingLayout;
import com.obvolia.ringtonemanager.ui.base.BaseTabGroup;
import com.obvolia.ringtonemanager.ui.maintabview.MoreLayout;
import com.obvolia.sdk.SimplePlayer;
import com.obvolia.sdk.contacts.ContactsManager;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.obvolia.sdk.ringtone.RingtoneMgrWrapper;

import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** A later run of the app: the main layout and its tabs, the back key, About and Help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainActivityTest extends LaterRun {
	@Before
	public void setUp() throws Exception {
		start();
	}

	@Test
	public void laterRunSkipsGuideAndSwitchesTheFiveTabs() {
		// The group holds two children per tab, ten for five tabs. Each tab's page sits at the odd
		// index pos * 2 + 1, so tab 3's page is child 7.
		BaseTabGroup tabs = mActivity.mMainLayout.mMainTabGroup;
		assertEquals(10, tabs.getChildCount());
		// Walks the tabs from last to first. After each switch, only that tab's page child may be
		// VISIBLE and the other four must be INVISIBLE.
		for (int pos = 4; pos >= 0; pos--) {
			View page = AppRun.showTab(tabs, pos);
			assertSame(page, tabs.getCurrentView());
			for (int other = 0; other < 5; other++) {
				assertEquals(other == pos ? View.VISIBLE : View.INVISIBLE, tabs.getChildAt(other * 2 + 1).getVisibility());
			}
		}
		assertTrue(AppRun.showTab(tabs, 4) instanceof MoreLayout);
	}

	@Test
	public void backClosesTheTopOverlayThenAsksToQuit() {
		// Tab 3 holds a CurrentRingLayout whose second Button brings up the phone ring management
		// overlay over the main layout.
		View mine = AppRun.showTab(mActivity.mMainLayout.mMainTabGroup, 3);
		CurrentRingLayout current = AppRun.views(mine, CurrentRingLayout.class).get(0);
		AppRun.views(current, Button.class).get(1).performClick();
		assertEquals(View.VISIBLE, mActivity.mMainLayout.mPhoneRingManagementLayout.getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With the overlay up, the back key is consumed, returning true, and only hides the
		// overlay, so no quit dialog may exist yet.
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.INVISIBLE, mActivity.mMainLayout.mPhoneRingManagementLayout.getVisibility());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// With no overlay left, back asks to quit. The activity finishes only after the positive
		// button is pressed and the looper has run.
		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.quit_message), shadowOf(dialog).getMessage().toString());
		assertFalse(mActivity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void aboutAndHelpOpenFromMoreAndCloseWithBack() {
		View more = AppRun.showTab(mActivity.mMainLayout.mMainTabGroup, 4);
		Class<?>[] pages = {AboutActivity.class, HelpActivity.class};
		// the content image: below the title on About, 1.37 screens tall in Help's scroll view
		int[] contentHeights = {AppRun.HEIGHT - (int) (AppRun.HEIGHT * 0.078), (int) (AppRun.HEIGHT * 1.37)};
		for (int i = 0; i < pages.length; i++) {
			// In the More layout, Buttons 2 and 3 open About and Help, in the same order as pages.
			AppRun.views(more, Button.class).get(2 + i).performClick();
			Intent started = shadowOf(mActivity).getNextStartedActivity();
			assertEquals(pages[i].getName(), started.getComponent().getClassName());
			// Robolectric does not run the started Intent, so the page is built from it here to
			// check its layout and its back key.
			Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), started).setup().get();
			View content = page.findViewById(android.R.id.content);
			// The content image is the second ImageView under the page's content view.
			assertEquals(contentHeights[i], AppRun.views(content, ImageView.class).get(1).getLayoutParams().height);
			page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void failedPageShowsErrorPageWhoseRetryReloadsIt() throws Exception {
		WebView web = AppRun.views(mActivity.mMainLayout.mMainTabGroup.getPrimaryWebViewLayout(), WebView.class).get(0);
		String url = "http://api.ringtones.example/tag/best.do";
		// Calls the WebView's own client as a failed load would. After the looper runs, it must
		// have loaded the error page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
		AppRun.idle();
		assertEquals(SystemConfiguration.ERROR_URL, shadowOf(web).getLastLoadedUrl());
		// The \A delimiter makes the whole asset a single token. The error page's retry must call
		// refresh on the jsinteractive object.
		Scanner page = new Scanner(mActivity.getAssets().open("html_page/error.html"), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains("jsinteractive.refresh()"));

		// Calls the JavaScript interface object registered on the WebView directly, as the page's
		// retry would, and it must reload the failed URL.
		AppRun.<RingJsInterface>jsinteractive(web).refresh();
		AppRun.idle();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void closedActivityLeavesNoLayoutListening() {
		// Takes the activity through pause, stop and destroy. Afterwards, no class from the ui
		// package may remain in the private mListeners list of any of the five managers.
		mController.pause().stop().destroy();
		for (Object manager : new Object[] {SimplePlayer.getInstance(), RingtoneFileManager.getInstance(),
				RingtoneMgrWrapper.getInstance(), ContactsManager.getInstance(), CRBTManager.getInstance()}) {
			for (Object listener : (List<?>) ReflectionHelpers.getField(manager, "mListeners")) {
				assertFalse(listener.getClass().getName(), listener.getClass().getName().startsWith("com.obvolia.ringtonemanager.ui."));
			}
		}
	}

	@Test
	public void linkToAnotherSiteOpensInTheBrowser() {
		WebView web = AppRun.views(mActivity.mMainLayout.mMainTabGroup.getPrimaryWebViewLayout(), WebView.class).get(0);
		String own = "http://api.ringtones.example/tag/list/page.do";
		// A URL on the app's own host is loaded in the WebView. A URL on another host leaves the
		// last loaded URL unchanged and starts an ACTION_VIEW Intent for it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.other.test/news.html");
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.other.test/news.html", browser.getDataString());
	}
}
