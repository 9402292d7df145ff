package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.ringtonemanager.ui.maintabview.WebViewLayout;

import example.tonebox.ToneBoxServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
public class CrbtJobsTest {
	static final String PHONE = "13800138000";
	static final String OTHER = "13900139000";
	static final String STRANGER = "13700137000";

	// children of CRBTOperationLayout, after its translucent background: register, manage, gift, buy
	static final int REGISTER = 1, GIFT = 3, BUY = 4;
	// the confirm button of RegisterLayout, BuyCRBTLayout, GiftLayout and ValidationLayout
	static final int CONFIRM = 1;

	private ToneBoxServer mServer = null;

	@Before
	public void setUp() throws Exception {
		AppRun.resetSingletons();
		mServer = AppRun.server();
		AppRun.contacts();
		AppRun.seenBefore();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void getValidationCodeSendsCodeAndCountsDown() throws Exception {
		MainLayout main = start();
		openValidation(main);
		View getCode = (View) field(main.mValidationLayout, "mBtnGetValidationCode");

		getCode.performClick();
		AppRun.idle(50);
		assertEquals("请先输入手机号码再获取验证码", ShadowToast.getTextOfLatestToast());
		assertNull(mServer.lastCode(PHONE));

		((EditText) field(main.mValidationLayout, "mEditPhoneNumber")).setText(PHONE);
		getCode.performClick();
		AppRun.until("the code toast", () -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(mServer.lastCode(PHONE).matches("\\d{6}"));
		TextView countDown = (TextView) field(main.mValidationLayout, "mCountDownTextView");
		AppRun.until("the countdown", () -> countDown.getText().toString().equals("59秒后可重新获取"));
		assertEquals(View.GONE, getCode.getVisibility());
		assertEquals(View.VISIBLE, countDown.getVisibility());
	}

	@Test
	public void registerWithRightCodeRegistersAndSavesPhone() throws Exception {
		MainLayout main = start();
		openValidation(main);
		String code = getCode(main, PHONE);
		assertEquals("开通彩铃失败: 验证码错误", submit(main, otherThan(code)));
		assertFalse(mServer.isRegistered(PHONE));
		assertEquals("", SystemConfiguration.getInstance().getPhoneNumber());

		openValidation(main);
		assertEquals("开通彩铃成功", submit(main, getCode(main, PHONE)));
		assertTrue(mServer.isRegistered(PHONE));
		assertEquals(PHONE, SystemConfiguration.getInstance().getPhoneNumber());
	}

	@Test
	public void buyPutsPageSongInBox() throws Exception {
		crbtUser(PHONE);
		SystemConfiguration.getInstance().setPhoneNumber(PHONE);
		MainLayout main = start();
		pageSetCrbt(main, "600002");
		child(main.mCRBTSettingsLayout, BUY).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mBuyRingLayout.getVisibility());
		assertEquals("歌曲: 童话", ((TextView) field(field(main.mBuyRingLayout, "mCRBTInfoLayout"), "mNameText")).getText().toString());
		child(main.mBuyRingLayout, CONFIRM).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mValidationLayout.getVisibility());

		assertEquals("订购彩铃成功", submit(main, getCode(main, PHONE)));
		assertEquals(Arrays.asList("600002"), mServer.box(PHONE));
	}

	@Test
	public void buyWithUnregisteredPhoneLeadsToRegister() throws Exception {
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
		assertEquals("查询彩铃用户" + STRANGER + "失败: 您还不是彩铃用户，请先开通彩铃", confirm(main.mGiftLayout));
		assertEquals(View.VISIBLE, main.mGiftLayout.getVisibility());

		destination.setText(OTHER);
		child(main.mGiftLayout, CONFIRM).performClick();
		AppRun.until("the validation layout", () -> main.mValidationLayout.getVisibility() == View.VISIBLE);
		assertEquals("赠送彩铃成功", submit(main, getCode(main, PHONE)));
		assertEquals(Arrays.asList("600003"), mServer.box(OTHER));
		assertEquals(Arrays.asList(), mServer.box(PHONE));
	}

	// ---- steps ----

	MainLayout start() throws Exception {
		MainActivity activity = AppRun.launch(new Intent(Intent.ACTION_MAIN)).get();
		AppRun.untilMainLayout(activity);
		return activity.mMainLayout;
	}

	/** A page of the Selection tab asks for the CRBT operations of a song (setCrbt). */
	void pageSetCrbt(MainLayout main, String songId) throws Exception {
		WebViewLayout selection = (WebViewLayout) child(main.mMainTabGroup, 1);
		js(find(selection, WebView.class)).setCrbt(pageJson(songId));
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mCRBTSettingsLayout.getVisibility());
	}

	/** From a page's setCrbt, register: the operations menu, then the register prompt. */
	void openValidation(MainLayout main) throws Exception {
		pageSetCrbt(main, "600001");
		child(main.mCRBTSettingsLayout, REGISTER).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mRegisterLayout.getVisibility());
		child(main.mRegisterLayout, CONFIRM).performClick();
		AppRun.idle(50);
		assertEquals(View.VISIBLE, main.mValidationLayout.getVisibility());
	}

	/** In the validation layout: asks for a code for the phone; returns the code the SMS brings. */
	String getCode(MainLayout main, String phone) throws Exception {
		((EditText) field(main.mValidationLayout, "mEditPhoneNumber")).setText(phone);
		int toasts = ShadowToast.shownToastCount();
		((View) field(main.mValidationLayout, "mBtnGetValidationCode")).performClick();
		AppRun.until("the code toast", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
		return mServer.lastCode(phone);
	}

	/** In the validation layout: enters the code and confirms; returns the result toast. */
	String submit(MainLayout main, String code) throws Exception {
		((EditText) field(main.mValidationLayout, "mEditValidation")).setText(code);
		String result = confirm(main.mValidationLayout);
		AppRun.idle(50);
		return result;
	}

	/** Presses a layout's confirm button; returns the toast that answers it. */
	static String confirm(View layout) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		child(layout, CONFIRM).performClick();
		AppRun.until("the answer toast", () -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	static String otherThan(String code) {
		return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
	}

	/** Before the start: the phone is a CRBT user (registered at the server) with these songs ordered. */
	void crbtUser(String phone, String... songIds) {
		assertEquals(0, Utils.requestValidationCode(phone));
		String code = mServer.lastCode(phone);
		assertEquals(0, Utils.registerCRBT(phone, code));
		for (String songId : songIds) {
			assertEquals(0, Utils.buyCRBT(phone, code, songId));
		}
	}

	/** The JSON a page passes for one of the server's songs. */
	String pageJson(String songId) throws Exception {
		JSONObject s = new JSONObject(mServer.songJson(songId));
		JSONObject song = new JSONObject().put("songId", s.get("songId")).put("url", s.get("ringUrl"))
				.put("singer", s.get("singerName")).put("songName", s.get("name")).put("price", s.get("price"))
				.put("albumPic", s.get("albumPic")).put("validDate", s.get("validDate")).put("notCrbt", "0");
		return new JSONObject().put("song", song).toString();
	}

	static RingJsInterface js(WebView webView) {
		return (RingJsInterface) shadowOf(webView).getJavascriptInterface("jsinteractive");
	}

	static View child(View group, int index) {
		return ((ViewGroup) group).getChildAt(index);
	}

	static <T> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
