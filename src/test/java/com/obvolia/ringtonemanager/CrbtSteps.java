package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/**
 * What the CRBT tests share: the server stand-in and contacts provider for each start, and the
 * steps a user takes (and a page's part) through the CRBT layouts.
 */
abstract class CrbtSteps extends LaterRun {
	static final String PHONE = "13800138000";
	static final String OTHER = "13900139000";
	static final String STRANGER = "13700137000";

	// children of CRBTOperationLayout, after its translucent background: register, manage, gift, buy
	static final int REGISTER = 1, GIFT = 3, BUY = 4;
	// the confirm button of RegisterLayout, BuyCRBTLayout, GiftLayout and ValidationLayout
	static final int CONFIRM = 1;

	// ---- steps ----

	/** A page of the Selection tab asks for the CRBT operations of a song (setCrbt). */
	void pageSetCrbt(MainLayout main, String songId) throws Exception {
		AppRun.<RingJsInterface>selectionPage(main).setCrbt(AppRun.pageSong(mServer, songId));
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

	static View child(View group, int index) {
		return ((ViewGroup) group).getChildAt(index);
	}

	static <T extends View> T find(View root, Class<T> type) {
		return AppRun.views(root, type).get(0);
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
