/*
 * Keeps one shared list of contacts, built from the platform's phone-number rows, and tells
 * registered listeners when a rebuild finishes. reload clears the list, reads every phone row,
 * merges rows that share a contact id into one Contacts, sorts the result by sort key, and then
 * calls each listener on the calling thread. reload and getContactsList share the instance lock,
 * while the listener list has its own lock. getContactsPhotoImage is static and does not touch
 * this state.
 */
package com.obvolia.sdk.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsManager {
	private final static String TAG = ContactsManager.class.getSimpleName();

	/**
	 * volatile is required for the double-checked locking in getInstance, so that no thread sees a
	 * partly built instance.
	 */
	private static volatile ContactsManager INSTANCE = null;

	private List<Contacts> mContactsList = new ArrayList<Contacts>();
	private List<ContactsManagerListener> mListeners = new ArrayList<ContactsManagerListener>();
	private Object mListenerGuardian = new Object();

	private ContactsManager() {
	}

	public static ContactsManager getInstance() {
		if (INSTANCE == null) {
			synchronized (ContactsManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new ContactsManager();
				}
			}
		}
		return INSTANCE;
	}

	public void addListener(ContactsManagerListener listener) {
		synchronized (mListenerGuardian) {
			// A listener already in the list, judged by equals, is not added a second time.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void removeListener(ContactsManagerListener listener) {
		synchronized (mListenerGuardian) {
			mListeners.remove(listener);
		}
	}

	@SuppressLint("UseSparseArrays")
	public synchronized void reload(Context context) {
		// The same list object is cleared and refilled, so a reference returned earlier by
		// getContactsList sees the new contents.
		mContactsList.clear();
		// Keyed by contact id, so several phone rows for one person merge into a single Contacts.
		// The list keeps insertion order until it is sorted.
		Map<Integer, Contacts> contactsMap = new HashMap<Integer, Contacts>();
		ContentResolver cr = context.getContentResolver();
		Cursor phones = cr.query(Phone.CONTENT_URI, null, null, null, null);

		int nColumnContactsId = phones.getColumnIndex(Phone.CONTACT_ID);
		int nColumnName = phones.getColumnIndex(Phone.DISPLAY_NAME);
		int nColumnPhotoId = phones.getColumnIndex(Phone.PHOTO_ID);
		int nColumnSortKey = phones.getColumnIndex(Phone.SORT_KEY_PRIMARY);
		int nColumnNumber = phones.getColumnIndex(Phone.NUMBER);
		int nColumnRingtone = phones.getColumnIndex(Phone.CUSTOM_RINGTONE);

		while (phones.moveToNext()) {
			int nId = phones.getInt(nColumnContactsId);
			String sName = phones.getString(nColumnName);
			String sPhotoId = phones.getString(nColumnPhotoId);
			String sNumber = phones.getString(nColumnNumber);
			String sSortKey = phones.getString(nColumnSortKey);
			String sRingtone = phones.getString(nColumnRingtone);

			// Rows with an empty name or an empty number are skipped. The name, ringtone, photo
			// and sort key come from the first row seen for each id.
			if (sName != null && !sName.equals("")) {
				if (sNumber != null && !sNumber.equals("")) {
					// For example, "+86 138-0000-0000" loses its dashes, then "+86", then its
					// spaces, and becomes "13800000000". "+86" is removed wherever it appears in
					// the number.
					sNumber = sNumber.replace("-", "");
					sNumber = sNumber.replace("+86", "");
					sNumber = sNumber.replace(" ", "");

					Contacts contact = contactsMap.get(nId);
					if (contact == null) {
						contact = new Contacts();
						contact.setId(nId);
						contact.setName(sName);
						contact.setRingtone(sRingtone);
						contact.setPhotoId(sPhotoId);
						contact.setSortKey(sSortKey);

						contactsMap.put(nId, contact);
						mContactsList.add(contact);
					}

					contact.getPhoneList().add(sNumber);
				}
			}
		}
		phones.close();

		// The comparator needs non-null sort keys on every contact.
		Collections.sort(mContactsList, new Contacts.ContactsComparator());

		synchronized (mListenerGuardian) {
			// Looping over a copy lets a listener remove itself during the callback without a
			// ConcurrentModificationException. The lock is reentrant, so the same thread can take
			// it again.
			for (ContactsManagerListener listener : new ArrayList<ContactsManagerListener>(mListeners)) {
				listener.onContactsLoadDone();
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public synchronized List<Contacts> getContactsList() {
		return mContactsList;
	}

	/**
	 * Reads the photo row whose Data._ID equals photoId and decodes its blob. Returns null when
	 * photoId is null or empty, or when no row matches or the row holds no image data.
	 */
	public static Bitmap getContactsPhotoImage(Context ctx, String photoId) {
		Bitmap bmp = null;

		if (photoId != null && !photoId.equals("")) {
			String[] projection = new String[] { Photo.PHOTO };
			String selection = Data._ID + " = ?";
			String[] selectionArgs = new String[] { photoId };
			Cursor cur = ctx.getContentResolver().query(Data.CONTENT_URI,
					projection, selection, selectionArgs, null);

			// An empty result leaves data null, which takes the "no image found" branch.
			byte[] data = cur.moveToFirst() ? cur.getBlob(0) : null;
			cur.close();

			if (data == null) {
				Log.d(TAG,
						"getContactsPhotoImage return null since no image found");
			} else {
				// BitmapFactory returns null when the bytes cannot be decoded as an image.
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} else {
			Log.e(TAG,
					"getContactsPhotoImage return null since invalid parameters");
		}

		return bmp;
	}

	public interface ContactsManagerListener {
		public void onContactsLoadDone();
	}
}
