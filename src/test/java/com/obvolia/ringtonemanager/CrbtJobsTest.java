/*
 * Drives MainLayout through the CRBT flows (getting a validation code, registering, buying and
 * gifting) and checks both the screens and mServer's state. Each test calls start(), lets a page's
 * setCrbt open the operations menu, and presses buttons by child index. In the validation layout,
 * getCode reads the code mServer issued for a phone, and submit returns the toast that answers the
 * code. Private views are reached through field() reflection. Every flow waits on toasts or
 * visibility before asserting, because the answers arrive after the click.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvolia.ringtonemanager.ui.main.MainLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The CRBT jobs against the operator's server stand-in, each from the app's start: validation
 * code, register, buy, gift. The page's part (WebView runs no JavaScript here) is played by calling
 * the page's jsinteractive object with the JSON a page passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CrbtJobsTest extends CrbtSteps {
	@Test
	public void getValidationCodeSendsCodeAndCountsDown() throws Exception {
		MainLayout main = start();
		openValidation(main);
		View getCode = (View) field(main.mValidationLayout, "mBtnGetValidationCode");

		// Clicking with the phone field still empty must only produce a toast and send no request,
		// so mServer has no code for PHONE yet.
		getCode.performClick();
		AppRun.idle(50);
		assertEquals("请先输入手机号码再获取验证码", ShadowToast.getTextOfLatestToast());
		assertNull(mServer.lastCode(PHONE));

		((EditText) field(main.mValidationLayout, "mEditPhoneNumber")).setText(PHONE);
		getCode.performClick();
		// Waits for the success toast rather than idling a fixed time, since the request's answer
		// is not immediate.
		AppRun.until("the code toast", () -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(mServer.lastCode(PHONE).matches("\\d{6}"));
		TextView countDown = (TextView) field(main.mValidationLayout, "mCountDownTextView");
		// The get-code button is swapped for the countdown label, which should reach its 59-second
		// text.
		AppRun.until("the countdown", () -> countDown.getText().toString().equals("59秒后可重新获取"));
		assertEquals(View.GONE, getCode.getVisibility());
		assertEquals(View.VISIBLE, countDown.getVisibility());
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void textsKeepTheirSizeOnADenseScreen() throws Exception {
		MainLayout main = start();
		assertEquals(main.getResources().getDimension(R.dimen.validation_waiting_time_text_size),
				((TextView) field(main.mValidationLayout, "mCountDownTextView")).getTextSize(), 0.5f);
		assertEquals(main.getResources().getDimension(R.dimen.crbt_info_normal_text_size),
				((TextView) field(field(main.mBuyRingLayout, "mCRBTInfoLayout"), "mNameText")).getTextSize(), 0.5f);
		assertEquals(main.getResources().getDimension(R.dimen.validation_phone_text_size),
				((TextView) field(main.mGiftLayout, "mEditPhoneNumber")).getTextSize(), 0.5f);
	}

	@Test
	public void registerWithRightCodeRegistersAndSavesPhone() throws Exception {
		MainLayout main = start();
		openValidation(main);
		String code = getCode(main, PHONE);
		// otherThan makes a different six-digit code, e.g. "123456" gives "123457" and "999999"
		// wraps to "000000"; a wrong code must leave the phone unregistered and no phone saved.
		assertEquals("开通彩铃失败: 验证码错误", submit(main, otherThan(code)));
		assertFalse(mServer.isRegistered(PHONE));
		assertEquals("", SystemConfiguration.getInstance().getPhoneNumber());

		// After the failed submit the whole menu path is walked again and a fresh code is
		// requested.
		openValidation(main);
		assertEquals("开通彩铃成功", submit(main, getCode(main, PHONE)));
		assertTrue(mServer.isRegistered(PHONE));
		assertEquals(PHONE, SystemConfiguration.getInstance().getPhoneNumber());
	}

	@Test
	public void buyPutsPageSongInBox() throws Exception {
		// PHONE is registered at mServer and saved in SystemConfiguration before start, so the buy
		// is made by an existing CRBT user.
		crbtUser(PHONE);
		SystemConfiguration.getInstance().setPhoneNumber(PHONE);
		MainLayout main = start();
		pageSetCrbt(main, "600002");
		child(main.mCRBTSettingsLayout, BUY).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mBuyRingLayout.getVisibility());
		// The buy layout must show the song the page passed for id 600002.
		assertEquals("歌曲: 童话", ((TextView) field(field(main.mBuyRingLayout, "mCRBTInfoLayout"), "mNameText")).getText().toString());
		child(main.mBuyRingLayout, CONFIRM).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mValidationLayout.getVisibility());

		assertEquals("订购彩铃成功", submit(main, getCode(main, PHONE)));
		// The successful buy leaves exactly that song id in PHONE's box.
		assertEquals(Arrays.asList("600002"), mServer.box(PHONE));
	}

	@Test
	public void buyWithUnregisteredPhoneLeadsToRegister() throws Exception {
		// Without crbtUser, PHONE is unknown to mServer, so the buy fails and the app moves to the
		// register layout, hiding validation as INVISIBLE rather than GONE.
		MainLayout main = start();
		pageSetCrbt(main, "600002");
		child(main.mCRBTSettingsLayout, BUY).performClick();
		AppRun.idle(50);
		child(main.mBuyRingLayout, CONFIRM).performClick();
		AppRun.idle(50);

		assertEquals("订购彩铃失败: 您还不是彩铃用户，请先开通彩铃", submit(main, getCode(main, PHONE)));
		assertEquals(View.VISIBLE, main.mRegisterLayout.getVisibility());
		assertEquals(View.INVISIBLE, main.mValidationLayout.getVisibility());
	}

	@Test
	public void giftPutsSongInOtherPhonesBox() throws Exception {
		// Both PHONE and OTHER are registered, but STRANGER is not.
		crbtUser(PHONE);
		crbtUser(OTHER);
		SystemConfiguration.getInstance().setPhoneNumber(PHONE);
		MainLayout main = start();
		pageSetCrbt(main, "600003");
		child(main.mCRBTSettingsLayout, GIFT).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mGiftLayout.getVisibility());
		EditText destination = (EditText) field(main.mGiftLayout, "mEditPhoneNumber");

		destination.setText(STRANGER);
		// Confirming the gift first looks up the destination; an unregistered one gets a failure
		// toast naming the number, and the gift layout stays open.
		assertEquals("查询彩铃用户" + STRANGER + "失败: 您还不是彩铃用户，请先开通彩铃", confirm(main.mGiftLayout));
		assertEquals(View.VISIBLE, main.mGiftLayout.getVisibility());

		destination.setText(OTHER);
		child(main.mGiftLayout, CONFIRM).performClick();
		// For a registered destination, confirm moves on to validation, which is waited for
		// because the lookup answers later.
		AppRun.until("the validation layout", () -> main.mValidationLayout.getVisibility() == View.VISIBLE);
		// The code is requested for the giver PHONE, not for the destination.
		assertEquals("赠送彩铃成功", submit(main, getCode(main, PHONE)));
		assertEquals(Arrays.asList("600003"), mServer.box(OTHER));
		// Gifting fills only OTHER's box; the giver's box stays empty.
		assertEquals(Arrays.asList(), mServer.box(PHONE));
	}

}
