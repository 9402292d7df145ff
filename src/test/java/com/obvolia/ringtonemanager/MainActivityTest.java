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
import android.view.ViewGroup;
import android.widget.Button;

import com.obvolia.ringtonemanager.ui.CurrentRingLayout;
import com.obvolia.ringtonemanager.ui.base.BaseTabGroup;
import com.obvolia.ringtonemanager.ui.maintabview.MoreLayout;

import example.tonebox.ToneBoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A later run of the app: the main layout and its tabs, the back key, About and Help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainActivityTest {
	private ToneBoxServer mServer = null;
	private MainActivity mActivity = null;

	@Before
	public void setUp() throws Exception {
		AppRun.resetSingletons();
		mServer = AppRun.server();
		AppRun.contacts();
		AppRun.seenBefore();
		mActivity = AppRun.launch(new Intent(Intent.ACTION_MAIN)).get();
		AppRun.untilMainLayout(mActivity);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Clicks tab pos of a tab group (children alternate: tab, page) and returns the page. */
	static View showTab(BaseTabGroup group, int pos) {
		group.getChildAt(pos * 2).performClick();
		AppRun.idle(100);
		return group.getChildAt(pos * 2 + 1);
	}

	static <T extends View> T find(View root, Class<T> type, int index) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		collect(root, type, found);
		return type.cast(found.get(index));
	}

	private static void collect(View view, Class<?> type, java.util.List<View> found) {
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}

	@Test
	public void laterRunSkipsGuideAndSwitchesTheFiveTabs() {
		BaseTabGroup tabs = mActivity.mMainLayout.mMainTabGroup;
		assertEquals(10, tabs.getChildCount());
		for (int pos = 4; pos >= 0; pos--) {
			View page = showTab(tabs, pos);
			assertSame(page, tabs.getCurrentView());
			for (int other = 0; other < 5; other++) {
				assertEquals(other == pos ? View.VISIBLE : View.INVISIBLE, tabs.getChildAt(other * 2 + 1).getVisibility());
			}
		}
		assertTrue(showTab(tabs, 4) instanceof MoreLayout);
	}

	@Test
	public void backClosesTheTopOverlayThenAsksToQuit() {
		View mine = showTab(mActivity.mMainLayout.mMainTabGroup, 3);
		CurrentRingLayout current = find(mine, CurrentRingLayout.class, 0);
		find(current, Button.class, 1).performClick();
		assertEquals(View.VISIBLE, mActivity.mMainLayout.mPhoneRingManagementLayout.getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.INVISIBLE, mActivity.mMainLayout.mPhoneRingManagementLayout.getVisibility());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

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
		View more = showTab(mActivity.mMainLayout.mMainTabGroup, 4);
		Class<?>[] pages = {AboutActivity.class, HelpActivity.class};
		for (int i = 0; i < pages.length; i++) {
			find(more, Button.class, 2 + i).performClick();
			Intent started = shadowOf(mActivity).getNextStartedActivity();
			assertEquals(pages[i].getName(), started.getComponent().getClassName());
			Activity page = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), started).setup().get();
			assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildCount() > 0);
			page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(page.isFinishing());
		}
	}
}
