/*
 * Robolectric tests of the ring-back tone dialogs opened from a song row's ring-back action: the
 * entry dialog with its order, send, manage and open entries, the contact chooser, and the box
 * manager. Tests that call serverMode() work against mRing. The others expect the SDK path, whose
 * results show in RingbackManagerInterface's static paid flag and BOX. Dialog fragments are found
 * by their simple class name as tag, codes are asked of mRing and typed back, and alerts are
 * matched by the start of their message. Static state of the dialogs, the SDK class and the song
 * adapter is reset around each test.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.obvolia.ringtonemanager.config.AppConfig;
import com.obvolia.ringtonemanager.entity.Contact;
import com.obvolia.ringtonemanager.entity.Programa;
import com.obvolia.ringtonemanager.entity.Song;
import com.obvolia.ringtonemanager.module.SongAdapter;
import com.obvolia.ringtonemanager.module.activity.OpenVipActivity;
import com.obvolia.ringtonemanager.module.clips.MyClipsActivity;
import com.obvolia.ringtonemanager.module.discover.DiscoverListActivity;
import com.obvolia.ringtonemanager.module.home.ChooseContactDialogFragment;
import com.obvolia.ringtonemanager.module.home.ManageRbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.OpenRbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.OpenRbtVerifyDialogFragment;
import com.obvolia.ringtonemanager.module.home.OrderRbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.RbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.SendRbtDialogFragment;
import com.obvolia.ringtonemanager.module.home.SetSongDialogFragment;
import com.obvolia.ringtonemanager.module.home.SongListActivity;
import com.obvolia.ringtonemanager.module.me.ChangeMyRingActivity;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;

import example.device.ContactsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Version B's ring-back tone dialogs, from the song row that opens them, in both modes. */
@RunWith(RobolectricTestRunner.class)
public class CrbtDialogsTest extends BRun {
	/**
	 * PHONE is the user's own number. OTHER serves as the gift receiver, or as a phone that is not
	 * a CRBT user.
	 */
	static final String PHONE = "13912345678", OTHER = "13687654321";

	@Before
	public void fresh() {
		// The chooser's contact data and the send dialog's chosen contact are static, so they are
		// emptied before each test to keep an earlier choice out.
		ReflectionHelpers.setStaticField(ChooseContactDialogFragment.class, "data", new ArrayList<Contact>());
		SendRbtDialogFragment.selectContact = null;
	}

	@After
	public void unpaid() {
		// The static payment flag, the SDK box and the adapter's playing song are reset after each
		// test, since they outlive it.
		RingbackManagerInterface.paid = false;
		RingbackManagerInterface.BOX.clear();
		SongAdapter.playSong = null;
	}

	@Test
	public void rbtDialogOpensItsFourEntries() throws Exception {
		mRing.setCrbtUser(PHONE, true);
		FragmentActivity list = rbtFromRow("晚风轻唱");
		// Order and send each open their own dialog, which is cancelled before the row is tapped
		// again.
		click(list, RbtDialogFragment.class, R.id.tvOrder);
		assertNotNull(shown(list, OrderRbtDialogFragment.class));
		click(list, OrderRbtDialogFragment.class, R.id.ivCancel);
		rbtFromRow(list, "晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvSend);
		assertNotNull(shown(list, SendRbtDialogFragment.class));
		click(list, SendRbtDialogFragment.class, R.id.ivCancel);

		// manage: the phone is asked once, then opencheck decides
		rbtFromRow(list, "晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvManage);
		// The first manage asks for the phone in an alert. answerPhone fills it in, and the check
		// then opens ChangeMyRingActivity.
		answerPhone(PHONE);
		AppRun.until("my CRBT opens", () -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(ChangeMyRingActivity.class, next(list).getClass());
		// closed by a tap outside while the check is on its way: the screen opens all the same
		rbtFromRow(list, "晚风轻唱");
		// Tapping manage and cancelling the dialog both run while this test holds mRing's monitor.
		// The screen is still expected to open once the lock is released.
		synchronized (mRing) {
			dialog(list, RbtDialogFragment.class).findViewById(R.id.tvManage).performClick();
			dialog(list, RbtDialogFragment.class).cancel();
			AppRun.idle();
		}
		AppRun.until("my CRBT opens", () -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(ChangeMyRingActivity.class, next(list).getClass());
		// Once the phone is no longer a CRBT user, manage only shows a toast and starts no
		// activity.
		mRing.setCrbtUser(PHONE, false);
		rbtFromRow(list, "晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvManage);
		AppRun.untilToast("您还不是彩铃用户请开通彩铃");
		assertNull(shadowOf(list).getNextStartedActivity());
		// the dialog stays, and its open entry opens the service
		click(list, RbtDialogFragment.class, R.id.tvDredge);
		assertNotNull(shown(list, OpenRbtDialogFragment.class));

		// the discover list's ring-back action opens the same dialog
		Programa p = new Programa();
		p.id = 3001;
		p.name = "今日推荐";
		DiscoverListActivity.startActivity(list, p);
		FragmentActivity discover = (FragmentActivity) next(list);
		AppRun.until("discover rows", () -> discover.findViewById(R.id.ivCrbt) != null);
		discover.findViewById(R.id.ivCrbt).performClick();
		assertNotNull(shown(discover, RbtDialogFragment.class));
	}

	@Test
	public void orderLandsInTheBoxInServerMode() throws Exception {
		serverMode();
		mRing.setCrbtUser(PHONE, true);
		mRing.setBuyer(PHONE, true);
		FragmentActivity list = rbtFromRow("晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvOrder);
		Dialog order = dialog(list, OrderRbtDialogFragment.class);
		type(order, R.id.etPhone, PHONE);
		TextView btnCode = (TextView) order.findViewById(R.id.btnCode);
		// The code is requested, the vcode_sent toast checked, and mRing's last code typed in.
		// Confirming shows the alert that names the submitted song.
		btnCode.performClick();
		AppRun.untilToast(list.getString(R.string.vcode_sent));
		type(order, R.id.etCode, mRing.lastCode(PHONE));
		order.findViewById(R.id.ivComfirm).performClick();
		AlertDialog done = untilAlert("已向移动运营商提交您的彩铃《晚风轻唱》");
		// The song's id lands in the box, and the alert's negative button opens
		// ChangeMyRingActivity.
		assertEquals(Collections.singletonList("700001"), mRing.box(PHONE));
		press(done, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ChangeMyRingActivity.class, next(list).getClass());
	}

	@Test
	public void orderRefusesBadInputAndOffersOpenToOthers() throws Exception {
		serverMode();
		mRing.setCrbtUser(PHONE, true);
		mRing.setBuyer(PHONE, true);
		FragmentActivity list = rbtFromRow("晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvOrder);
		Dialog order = dialog(list, OrderRbtDialogFragment.class);
		// A ten-digit phone fails the format check before any code is requested.
		type(order, R.id.etPhone, "1391234567");
		order.findViewById(R.id.btnCode).performClick();
		assertToast(list.getString(R.string.phone_format_error));
		type(order, R.id.etPhone, PHONE);
		// With no code typed, confirm stops at the code format check.
		order.findViewById(R.id.ivComfirm).performClick();
		assertToast(list.getString(R.string.vcode_format_error));
		// A wrong six-digit code passes the format check but is refused, and the box stays empty.
		type(order, R.id.etCode, "000000");
		order.findViewById(R.id.ivComfirm).performClick();
		AppRun.untilToast("验证码错误, 请重新获取");
		assertEquals(Collections.emptyList(), mRing.box(PHONE));

		// The VIP link opens OpenVipActivity while the order dialog stays.
		order.findViewById(R.id.tvVip).performClick();
		assertEquals(OpenVipActivity.class, next(list).getClass());
		// OTHER is not a CRBT user, so confirm shows a popup offering to open the service, and its
		// confirm opens OpenRbtDialogFragment.
		type(order, R.id.etPhone, OTHER);
		order.findViewById(R.id.ivComfirm).performClick();
		AppRun.until("the offer to open", () -> popup() != null && popup().findViewById(R.id.btnComfirm) != null);
		popup().findViewById(R.id.btnComfirm).performClick();
		assertNotNull(shown(list, OpenRbtDialogFragment.class));
	}

	@Test
	public void orderGoneOnPastTheMonthOfferWaitsForTheServer() throws Exception {
		serverMode();
		mRing.setCrbtUser(PHONE, true);
		FragmentActivity list = rbtFromRow("晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvOrder);
		order(list, PHONE);
		// Without the buyer flag, the order shows an offer alert first.
		AlertDialog offer = untilAlert("尊敬的用户");
		// Declining the offer while this test holds mRing's monitor leaves the dialog's progress
		// dialog pd showing. After release, the order succeeds and the song is in the box.
		synchronized (mRing) {
			press(offer, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(ReflectionHelpers.<ProgressDialog>getField(shown(list, OrderRbtDialogFragment.class), "pd").isShowing());
		}
		AppRun.untilToast(list.getString(R.string.order_rbt_success));
		assertEquals(Collections.singletonList("700001"), mRing.box(PHONE));
	}

	@Test
	public void orderIsUnpaidInSdkModeAndAClipGoesThroughOrderclip() throws Exception {
		mRing.setCrbtUser(PHONE, true);
		FragmentActivity list = rbtFromRow("晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvOrder);
		order(list, PHONE);
		// Without serverMode, declining the offer ends with the unpaid alert. Neither the SDK box
		// nor the server box gets the song.
		press(untilAlert("尊敬的用户"), DialogInterface.BUTTON_NEGATIVE);
		untilAlert("未支付，彩铃订购未完成");
		assertTrue(RingbackManagerInterface.BOX.isEmpty());
		assertEquals(Collections.emptyList(), mRing.box(PHONE));

		// a clip saved by the clips screen, ordered from its row by a VIP CRBT user
		mRing.setBuyer(PHONE, true);
		// The clip is built like one the cutter saves: type 1, with its bounds in the name. It is
		// written under clips_song so MyClipsActivity lists it, and its file is a new empty temp
		// file.
		Song clip = new Song();
		clip.id = "700002";
		clip.name = "_2_12_城市灯火";
		clip.singerName = "陈默";
		clip.type = "1";
		clip.startTime = 2;
		clip.endTime = 12;
		clip.ringUrl = File.createTempFile("clip", ".wav").getPath();
		PreferenceUtil.putObject(list, "clips_song", Collections.singletonList(clip));
		MyClipsActivity.startActivity(list);
		FragmentActivity clips = (FragmentActivity) next(list);
		rbtFromRow(clips, clip.name);
		click(clips, RbtDialogFragment.class, R.id.tvOrder);
		order(clips, PHONE);
		// A clip's order is an upload, so its box entry reads UPLOAD_PROCESSING.
		untilAlert("已向移动运营商提交您的彩铃《_2_12_城市灯火》");
		assertEquals("UPLOAD_PROCESSING", mRing.status(PHONE, mRing.box(PHONE).get(0)));
	}

	@Test
	public void giftLandsInTheReceiversBox() throws Exception {
		// The receiver is the CRBT user. The sender's phone and code go through the popup, and the
		// song lands in OTHER's box.
		serverMode();
		mRing.setCrbtUser(OTHER, true);
		FragmentActivity list = rbtFromRow("晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvSend);
		Dialog send = dialog(list, SendRbtDialogFragment.class);
		type(send, R.id.etPhone, OTHER);
		send.findViewById(R.id.ivComfirm).performClick();
		answerCode(PHONE, null);
		AppRun.untilToast("赠送铃声成功");
		assertEquals(Collections.singletonList("700001"), mRing.box(OTHER));
	}

	@Test
	public void giftRefusals() throws Exception {
		FragmentActivity list = rbtFromRow("夏天的海");
		click(list, RbtDialogFragment.class, R.id.tvSend);
		// This song's send entry is refused at once with a toast.
		assertToast("此铃声不能赠送");
		rbtFromRow(list, "晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvSend);
		Dialog send = dialog(list, SendRbtDialogFragment.class);
		// A short phone fails the format check. The correct one, outside server mode, ends with
		// the unpaid alert.
		type(send, R.id.etPhone, "1368765432");
		send.findViewById(R.id.ivComfirm).performClick();
		assertToast(list.getString(R.string.phone_format_error));
		type(send, R.id.etPhone, OTHER);
		send.findViewById(R.id.ivComfirm).performClick();
		untilAlert("未支付，彩铃赠送未完成");

		// a clip in the box (a manage row) is no type "3" song
		serverMode();
		mRing.setCrbtUser(PHONE, true);
		// A clip added to the box appears in the manage dialog. The phone is stored under the
		// phone preference before the dialog is shown.
		mRing.addClip(PHONE, "700002", 2, 12);
		PreferenceUtil.putString(list, "phone", PHONE);
		ManageRbtDialogFragment.show(list.getSupportFragmentManager());
		View box = dialog(list, ManageRbtDialogFragment.class).getWindow().getDecorView();
		AppRun.until("the clip's row", () -> row(box, "城市灯火") != null);
		// The clip row's send is refused, and the box keeps its single entry.
		row(box, "城市灯火").findViewById(R.id.tvSend).performClick();
		assertToast("此铃声不能赠送");
		assertEquals(1, mRing.box(PHONE).size());
	}

	@Test
	public void contactsAreIndexedMarkedAndHandedBack() throws Exception {
		AppRun.media();
		ContactsProvider contacts = AppRun.contacts();
		// Five contacts, one without a number. Only the third added contact's number is a CRBT
		// user, with a song in its box.
		contacts.addContact("张伟", null, "13700000003");
		contacts.addContact("110", null, "13700000004");
		contacts.addContact("李娜", null, "13700000002");
		contacts.addContact("无号码", null);
		contacts.addContact("Amy", null, "13700000001");
		mRing.setCrbtUser("13700000002", true);
		mRing.addToBox("13700000002", "700008");
		FragmentActivity list = rbtFromRow("晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvSend);
		click(list, SendRbtDialogFragment.class, R.id.ivContact);
		ListView choose = (ListView) dialog(list, ChooseContactDialogFragment.class).findViewById(R.id.list);
		// Row 3 must show the box song's name. Rows are built by the adapter, so they need not be
		// on screen.
		AppRun.until("ring-back tones marked", () -> choose.getCount() > 3 && text(choose, 3, R.id.tvRingName).equals("许你晴天"));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < choose.getCount(); i++) {
			names.add(text(choose, i, R.id.tvName));
		}
		// Rows are grouped under letter headers, with # for a name starting with a digit. The
		// contact without a number is missing, so 8 rows result: 4 headers and 4 contacts.
		assertEquals(Arrays.asList("A", "Amy", "L", "李娜", "Z", "张伟", "#", "110"), names);
		// Only the CRBT contact's row shows a ring name; row 1 hides it.
		assertEquals(View.VISIBLE, row(choose, 3).findViewById(R.id.tvRingName).getVisibility());
		assertEquals(View.GONE, row(choose, 1).findViewById(R.id.tvRingName).getVisibility());
		// Picking the CRBT contact fills the send dialog's phone field with its number.
		choose.performItemClick(row(choose, 3), 3, 3);
		AppRun.idle();
		assertEquals("13700000002", text(dialog(list, SendRbtDialogFragment.class), R.id.etPhone));
		click(list, SendRbtDialogFragment.class, R.id.ivCancel);

		// from set-as-ring: contacts are ticked, and going back hands them over
		rbtFromRow(list, "晚风轻唱");
		shown(list, RbtDialogFragment.class).dismiss();
		row(list.getWindow().getDecorView(), "晚风轻唱").findViewById(R.id.tvSetting).performClick();
		click(list, SetSongDialogFragment.class, R.id.tvContactRing);
		ListView tick = (ListView) dialog(list, ChooseContactDialogFragment.class).findViewById(R.id.list);
		// Row 1 is clicked and header row 0 is tapped by touch. Going back hands the set dialog
		// only the row 1 contact and marks its contact ring entry selected.
		tick.performItemClick(row(tick, 1), 1, 1);
		tap(tick, 0);
		click(list, ChooseContactDialogFragment.class, R.id.ivBack);
		assertEquals(1, SetSongDialogFragment.contacts.size());
		assertEquals("Amy", SetSongDialogFragment.contacts.get(0).name);
		assertTrue(dialog(list, SetSongDialogFragment.class).findViewById(R.id.tvContactRing).isSelected());
	}

	@Test
	public void openMakesThePhoneACrbtUser() throws Exception {
		serverMode();
		FragmentActivity list = rbtFromRow("晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvDredge);
		// In server mode, opening takes the phone and code in the popup and makes the phone a CRBT
		// user.
		click(list, OpenRbtDialogFragment.class, R.id.ivComfirm);
		answerCode(PHONE, null);
		AppRun.untilToast("开通彩铃成功");
		assertTrue(mRing.isCrbtUser(PHONE));
	}

	@Test
	public void openRefusesAWrongCodeAndIsUnpaidInSdkMode() throws Exception {
		serverMode();
		FragmentActivity list = rbtFromRow("晚风轻唱");
		click(list, RbtDialogFragment.class, R.id.tvDredge);
		click(list, OpenRbtDialogFragment.class, R.id.ivComfirm);
		// A wrong code is refused, and the phone stays a non-user.
		answerCode(PHONE, "000000");
		AppRun.untilToast("验证码错误, 请重新获取");
		assertFalse(mRing.isCrbtUser(PHONE));
		// Switching to SDK mode and confirming again in the same dialog ends with the unpaid
		// alert.
		AppConfig.SYSTEM_INTERFACE = AppConfig.SDK;
		click(list, OpenRbtDialogFragment.class, R.id.ivComfirm);
		untilAlert("未支付，会员开通未完成");
	}

	@Test
	public void manageListsTheBoxInBothModesAndVerifyOffersItsButtons() throws Exception {
		serverMode();
		mRing.setCrbtUser(PHONE, true);
		mRing.addToBox(PHONE, "700008");
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		PreferenceUtil.putString(host, "phone", PHONE);
		ManageRbtDialogFragment.show(host.getSupportFragmentManager());
		View box = dialog(host, ManageRbtDialogFragment.class).getWindow().getDecorView();
		AppRun.until("the box's row", () -> row(box, "许你晴天") != null);
		// Server box rows offer set-default and hide the ring-back action.
		assertEquals(View.VISIBLE, row(box, "许你晴天").findViewById(R.id.tvSetDefault).getVisibility());
		assertEquals(View.GONE, row(box, "许你晴天").findViewById(R.id.tvRbt).getVisibility());
		click(host, ManageRbtDialogFragment.class, R.id.ivBack);

		// In SDK mode the rows come from the static BOX.
		AppConfig.SYSTEM_INTERFACE = AppConfig.SDK;
		RingbackManagerInterface.BOX.add(new ToneInfo("800001", "山歌", null, "歌手", "200", "2027-01-01"));
		ManageRbtDialogFragment.show(host.getSupportFragmentManager());
		View sdkBox = dialog(host, ManageRbtDialogFragment.class).getWindow().getDecorView();
		AppRun.until("the operator's box row", () -> row(sdkBox, "山歌") != null);

		OpenRbtVerifyDialogFragment.show(host.getSupportFragmentManager());
		// Confirming the verify dialog with nothing typed leaves it showing. Cancel removes the
		// fragment, so shown() then returns null.
		click(host, OpenRbtVerifyDialogFragment.class, R.id.ivComfirm);
		assertTrue(dialog(host, OpenRbtVerifyDialogFragment.class).isShowing());
		click(host, OpenRbtVerifyDialogFragment.class, R.id.ivCancel);
		assertNull(shown(host, OpenRbtVerifyDialogFragment.class));
	}

	// ---- helpers ----

	private void serverMode() {
		// Both sides are switched: mRing's provider and the app's SYSTEM_INTERFACE.
		mRing.setProvider(AppConfig.SERVER);
		AppConfig.SYSTEM_INTERFACE = AppConfig.SERVER;
	}

	/** Opens the chart 最新最热 as the home screen does and taps the named song's ring-back action. */
	private FragmentActivity rbtFromRow(String name) throws Exception {
		Programa p = new Programa();
		p.id = 1003;
		p.name = "最新最热";
		// Opens chart 1003 in SongListActivity from a plain host activity, then taps the ring-back
		// action of the named row.
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		SongListActivity.startActivity(caller, p, false);
		FragmentActivity list = (FragmentActivity) next(caller);
		rbtFromRow(list, name);
		return list;
	}

	private void rbtFromRow(FragmentActivity list, String name) throws Exception {
		// Waits for the row, clicks its tvRbt and idles so the entry dialog gets added.
		AppRun.until("row " + name, () -> row(list, name) != null);
		row(list, name).findViewById(R.id.tvRbt).performClick();
		AppRun.idle();
	}

	private static View row(Activity list, String name) {
		return row(list.getWindow().getDecorView(), name);
	}

	/** The song row under root that shows the name. */
	static View row(View root, String name) {
		// Finds the tvName view showing the name and climbs its parents until one contains a tvRbt
		// view, which is taken as the row; null when no view shows the name.
		for (TextView t : AppRun.views(root, TextView.class)) {
			if (t.getId() == R.id.tvName && name.equals(t.getText().toString())) {
				View v = t;
				while (v.findViewById(R.id.tvRbt) == null) {
					v = (View) v.getParent();
				}
				return v;
			}
		}
		return null;
	}

	/** Row i of a list as its adapter makes it. */
	static View row(ListView list, int i) {
		// A new view from the adapter with no view to reuse, rather than the laid-out child, so
		// rows off screen work too.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps row i of a list as a finger would: down and up on it. */
	static void tap(ListView list, int i) {
		AppRun.idle();
		// Children are counted from the first visible position, so row i is child i minus that
		// position.
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		// Presses the row's centre with DOWN, then UP 50 ms later, and idles 500 ms so the tap's
		// work runs.
		float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle(500);
	}

	static String text(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		// Clears toasts after each match, so a later check cannot pass on this toast.
		ShadowToast.reset();
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// null unless the latest popup is still showing, so a closed popup reads as none.
		return p == null || !p.isShowing() ? null : p.getContentView();
	}

	/** In the popup that asks for the phone and a code: asks a code, types it (or the given one) and confirms. */
	void answerCode(String phone, String code) throws Exception {
		// Fills in the phone and asks a code for it, then types the given code, or the sent one
		// when code is null, and confirms.
		View pop = popup();
		((EditText) pop.findViewById(R.id.etPhone)).setText(phone);
		String sent = askCode(pop.findViewById(R.id.btnObtainVcode), phone);
		((EditText) pop.findViewById(R.id.etVcode)).setText(code == null ? sent : code);
		pop.findViewById(R.id.btnConfirm).performClick();
	}

	/** In the order dialog: the phone, a code asked for it, and confirm. */
	void order(FragmentActivity a, String phone) throws Exception {
		Dialog order = dialog(a, OrderRbtDialogFragment.class);
		type(order, R.id.etPhone, phone);
		type(order, R.id.etCode, askCode(order.findViewById(R.id.btnCode), phone));
		order.findViewById(R.id.ivComfirm).performClick();
	}

	/** Clicks the button that asks a code for the phone; returns the code the server sent, as the SMS brings it. */
	String askCode(View button, String phone) throws Exception {
		// The old code is kept so the wait ends only when a new code arrives for the phone.
		String old = mRing.lastCode(phone);
		button.performClick();
		AppRun.until("a code", () -> mRing.lastCode(phone) != null && !mRing.lastCode(phone).equals(old));
		return mRing.lastCode(phone);
	}

	static DialogFragment shown(FragmentActivity a, Class<?> type) {
		// Idles first so pending fragment transactions finish; null when no fragment has the tag.
		AppRun.idle();
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
	}

	static Dialog dialog(FragmentActivity a, Class<?> type) {
		return shown(a, type).getDialog();
	}

	static void click(FragmentActivity a, Class<?> type, int id) {
		dialog(a, type).findViewById(id).performClick();
		AppRun.idle();
	}

	static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		AppRun.idle();
	}

	/** Types the phone into the dialog that asks for it and confirms. */
	static void answerPhone(String phone) {
		// The latest dialog is the phone prompt: its first EditText takes the phone and its
		// positive button confirms.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		AppRun.views(ask.getWindow().getDecorView(), EditText.class).get(0).setText(phone);
		press(ask, DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits until an alert whose message starts with the text shows. */
	static AlertDialog untilAlert(String start) throws Exception {
		// The latest dialog must be an AlertDialog whose message starts with the given text.
		AppRun.until("alert " + start, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith(start));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		TextView m = (TextView) d.findViewById(android.R.id.message);
		// Empty when the alert has no standard message view, so startsWith simply fails.
		return m == null ? "" : m.getText().toString();
	}
}
