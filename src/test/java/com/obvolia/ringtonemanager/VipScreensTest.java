/*
 * Runs VipActivity, OpenVipActivity and VipDeadlineActivity, each started from a bare
 * FragmentActivity and picked up with next(). The phone prompt and alerts are answered with
 * helpers from CrbtDialogsTest, and ring-back status and VIP expiry are set in mRing. The free
 * month is claimed by tapping the offer card. The purchase fails while
 * RingbackManagerInterface.paid is false and succeeds once it is true. The deadline screen is read
 * through its date text and its picture's resource. A saved phone, ring-back status and VIP expiry
 * decide which path each screen takes.
 */
package com.obvolia.ringtonemanager;

import static com.obvolia.ringtonemanager.CrbtDialogsTest.PHONE;
import static com.obvolia.ringtonemanager.CrbtDialogsTest.answerPhone;
import static com.obvolia.ringtonemanager.CrbtDialogsTest.press;
import static com.obvolia.ringtonemanager.CrbtDialogsTest.shown;
import static com.obvolia.ringtonemanager.CrbtDialogsTest.untilAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.obvolia.ringtonemanager.module.activity.OpenVipActivity;
import com.obvolia.ringtonemanager.module.activity.VipActivity;
import com.obvolia.ringtonemanager.module.home.OpenRbtDialogFragment;
import com.obvolia.ringtonemanager.module.me.VipDeadlineActivity;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.PreferenceUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Version B's VIP screens: the offer and its confirm, the purchase through the operator's billing, the expiry. */
@RunWith(RobolectricTestRunner.class)
public class VipScreensTest extends BRun {
	/**
	 * Twenty days from today in yyyyMMdd form, the form the expiry is set in and looked for in the
	 * date text. It is fixed once, when the class loads.
	 */
	static final String FUTURE = LocalDate.now().plusDays(20).format(DateTimeFormatter.BASIC_ISO_DATE);

	@After
	public void unpaid() {
		// paid is static, so it is cleared after each test. Otherwise the first tap in
		// openVipIsUnpaidUntilATestPays would already succeed.
		RingbackManagerInterface.paid = false;
	}

	@Test
	public void vipOffersTheFreeMonthAndConfirmLeadsOn() throws Exception {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		VipActivity.startActivity(caller);
		VipActivity vip = (VipActivity) next(caller);
		// Answers the phone prompt the screen opens with; the offer shows only after that.
		answerPhone(PHONE);
		View offer = (View) vip.findViewById(R.id.ivSendVip).getParent();
		AppRun.until("the offer shows", () -> offer.getVisibility() == View.VISIBLE);
		View card = vip.findViewById(R.id.ivSendVip);
		// Taps at the card's horizontal centre, 450 dp down. The card must take this as a claim:
		// the month is recorded and the offer is hidden.
		tap(card, card.getWidth() / 2, CommonUtil.dp2px(450));
		untilAlert("领取成功");
		assertNotNull(mRing.vipExpiry(PHONE));
		assertEquals(View.GONE, offer.getVisibility());

		clickText(vip, "开通");
		// A user without ring-back gets an alert, and its positive button opens
		// OpenRbtDialogFragment instead of the purchase.
		press(untilAlert("发现您还不是彩铃用户"), DialogInterface.BUTTON_POSITIVE);
		assertNotNull(shown(vip, OpenRbtDialogFragment.class));
		mRing.setCrbtUser(PHONE, true);
		clickText(vip, "开通");
		// Once the user has ring-back, the same button starts OpenVipActivity.
		AppRun.until("the purchase opens", () -> shadowOf(vip).peekNextStartedActivity() != null);
		assertEquals(OpenVipActivity.class, next(vip).getClass());
	}

	@Test
	public void vipClosesWithNoPhoneAndOffersTheMonthOnce() throws Exception {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		VipActivity.startActivity(caller);
		VipActivity vip = (VipActivity) next(caller);
		// Cancelling the phone prompt finishes the screen.
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(vip.isFinishing());

		// once the month is taken, the offer no longer shows
		mRing.setCrbtUser(PHONE, true);
		VipActivity.startActivity(caller);
		VipActivity again = (VipActivity) next(caller);
		answerPhone(PHONE);
		View card = again.findViewById(R.id.ivSendVip);
		AppRun.until("the offer shows", () -> ((View) card.getParent()).getVisibility() == View.VISIBLE);
		tap(card, card.getWidth() / 2, CommonUtil.dp2px(450));
		untilAlert("领取成功");
		VipActivity.startActivity(caller);
		VipActivity third = (VipActivity) next(caller);
		answerPhone(PHONE);
		// A hidden offer gives no change to wait for. The test lets a second of real time and a
		// second of looper time pass, then checks the offer is still GONE.
		Thread.sleep(1000);
		AppRun.idle(1000);
		assertEquals(View.GONE, ((View) third.findViewById(R.id.ivSendVip).getParent()).getVisibility());
	}

	@Test
	public void openVipIsUnpaidUntilATestPays() throws Exception {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		VipActivity.startActivity(caller);
		VipActivity vip = (VipActivity) next(caller);
		OpenVipActivity.startActivity(vip);
		OpenVipActivity open = (OpenVipActivity) next(vip);
		assertEquals("彩铃包月会员", ((TextView) open.findViewById(R.id.rbProduct)).getText().toString());
		// While paid is false, the buy tap ends in the unpaid toast and both screens stay open.
		open.findViewById(R.id.tvBuy).performClick();
		AppRun.untilToast("未支付，会员开通未完成");
		assertFalse(open.isFinishing());
		assertFalse(vip.isFinishing());

		RingbackManagerInterface.paid = true;
		open.findViewById(R.id.tvBuy).performClick();
		AppRun.untilToast("开通成功");
		// A paid purchase finishes the purchase screen and also the VipActivity under it.
		assertTrue(open.isFinishing());
		assertTrue(vip.isFinishing());
	}

	@Test
	public void deadlineShowsTheVipDateAndRenewOpensThePurchase() throws Exception {
		mRing.setCrbtUser(PHONE, true);
		mRing.setVipExpiry(PHONE, FUTURE);
		VipDeadlineActivity deadline = deadline(true);
		// The date text must contain the stored value, and the picture must come from bg_have_vip.
		AppRun.until("the date shows", () -> expired(deadline).contains(FUTURE));
		assertEquals(R.drawable.bg_have_vip, picture(deadline));
		clickText(deadline, "续费会员");
		AppRun.until("the purchase opens", () -> shadowOf(deadline).peekNextStartedActivity() != null);
		assertEquals(OpenVipActivity.class, next(deadline).getClass());
	}

	@Test
	public void deadlineShowsNoVipOncePassedOrNoneAndAsksForAPhone() throws Exception {
		// An expiry one day past counts as no VIP, which means the no-VIP picture and an empty
		// date text.
		mRing.setVipExpiry(PHONE, LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
		VipDeadlineActivity passed = deadline(true);
		AppRun.until("the no-VIP picture", () -> picture(passed) == R.drawable.bg_no_vip);
		assertEquals("", expired(passed));
		clickText(passed, "续费会员");
		press(untilAlert("发现您还不是彩铃用户"), DialogInterface.BUTTON_POSITIVE);
		assertNotNull(shown(passed, OpenRbtDialogFragment.class));

		mRing.setVipExpiry(PHONE, null);
		// With no expiry and no saved phone, the screen first asks for the phone, then shows the
		// no-VIP picture. Cancelling that prompt on a fresh screen finishes it.
		VipDeadlineActivity none = deadline(false);
		answerPhone(PHONE);
		AppRun.until("the no-VIP picture", () -> picture(none) == R.drawable.bg_no_vip);
		VipDeadlineActivity cancelled = deadline(false);
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cancelled.isFinishing());
	}

	/** VipDeadlineActivity as the me tab opens it, the phone saved or not. */
	private VipDeadlineActivity deadline(boolean saved) {
		FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
		// An empty string means no phone is saved, and the screen then asks for one.
		PreferenceUtil.putString(caller, "phone", saved ? PHONE : "");
		VipDeadlineActivity.startActivity(caller);
		return (VipDeadlineActivity) next(caller);
	}

	private static String expired(Activity a) {
		return ((TextView) a.findViewById(R.id.tvExpired)).getText().toString();
	}

	private static int picture(Activity a) {
		ImageView iv = (ImageView) a.findViewById(R.id.ivVipDeadline);
		// Returns the resource id the shadow recorded for the drawable, or 0 while none is set, so
		// a wait can poll it.
		return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/** Clicks the view that shows the text, as a finger would. */
	private static void clickText(Activity a, String text) {
		// Matches the whole text exactly across every TextView in the window, buttons included
		// since Button extends TextView, and clicks the first match.
		for (TextView t : AppRun.views(a.getWindow().getDecorView(), TextView.class)) {
			if (text.equals(t.getText().toString())) {
				t.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** A finger lifted at (x, y) of the view. */
	private static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Sends a single ACTION_UP at the point, then runs the looper so the view's response takes
		// effect.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle();
	}
}
