/*
 * Seeds two contacts, launches the app and drives the selection page's setSong and loveSong calls
 * through the set-ring and contacts-ring panels. Results are read back from the providers:
 * MediaStore rows for file paths, the system default ring URIs, and each contact's
 * custom_ringtone. Panel controls are found by type and index, so the order of the panels'
 * children is checked too. start() is left to each test, so a test can seed provider data before
 * the app reads it.
 */
package com.obvolia.ringtonemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.base.SwitcherView;
import com.obvolia.sdk.ringtone.RingtoneFileManager;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Setting a page's ring as the phone's rings, collecting it, and setting it as contacts' ring. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SetRingTest extends LaterRun {
	private long mZhang = 0;
	private long mLi = 0;
	private RingJsInterface mJs = null;

	@Before
	public void setUp() throws Exception {
		// Both contacts are added before any activity starts, Li first and Zhang second, and their
		// ids are kept for reading back their rings.
		mLi = mContacts.addContact("李四", "LI SI", "13900139000");
		mZhang = mContacts.addContact("张三", "ZHANG SAN", "13800138000");
	}

	private void startWithPage() throws Exception {
		start();
		mJs = AppRun.selectionPage(mMain);
	}

	/**
	 * Returns the file path stored for a media URI, or null when the query finds no row.
	 */
	private static String dataOf(Uri uri) {
		Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
		String data = c.moveToFirst() ? c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)) : null;
		c.close();
		return data;
	}

	/**
	 * Returns a contact's stored custom_ringtone, or null when none is set. The contact's row must
	 * exist, because the result of moveToFirst is not checked.
	 */
	private static String ringOf(long contactId) {
		Cursor c = MyApplication.getInstance().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] {"custom_ringtone"}, "_id = ?", new String[] {Long.toString(contactId)}, null);
		c.moveToFirst();
		String ring = c.getString(0);
		c.close();
		return ring;
	}

	/**
	 * Returns the default ring URI for a RingtoneManager type, or null when none is set.
	 */
	private static Uri current(int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(MyApplication.getInstance(), type);
	}

	@Test
	public void setSongAsPhoneAndNotificationRing() throws Exception {
		startWithPage();
		mJs.setSong(AppRun.pageSong(mServer, "600002"));
		AppRun.idle(100);
		assertEquals(View.VISIBLE, mMain.mSetSong2RingtoneLayout.getVisibility());
		// Only the phone ring and notification switches are turned on, so the alarm default must
		// stay unset, as checked below.
		List<SwitcherView> switches = AppRun.views(mMain.mSetSong2RingtoneLayout, SwitcherView.class);
		switches.get(2).performClick(); // phone ring
		switches.get(1).performClick(); // notification
		AppRun.views(mMain.mSetSong2RingtoneLayout, Button.class).get(0).performClick(); // confirm
		AppRun.untilToast("设置铃声成功");

		// Setting the ring copies it into RING_DIR. Both defaults must then point at MediaStore
		// rows whose data is that copy's path.
		File ring = AppRun.ringFile(RingtoneFileManager.RING_DIR, mServer, "600002");
		assertTrue(ring.isFile());
		assertEquals(ring.getPath(), dataOf(current(RingtoneManager.TYPE_RINGTONE)));
		assertEquals(ring.getPath(), dataOf(current(RingtoneManager.TYPE_NOTIFICATION)));
		assertNull(current(RingtoneManager.TYPE_ALARM));
	}

	@Test
	@Config(qualifiers = "+xhdpi")
	public void contactRowsKeepTheirTextSizeOnADenseScreen() throws Exception {
		startWithPage();
		ListView list = openContactsPanel("600004");
		// Under +xhdpi, the name's size in pixels must equal the dimension resource to within half
		// a pixel.
		assertEquals(list.getResources().getDimension(R.dimen.contacts_ring_name_size),
				((TextView) row(list, "张三").getChildAt(1)).getTextSize(), 0.5f);
	}

	@Test
	public void loveSongCollectsIntoRingFolder() throws Exception {
		startWithPage();
		mJs.loveSong(AppRun.pageSong(mServer, "600003"));
		AppRun.untilToast("收藏成功");
		assertTrue(AppRun.ringFile(RingtoneFileManager.RING_DIR, mServer, "600003").isFile());
	}

	/** The contact rows of the contacts ring panel, opened from the set-ring panel for a song. */
	private ListView openContactsPanel(String songId) throws Exception {
		mJs.setSong(AppRun.pageSong(mServer, songId));
		AppRun.idle(100);
		AppRun.views(mMain.mSetSong2RingtoneLayout, Button.class).get(2).performClick(); // set contacts' ring
		AppRun.idle(100);
		assertEquals(View.VISIBLE, mMain.mSetContactsRingLayout.getVisibility());
		final ListView list = AppRun.views(mMain.mSetContactsRingLayout, ListView.class).get(0);
		// The rows fill in after the panel shows, so the test waits until the list has at least
		// four children.
		AppRun.until("contact rows", () -> list.getChildCount() >= 4);
		return list;
	}

	/**
	 * Returns the first laid-out row whose child 1 shows the name. A ListView's children are only
	 * the rows currently laid out, and a missing name fails the test.
	 */
	private static ViewGroup row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (name.equals(((TextView) row.getChildAt(1)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row for " + name);
	}

	private void confirmContacts() {
		// the panel's own buttons, confirm then cancel, follow the rows' buttons
		AppRun.views(mMain.mSetContactsRingLayout, Button.class).stream()
				.filter(b -> b.getParent() == mMain.mSetContactsRingLayout).findFirst().get().performClick();
	}

	@Test
	public void setSongAsChosenContactsRing() throws Exception {
		startWithPage();
		ListView list = openContactsPanel("600004");
		AppRun.views(row(list, "张三"), SwitcherView.class).get(0).performClick();
		confirmContacts();
		AppRun.untilToast("设置联系人来电铃声成功");

		// Zhang's custom_ringtone must be a media URI whose data is the RING_DIR copy. Li was not
		// chosen and stays unset.
		assertEquals(AppRun.ringFile(RingtoneFileManager.RING_DIR, mServer, "600004").getPath(),
				dataOf(Uri.parse(ringOf(mZhang))));
		assertNull(ringOf(mLi));
	}

	@Test
	public void nobodyChosenIsRefusedAndSetDefaultRevertsContact() throws Exception {
		// Li starts with a system ring. That shows the refusal below leaves it untouched, and that
		// set default clears it.
		Uri ring = AppRun.systemRing(mMedia, "Bells", true, false, false);
		ContentValues values = new ContentValues();
		values.put("custom_ringtone", ring.toString());
		MyApplication.getInstance().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
				"_id = ?", new String[] {Long.toString(mLi)});
		startWithPage();
		ListView list = openContactsPanel("600001");

		confirmContacts();
		AppRun.untilToast("请先选择联系人");
		assertEquals(ring.toString(), ringOf(mLi));

		// Button 0 of Li's row sets the default ring. After confirm, custom_ringtone becomes null
		// and the panel hides.
		AppRun.views(row(list, "李四"), Button.class).get(0).performClick(); // set default
		confirmContacts();
		AppRun.until("reverted", () -> ringOf(mLi) == null);
		AppRun.until("the panel closed", () -> mMain.mSetContactsRingLayout.getVisibility() != View.VISIBLE);
	}
}
