/*
 * Starts each of version B's screens through its own static startActivity helper, called from a
 * plain support FragmentActivity, then lets BRun.next build the activity from the Intent that
 * caller recorded and hands it to assertOpens. assertOpens checks four things: the class that
 * opened, that set-up did not finish it, and, for BaseActivity screens, the isShow flag and the
 * page name last logged in MobclickAgent.PAGES. Every start is checked before the next one is
 * sent, so each check reads the Intent of the call just above it.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.entity.Singer;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.module.activity.OpenVipActivity;
import com.obvolia.ringtonemanager.module.activity.VipActivity;
import com.obvolia.ringtonemanager.module.clips.ClipsActivity;
import com.obvolia.ringtonemanager.module.clips.ClipsChangeActivity;
import com.obvolia.ringtonemanager.module.clips.MyClipsActivity;
import com.obvolia.ringtonemanager.module.discover.DiscoverListActivity;
import com.obvolia.ringtonemanager.module.home.SongListActivity;
import com.obvolia.ringtonemanager.module.home.ThemeListActivity;
import com.obvolia.ringtonemanager.module.me.ChangeMyRingActivity;
import com.obvolia.ringtonemanager.module.me.HelpAboutActivity;
import com.obvolia.ringtonemanager.module.me.LoveSongListActivity;
import com.obvolia.ringtonemanager.module.me.MeActivity;
import com.obvolia.ringtonemanager.module.me.MyRingActivity;
import com.obvolia.ringtonemanager.module.me.SettingsActivity;
import com.obvolia.ringtonemanager.module.me.VipDeadlineActivity;
import com.obvolia.ringtonemanager.module.search.SearchActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Version B's screens start from the Intents that their callers send, with the extras they pass. */
@RunWith(RobolectricTestRunner.class)
public class BScreensTest extends BRun {

	@Test
	public void everyScreenOpensFromItsCallersIntent() {
		// A bare FragmentActivity is enough as caller: its shadow records each Intent that the
		// helpers start from it, and no app screen has to be running.
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		// The Programa, Song and Singer carry only the fields set here and are passed as extras;
		// list 1003 is the same one that BSongRowTest opens.
		Programa programa = new Programa();
		programa.id = 1003;
		programa.name = "最新最热";
		Song song = new Song();
		song.id = "700001";
		song.name = "歌";
		Singer singer = new Singer();
		singer.singerName = "歌手";

		VipActivity.startActivity(caller);
		assertOpens(caller, VipActivity.class);
		OpenVipActivity.startActivity(caller);
		assertOpens(caller, OpenVipActivity.class);
		ClipsActivity.startActivity(caller, song);
		assertOpens(caller, ClipsActivity.class);
		MyClipsActivity.startActivity(caller);
		assertOpens(caller, MyClipsActivity.class);
		ClipsChangeActivity.startActivity(caller);
		assertOpens(caller, ClipsChangeActivity.class);
		DiscoverListActivity.startActivity(caller, programa);
		assertOpens(caller, DiscoverListActivity.class);
		SongListActivity.startActivity(caller, programa, true);
		assertOpens(caller, SongListActivity.class);
		ThemeListActivity.startActivity(caller, programa);
		assertOpens(caller, ThemeListActivity.class);
		ChangeMyRingActivity.startActivity(caller, "我的彩铃");
		assertOpens(caller, ChangeMyRingActivity.class);
		MyRingActivity.startActivity(caller);
		assertOpens(caller, MyRingActivity.class);
		SettingsActivity.startActivity(caller);
		assertOpens(caller, SettingsActivity.class);
		VipDeadlineActivity.startActivity(caller);
		assertOpens(caller, VipDeadlineActivity.class);
		MeActivity.startActivity(caller);
		assertOpens(caller, MeActivity.class);
		LoveSongListActivity.startActivity(caller);
		assertOpens(caller, LoveSongListActivity.class);
		SearchActivity.startActivity(caller, singer);
		assertOpens(caller, SearchActivity.class);
		// SearchActivity has two entry points, by Singer and by keyword text, and both must land
		// on the same class.
		SearchActivity.startActivity(caller, "text");
		assertOpens(caller, SearchActivity.class);
		// The title passed to HelpAboutActivity's helper decides the screen: "关于我们" must open
		// AboutActivity and "帮助" HelpActivity, so the expected classes are not HelpAboutActivity
		// itself.
		HelpAboutActivity.startActivity(caller, "关于我们");
		assertOpens(caller, AboutActivity.class);
		HelpAboutActivity.startActivity(caller, "帮助");
		assertOpens(caller, HelpActivity.class);
	}

	private static void assertOpens(Activity caller, Class<? extends Activity> screen) {
		Activity opened = next(caller);
		assertEquals(screen, opened.getClass());
		// The screen's simple name is the failure message, so a screen that finishes itself during
		// set-up is named in the report.
		assertFalse(screen.getSimpleName(), opened.isFinishing());
		if (opened instanceof BaseActivity) {
			BaseActivity b = (BaseActivity) opened;
			assertTrue(b.isShow);
			// PAGES must hold at least one entry here, or size() - 1 is -1 and get throws. Index 1
			// of the newest entry must match the activity's own getActivityName.
			String[] last = MobclickAgent.PAGES.get(MobclickAgent.PAGES.size() - 1);
			assertEquals(b.getActivityName(), last[1]);
		}
	}
}
