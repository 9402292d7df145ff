/*
 * Drives the browsing fragments and activities under Robolectric against a ring server that each
 * test steers through mRing. A test can stop and restart it to reach the connect-fail paths, set
 * its programa children to shape what loads, and read back its songs, loves and play reports. Each
 * test hosts a fragment or starts an activity, then waits with AppRun.until while loading runs on
 * the app's threads. It then checks the adapter contents and the Intent that each click starts.
 * The helpers at the end unwrap wrapper adapters, find grid cells past the header row, drive
 * pull-to-refresh and end-of-list scrolls through the views' own listeners, and read the extras
 * that opened screens receive.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.handler.MusicHandler;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.module.activity.VipActivity;
import com.obvolia.ringtonemanager.module.common.ShareDialogFragment;
import com.obvolia.ringtonemanager.module.discover.DiscoverFragment;
import com.obvolia.ringtonemanager.module.discover.DiscoverListActivity;
import com.obvolia.ringtonemanager.module.home.HomeFragment;
import com.obvolia.ringtonemanager.module.home.MainHomeFragment;
import com.obvolia.ringtonemanager.module.home.RbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.SongListActivity;
import com.obvolia.ringtonemanager.module.home.ThemeListActivity;
import com.obvolia.ringtonemanager.module.toplist.TopListFragment;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;

import cn.sharesdk.framework.Platform;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Version B's browsing screens against its server's stand-in: the home tabs, theme and song lists,
 * discover and charts.
 */
@RunWith(RobolectricTestRunner.class)
public class BBrowseTest extends BRun {

	/**
	 * The server is stopped before hosting, so the first load fails. The empty view is recognised
	 * by the drawable resource it was created from, and the connect_fail toast must have shown by
	 * then.
	 */
	@Test
	public void homeTabShowsTheNetworkViewWhenDownThenLoadsOpensAndRefreshes() throws Exception {
		mRing.stop();
		FragmentActivity host = host(new HomeFragment());
		final View empty = host.findViewById(R.id.vEmpty);
		AppRun.until("network view", () -> empty.getBackground() != null
				&& shadowOf(empty.getBackground()).getCreatedFromResId() == R.drawable.img_empty_net);
		assertEquals(host.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());

		mRing.start(System.getProperty("ringserver.url"));
		final AdapterView<?> grid = host.findViewById(R.id.gridView);
		// After the restart, refresh calls the app's listener, and the grid must fill with the six
		// programas in the server's order.
		refresh(host);
		AppRun.until("programas", () -> inner(grid).getCount() > 0);
		assertEquals("[最新最热, 短铃合辑, 影视热歌, 新歌预告, 彩铃大放送, 心情歌单]", names(inner(grid)).toString());
		Object first = inner(grid).getItem(0);
		// A second refresh must replace the items with new objects rather than keep the old ones.
		refresh(host);
		assertNotSame(first, inner(grid).getItem(0));

		AppRun.idle();
		// The grid's first child is the header row, and its nested first image is the header
		// picture. The picture's parent takes the click that opens VipActivity.
		final ImageView header = (ImageView) ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(0);
		AppRun.until("header picture", () -> header.getDrawable() != null);
		((View) header.getParent()).performClick();
		opened(host, VipActivity.class);
		// cell skips the header row, so 5 is the sixth programa. In cell 1, image2 opens a
		// different programa from the one image opens.
		cell(grid, 5).findViewById(R.id.image).performClick();
		assertEquals("心情歌单", programa(opened(host, ThemeListActivity.class)).name);
		cell(grid, 0).findViewById(R.id.image).performClick();
		assertEquals("最新最热", programa(opened(host, SongListActivity.class)).name);
		cell(grid, 1).findViewById(R.id.image2).performClick();
		assertEquals("网络神曲", programa(opened(host, SongListActivity.class)).name);
	}

	@Test
	public void homeTabWithTheShortRingsFirstAndNoNetworkSongsShowsTheShortRingsAlone() throws Exception {
		// The server's child list is reordered so that the short-ring programa comes first. The
		// grid must follow that order, and cell 0 must open it.
		mRing.setChildren(0, 1001, 1002, 1006, 1003, 1005, 1007, 1008, 1009);
		FragmentActivity host = host(new HomeFragment());
		final AdapterView<?> grid = host.findViewById(R.id.gridView);
		AppRun.until("programas", () -> inner(grid).getCount() > 0);
		assertEquals("[短铃合辑, 最新最热, 影视热歌, 新歌预告, 彩铃大放送, 心情歌单]", names(inner(grid)).toString());
		AppRun.idle();
		cell(grid, 0).findViewById(R.id.image).performClick();
		assertEquals("短铃合辑", programa(opened(host, SongListActivity.class)).name);
	}

	@Test
	public void mainHomeTabShowsThemePagerAndBannersThatOpenTheirLists() throws Exception {
		FragmentActivity host = host(new MainHomeFragment());
		final ListView list = host.findViewById(R.id.list_view);
		// The list starts with the membership and theme rows, then holds the programas.
		AppRun.until("programas", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("[包月会员, 主题, 最新最热, 网络神曲, 影视热歌, 短铃合辑, 新歌预告, 彩铃大放送, 心情歌单]",
				names(list.getAdapter()).toString());
		AppRun.idle();
		View theme = list.getChildAt(1);
		ViewPager pager = theme.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// Five seconds of looper time must move the pager from page 0 to page 1, and the
		// indicator's currentPage field must follow.
		AppRun.idle(5000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, (int) ReflectionHelpers.getField(theme.findViewById(R.id.pageIndicator), "currentPage"));
		// Pager child 1 must open programa 2002, and tvMore must open the theme list itself.
		pager.getChildAt(1).performClick();
		assertEquals(2002, programa(opened(host, SongListActivity.class)).id);
		theme.findViewById(R.id.tvMore).performClick();
		assertEquals("主题", programa(opened(host, ThemeListActivity.class)).name);

		// row scrolls row 2 into view. The click waits until its composed banner is drawn.
		final ImageView latest = row(list, 2).findViewById(R.id.image);
		AppRun.until("composed banner", () -> latest.getDrawable() != null);
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("最新最热", programa(opened(host, SongListActivity.class)).name);
		list.performItemClick(row(list, 0), 0, 0);
		opened(host, VipActivity.class);
		list.performItemClick(row(list, 8), 8, 8);
		assertEquals("心情歌单", programa(opened(host, ThemeListActivity.class)).name);
	}

	@Test
	public void mainHomeThemePagerShowsTheThemesARefreshBrings() throws Exception {
		FragmentActivity host = host(new MainHomeFragment());
		final ListView list = host.findViewById(R.id.list_view);
		AppRun.until("programas", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		AppRun.idle();
		// After the first load, the server's children change. The refresh must rebuild the pager
		// with two pages, whose first page opens 2003.
		mRing.setChildren(1002, 2003, 2001);
		refresh(host);
		ViewPager pager = row(list, 1).findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals(2003, programa(opened(host, SongListActivity.class)).id);
	}

	@Test
	public void mainHomeBannerComposedLateGoesOnlyToItsOwnRow() throws Exception {
		// the app's background work waits until the test runs it, as on a slow phone
		final List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work goes into held instead of running, so banners stay uncomposed while the
		// list scrolls.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		FragmentActivity host = host(new MainHomeFragment());
		final ListView list = host.findViewById(R.id.list_view);
		AppRun.until("programas", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		final ImageView banner = row(list, 2).findViewById(R.id.image);
		// scrolled on, before its banner is composed, until the row shows a programa further down
		AppRun.until("the row used again", () -> {
			list.scrollListBy(20);
			AppRun.idle();
			return list.getPositionForView(banner) > 2 && banner.getDrawable() != null;
		});
		// The list is copied first, because a task run here may add to held while the loop walks
		// it.
		for (Runnable r : new ArrayList<Runnable>(held)) {
			r.run();
		}
		AppRun.idle();
		// a composed banner is a bitmap the app draws into, where a programa's picture is decoded
		assertFalse(((BitmapDrawable) banner.getDrawable()).getBitmap().isMutable());
	}

	@Test
	public void themeListShowsTheThemesProgramasAndOpensOne() throws Exception {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		// Opens the theme list for programa 1002 and takes the started activity with next.
		ThemeListActivity.startActivity(caller, programa(1002, "主题"));
		Activity themes = next(caller);
		final ListView list = themes.findViewById(R.id.list_view);
		AppRun.until("programas", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("[毕业季, 甜蜜情歌, 夏日清凉]", names(list.getAdapter()).toString());
		AppRun.idle();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent it = opened(themes, SongListActivity.class);
		assertEquals("甜蜜情歌", programa(it).name);
		// A song list opened from a theme must ask for its header.
		assertTrue(it.getBooleanExtra("showHeader", false));
	}

	@Test
	public void songListLoadsPageByPageRefreshesAndTellsWhenEmpty() throws Exception {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		SongListActivity.startActivity(caller, programa(1003, "最新最热"), false);
		Activity songs = next(caller);
		final ListView list = songs.findViewById(R.id.list_view);
		List<String> all = mRing.songs(1003);
		// Programa 1003 has 23 songs in pages of 10, so the list grows 10, 20, 23. The footer
		// stays until a further end-of-list request finds no more.
		untilSongs(list, 10);
		assertEquals(all.subList(0, 10), ids(list));
		endOfList(list);
		untilSongs(list, 20);
		endOfList(list);
		untilSongs(list, 23);
		assertEquals(all, ids(list));
		assertEquals(1, list.getFooterViewsCount());
		endOfList(list);
		AppRun.until("no more pages", () -> list.getFooterViewsCount() == 0);
		// A refresh drops back to the first page and shows the footer again.
		refresh(songs);
		assertEquals(all.subList(0, 10), ids(list));
		assertEquals(1, list.getFooterViewsCount());

		// Programa 1007 has no songs, so the empty text must show.
		SongListActivity.startActivity(caller, programa(1007, "新歌预告"), false);
		Activity none = next(caller);
		final TextView empty = none.findViewById(R.id.vEmpty);
		AppRun.until("empty text", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("暂无歌曲", empty.getText().toString());
	}

	@Test
	public void songListToastsTheServersRefusalAndALostConnection() throws Exception {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		// Programa 999 is one the server rejects. Its refusal message must reach a toast.
		SongListActivity.startActivity(caller, programa(999, "不存在"), false);
		next(caller);
		AppRun.untilToast("栏目不存在");
		mRing.stop();
		SongListActivity.startActivity(caller, programa(1003, "最新最热"), false);
		next(caller);
		AppRun.untilToast(caller.getString(R.string.connect_fail));
	}

	@Test
	public void songListAsksAFailedPageAgainAndRefreshesWhileAPageIsOnItsWay() throws Exception {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		SongListActivity.startActivity(caller, programa(1003, "最新最热"), false);
		Activity songs = next(caller);
		final ListView list = songs.findViewById(R.id.list_view);
		List<String> all = mRing.songs(1003);
		untilSongs(list, 10);
		// A page request made while the server is down toasts the failure. The next end of list
		// must ask for the same page again.
		mRing.stop();
		endOfList(list);
		AppRun.untilToast(songs.getString(R.string.connect_fail));
		mRing.start(System.getProperty("ringserver.url"));
		endOfList(list);
		untilSongs(list, 20);
		assertEquals(all.subList(0, 20), ids(list));

		// the server answers the next page only after the pull to refresh has asked for page one
		final SwipeRefreshLayout swipe = songs.findViewById(R.id.swipeRefreshLayout);
		synchronized (mRing) {
			endOfList(list);
			swipe.setRefreshing(true);
			ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		}
		AppRun.until("refreshed", () -> !swipe.isRefreshing());
		// The sleep and idle give a late answer for page two time to arrive. The list must still
		// hold only page one, so that answer was dropped.
		Thread.sleep(300);
		AppRun.idle();
		assertEquals(all.subList(0, 10), ids(list));
		// Paging then carries on from page one as normal.
		endOfList(list);
		untilSongs(list, 20);
		assertEquals(all.subList(0, 20), ids(list));
	}

	@Test
	public void topListButtonsLoadTheirCharts() throws Exception {
		FragmentActivity host = host(new TopListFragment());
		// Buttons and chart ids pair by index. The first chart shows without a click.
		int[] buttons = {R.id.ivTophot, R.id.ivTopsinger, R.id.ivTopqq, R.id.ivTopOriginal};
		int[] charts = {13563588, 13572831, 13572857, 13572842};
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				host.findViewById(buttons[i]).performClick();
			}
			AppRun.idle();
			final ListView list = visibleList(host);
			// Each chart shows at most its first 10 songs, and the button pressed must be
			// selected.
			untilSongs(list, Math.min(10, mRing.songs(charts[i]).size()));
			assertEquals(mRing.songs(charts[i]).subList(0, inner(list).getCount()), ids(list));
			assertTrue(host.findViewById(buttons[i]).isSelected());
		}
	}

	@Test
	public void topListTakesUpItsChartAgainWhenItsHostIsMadeAnew() throws Exception {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TopListFragment()).commitNow();
		AppRun.idle();
		c.get().findViewById(R.id.ivTopsinger).performClick();
		AppRun.idle();
		// The host is rebuilt after the singer chart was chosen. The restored fragment must hold a
		// single child showing chart 13563588.
		c.recreate();
		AppRun.idle();
		FragmentActivity host = c.get();
		assertEquals(1, host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().size());
		untilSongs(visibleList(host), 10);
		assertEquals(mRing.songs(13563588).subList(0, 10), ids(visibleList(host)));
		// Choosing the singer chart again adds a second child fragment.
		host.findViewById(R.id.ivTopsinger).performClick();
		AppRun.idle();
		untilSongs(visibleList(host), Math.min(10, mRing.songs(13572831).size()));
		assertEquals(2, host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().size());
	}

	@Test
	public void discoverTabAndListLikeShareOpenPagePlayAndOrder() throws Exception {
		// The media setup lets MediaPlayer learn song lengths, which the play step needs.
		AppRun.media();
		FragmentActivity host = bHost(new DiscoverFragment());
		final AdapterView<?> grid = host.findViewById(R.id.gridView);
		AppRun.until("programas", () -> inner(grid).getCount() > 0);
		assertEquals("[深夜电台, 运动节拍, 古风雅韵, 童年回忆]", names(inner(grid)).toString());
		AppRun.idle();
		View head = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		assertEquals("每天为你挑选的十二首好歌", ((TextView) head.findViewById(R.id.tvDesc)).getText().toString());
		head.findViewById(R.id.ivLike).performClick();
		// Liking asks for a phone number first. Once it is answered, all 12 songs must be loved
		// under that number.
		answerPhone("13800000003");
		AppRun.until("programa loved", () -> mRing.loves("13800000003").size() == 12);
		head.findViewById(R.id.ivShare).performClick();
		assertTrue(((Map<?, ?>) share(host, R.id.tvWeibo)[1]).get("text").toString().contains("今日推荐"));

		grid.performItemClick(cell(grid, 0), 2, 0);
		FragmentActivity list = (FragmentActivity) next(host);
		final RecyclerView rows = list.findViewById(R.id.recyclerView);
		// The list's first page has 6 items.
		AppRun.until("first page", () -> rows.getAdapter().getItemCount() == 6);
		shadowOf(list).clickMenuItem(R.id.action_like);
		AppRun.until("list loved", () -> mRing.loves("13800000003").containsAll(mRing.songs(3002)));
		shadowOf(list).clickMenuItem(R.id.action_share);
		assertTrue(((Map<?, ?>) share(list, R.id.tvWechat)[1]).get("text").toString().contains("深夜电台"));
		AppRun.idle();
		final View first = rows.getChildAt(0);
		first.performClick();
		// Playing must show ivPlay, make MusicHandler report playing, and send exactly one play
		// report for the first song.
		AppRun.until("playing", () -> first.findViewById(R.id.ivPlay).getVisibility() == View.VISIBLE
				&& MusicHandler.getInstance().isPlaying());
		AppRun.until("play reported", () -> mRing.reports(mRing.songs(3002).get(0)) == 1);
		// The crbt button records the song in SongAdapter.playSong and must open
		// RbtDialogFragment.
		first.findViewById(R.id.ivCrbt).performClick();
		assertEquals(mRing.songs(3002).get(0), SongAdapter.playSong.id);
		dialog(list, RbtDialogFragment.class);

		head.performClick();
		Activity today = next(host);
		final RecyclerView pages = today.findViewById(R.id.recyclerView);
		// The daily list's first page is 11 rows, the last being the footer, and the second page
		// makes 13. Scrolling to row 12 then finds no more pages, so the footer goes GONE.
		AppRun.until("first page", () -> pages.getAdapter().getItemCount() == 11);
		pages.smoothScrollToPosition(10);
		AppRun.until("second page", () -> pages.getAdapter().getItemCount() == 13);
		pages.smoothScrollToPosition(12);
		AppRun.until("no more pages", () -> pages.getLayoutManager().findViewByPosition(12) != null
				&& pages.getLayoutManager().findViewByPosition(12).getVisibility() == View.GONE);
	}

	@Test
	public void discoverTabWithNoProgramasShowsAnEmptyGridWhoseHeaderDoesNothing() throws Exception {
		// The server lists one child, and the assertion below requires the grid to be empty.
		mRing.setChildren(10990106);
		FragmentActivity host = bHost(new DiscoverFragment());
		final SwipeRefreshLayout swipe = host.findViewById(R.id.swipeRefreshLayout);
		AppRun.until("loaded", () -> !swipe.isRefreshing());
		final AdapterView<?> grid = host.findViewById(R.id.gridView);
		assertEquals(0, inner(grid).getCount());
		// Setting a stored phone number means the like tap cannot stop at the phone dialog.
		PreferenceUtil.putString(host, "phone", "13800000003");
		View head = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		head.performClick();
		head.findViewById(R.id.ivLike).performClick();
		head.findViewById(R.id.ivShare).performClick();
		AppRun.idle();
		// None of the three header taps may start an activity or open the share dialog.
		assertNull(shadowOf(host).getNextStartedActivity());
		assertNull(host.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getSimpleName()));
	}

	@Test
	public void discoverListAsksAFailedPageAgainAndOnePageAtATime() throws Exception {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		DiscoverListActivity.startActivity(caller, programa(3001, "今日推荐"));
		Activity today = next(caller);
		final RecyclerView pages = today.findViewById(R.id.recyclerView);
		AppRun.until("first page", () -> pages.getAdapter().getItemCount() == 11);
		mRing.stop();
		// A page request with the server down must toast, and the next rest at the footer asks
		// again.
		stopAtEnd(pages);
		AppRun.untilToast(today.getString(R.string.connect_fail));
		mRing.start(System.getProperty("ringserver.url"));
		// the scroll comes to rest on the footer again while the page is on its way
		stopAtEnd(pages);
		stopAtEnd(pages);
		// Two rests at the footer must add only one page: 13 rows, not 15.
		AppRun.until("second page", () -> pages.getAdapter().getItemCount() == 13);
		Thread.sleep(300);
		// scrollToPosition alone reports no idle scroll state, so no further page is requested and
		// the footer must stay visible.
		pages.scrollToPosition(12);
		AppRun.idle();
		assertEquals(View.VISIBLE, pages.getLayoutManager().findViewByPosition(12).getVisibility());
	}

	/** Scrolls the list to its footer, where it comes to rest. */
	private static void stopAtEnd(RecyclerView rows) {
		// Scrolling alone does not report a rest. Each registered listener is read from the
		// private list and told SCROLL_STATE_IDLE, as a settling fling would do.
		rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
		AppRun.idle();
		for (RecyclerView.OnScrollListener l : ReflectionHelpers.<List<RecyclerView.OnScrollListener>>getField(rows, "mScrollListeners")) {
			l.onScrollStateChanged(rows, RecyclerView.SCROLL_STATE_IDLE);
		}
	}

	/** The row of a list's item, scrolled into view. */
	private static View row(ListView list, int position) {
		// The idle lets the layout run. The child index is the position minus the first visible
		// position.
		list.setSelection(position);
		AppRun.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The song list that shows in the chart area. */
	private static ListView visibleList(FragmentActivity host) {
		// The chart area is the child fragments of the host's first fragment. The first one not
		// hidden is the chart on screen.
		for (Fragment f : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return f.getView().findViewById(R.id.list_view);
			}
		}
		throw new AssertionError("no chart shows");
	}

	/** A tab's host, as B's would be: a plain FragmentActivity in B's theme (its dialogs are AppCompat ones). */
	static FragmentActivity bHost(Fragment tab) {
		FragmentActivity host = host(tab);
		// The theme is set on the activity after hosting, before any dialog is built.
		host.setTheme(R.style.BTheme);
		return host;
	}

	/** Answers the phone number dialog that DialogUtil shows. */
	static void answerPhone(String phone) {
		// The latest dialog must be an AppCompat AlertDialog. Its first EditText takes the number.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AppRun.views(d.getWindow().getDecorView(), EditText.class).get(0).setText(phone);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	static DialogFragment dialog(FragmentActivity a, Class<? extends DialogFragment> type) {
		// The idle lets a pending fragment transaction commit. The dialog is looked up by its
		// class's simple name used as the tag.
		AppRun.idle();
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
		assertTrue(type.getSimpleName(), f != null && f.getDialog().isShowing());
		return f;
	}

	/** Shares through the share dialog's target; returns what reached the platform. */
	static Object[] share(FragmentActivity a, int target) {
		// Each share appends one entry to Platform.SHARED. The new entry sits at the old size, and
		// the tests read its element 1 as a map with "text".
		int before = Platform.SHARED.size();
		dialog(a, ShareDialogFragment.class).getDialog().findViewById(target).performClick();
		AppRun.idle();
		assertEquals(before + 1, Platform.SHARED.size());
		return Platform.SHARED.get(before);
	}

	/** Pulls the list down as a user would: the spinner shows and the app's refresh listener runs. */
	static void refresh(Activity host) throws Exception {
		final SwipeRefreshLayout swipe = host.findViewById(R.id.swipeRefreshLayout);
		// setRefreshing(true) does not call the listener, so the private listener is called
		// directly. The wait ends when the app clears the spinner.
		swipe.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		AppRun.until("refreshed", () -> !swipe.isRefreshing());
	}

	/** Scrolls the list to its end, where it comes to rest. */
	static void endOfList(ListView list) {
		// Selects the last row before the footers. The list's private scroll listener is then told
		// it is idle, as a real scroll coming to rest would do.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		AppRun.idle();
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void untilSongs(final AdapterView<?> list, final int n) throws Exception {
		// Waits for exactly n items. It checks for a null adapter first, since the list may not
		// have one yet.
		AppRun.until(n + " songs", () -> list.getAdapter() != null && inner(list).getCount() == n);
	}

	static ListAdapter inner(AdapterView<?> view) {
		ListAdapter a = (ListAdapter) view.getAdapter();
		// Loops through the layers of wrapping, such as the wrapper that ListView adds when it has
		// headers or footers.
		while (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		return a;
	}

	static List<String> ids(AdapterView<?> list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < inner(list).getCount(); i++) {
			// Each item of these lists is a Song.
			ids.add(((Song) inner(list).getItem(i)).id);
		}
		return ids;
	}

	private static List<String> names(ListAdapter a) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			names.add(((Programa) a.getItem(i)).name);
		}
		return names;
	}

	/** The grid cell of an item: the header takes the grid's first row. */
	private static View cell(AdapterView<?> grid, int position) {
		// The header fills the first row of numColumns cells, so item p is child columns + p, less
		// the first visible position. With 2 columns, item 5 is child 7.
		int columns = ((android.widget.GridView) grid).getNumColumns();
		return grid.getChildAt(columns + position - grid.getFirstVisiblePosition());
	}

	static Programa programa(int id, String name) {
		Programa p = new Programa();
		p.id = id;
		p.name = name;
		return p;
	}

	static Programa programa(Intent it) {
		// Reads the programa that the screen was started with.
		return (Programa) it.getSerializableExtra("programa");
	}

	static Intent opened(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity removes the Intent from the queue, so each call checks the next
		// screen started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
