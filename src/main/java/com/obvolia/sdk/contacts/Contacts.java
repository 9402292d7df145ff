/*
 * Holds one address-book entry: an id, a name, a ringtone, a photo id, a sort key and a list of
 * phone numbers. ContactsComparator orders entries by sort key without regard to case, and
 * getFirstChar gives the first character of the sort key.
 */
package com.obvolia.sdk.contacts;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Contacts {
	private String mName = "";
	private String mRingtone = "";
	private String mPhotoId = "";
	private String mSortKey = "";
	private int mId = -1;
	/**
	 * The list is created here and is never replaced, so getPhoneList always returns this same
	 * live list.
	 */
	private List<String> mPhoneList = new ArrayList<String>();

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public List<String> getPhoneList() {
		return mPhoneList;
	}

	public void setPhoneList(List<String> phoneList) {
		// Adds to the current numbers rather than replacing them, so calling this twice with the
		// same list stores each number twice.
		this.mPhoneList.addAll(phoneList);
	}

	public String getRingtone() {
		return mRingtone;
	}

	public void setRingtone(String ringtone) {
		this.mRingtone = ringtone;
	}

	public String getPhotoId() {
		return mPhotoId;
	}

	public void setPhotoId(String photoId) {
		this.mPhotoId = photoId;
	}

	public String getSortKey() {
		return mSortKey;
	}

	public void setSortKey(String key) {
		this.mSortKey = key;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String toString() {
		StringBuilder sbContacts = new StringBuilder();
		sbContacts.append("Contacts[");
		sbContacts.append(mId).append("]: ");
		sbContacts.append(mName).append(" - ");
		sbContacts.append(mRingtone).append(" - ");
		sbContacts.append(mSortKey).append(" - ");
		sbContacts.append("phone ");

		int nCount = 1;
		for (String phone : mPhoneList) {
			// Numbering starts at 1, so the phones "a" and "b" print as "[1]a [2]b ".
			sbContacts.append("[" + (nCount++) + "]");
			sbContacts.append(phone).append(" ");
		}

		return sbContacts.toString();
	}

	@SuppressLint("DefaultLocale")
	public static class ContactsComparator implements Comparator<Contacts> {
		@Override
		public int compare(Contacts obj1, Contacts obj2) {
			// A null sort key on either side throws NullPointerException. Upper-casing uses the
			// default locale.
			return obj1.getSortKey().toUpperCase()
					.compareTo(obj2.getSortKey().toUpperCase());
		}
	}

	public static String getFirstChar(Contacts contact) {
		// A null or empty sort key gives "" instead of throwing.
		return (contact.getSortKey() != null && !contact.getSortKey().equals("")) ? contact
				.getSortKey().substring(0, 1) : "";
	}
}
