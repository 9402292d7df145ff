/*
 * Describes one ringtone: where it is (a Uri and a file path), its title, singer, duration, token,
 * price and expiry text, and flags for the phone, alarm and notification roles. toJson writes part
 * of these fields as escaped JSON, and toString lists all of them.
 */
package com.obvolia.sdk.ringtone;

import android.net.Uri;

import com.obvolia.ringtonemanager.js.RingJsInterface;

import java.io.Serializable;

public class RingtoneFile implements Serializable {
	/**
	 * Java serialization compares this value when it reads back a stored instance.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the string fields, which start empty, the Uri starts as null.
	 */
	private Uri mRingtoneUri = null;
	private String mFilePath = "";
	private String mTitle = "";
	private String mSinger = "";
	/**
	 * Stored as given; it stays 0 until set.
	 */
	private long mDuration = 0;
	private String mToken = "";
	private String mPrice = "";
	private String mExpiredDate = "";
	private boolean mIsPhoneRing = false;
	private boolean mIsAlarmRing = false;
	private boolean mIsNotificationRing = false;
	private boolean mNotCRBT = false;

	public Uri getRingtoneUri() {
		return mRingtoneUri;
	}

	public void setRingtoneUri(Uri uri) {
		mRingtoneUri = uri;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String path) {
		mFilePath = path;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSinger() {
		return mSinger;
	}

	public void setSinger(String singer) {
		mSinger = singer;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}
	
	public String getExpiredDate() {
		return mExpiredDate;
	}

	public void setExpiredDate(String date) {
		mExpiredDate = date;
	}

	public boolean isPhoneRing() {
		return mIsPhoneRing;
	}

	public void setIsPhoneRing(boolean flag) {
		mIsPhoneRing = flag;
	}

	public boolean isAlarmRing() {
		return mIsAlarmRing;
	}

	public void setIsAlarmRing(boolean flag) {
		mIsAlarmRing = flag;
	}

	public boolean isNotificationRing() {
		return mIsNotificationRing;
	}

	public void setIsNotificationRing(boolean flag) {
		mIsNotificationRing = flag;
	}

	public boolean notCRBT() {
		return mNotCRBT;
	}

	public void setNotCRBT(boolean not) {
		mNotCRBT = not;
	}
	
	/**
	 * Every quote is written with a preceding backslash, so the result is a JSON object already
	 * escaped for placing inside another quoted string. For example, token 42 gives
	 * {\"songId\":\"42\",...}. Field values go through RingJsInterface.escape first.
	 */
	public String toJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Every value is wrapped in escaped quotes, so the token 42 is written as the string
		// \"42\", not as a number.
		sb.append("\\\"songId\\\":\\\"").append(RingJsInterface.escape(mToken)).append("\\\",");
		sb.append("\\\"singerName\\\":\\\"").append(RingJsInterface.escape(mSinger)).append("\\\",");
		sb.append("\\\"songName\\\":\\\"").append(RingJsInterface.escape(mTitle)).append("\\\",");
		sb.append("\\\"source\\\":\\\"").append(RingJsInterface.escape(mFilePath)).append("\\\",");
		sb.append("\\\"price\\\":\\\"").append(RingJsInterface.escape(mPrice)).append("\\\",");
		sb.append("\\\"validDate\\\":\\\"").append(RingJsInterface.escape(mExpiredDate)).append("\\\",");
		// Written without quotes, as a number: true gives \"notCrbt\":1.
		sb.append("\\\"notCrbt\\\":").append(mNotCRBT ? 1 : 0).append(",");
		// Joins a fixed content URI, RingtoneFileManager.IMAGE_DIR and the token, so token 42 ends
		// in IMAGE_DIR/42.jpg. This last field has no trailing comma. The Uri, duration and three
		// role flags are not written.
		sb.append("\\\"albumPic\\\":\\\"content://com.obvolia.ringtonemanager").append(RingtoneFileManager.IMAGE_DIR).append("/").append(RingJsInterface.escape(mToken)).append(".jpg\\\"");
		sb.append("}");
		
		return sb.toString();
	}

	public String toString() {
		StringBuilder sbRingtone = new StringBuilder();
		sbRingtone.append("Ringtone: path = ").append(mFilePath);
		// mRingtoneUri starts as null, which is written as "null".
		sbRingtone.append(", uri = ").append(mRingtoneUri);
		sbRingtone.append(", title = ").append(mTitle);
		sbRingtone.append(", singer = ").append(mSinger);
		sbRingtone.append(", duration = ").append(mDuration);
		sbRingtone.append(", token = ").append(mToken);
		sbRingtone.append(", price = ").append(mPrice);
		sbRingtone.append(", validDate = ").append(mExpiredDate);
		// The labels differ from the field names: mIsPhoneRing prints as isRingtone, and
		// mExpiredDate prints as validDate.
		sbRingtone.append(", isRingtone = ").append(mIsPhoneRing);
		sbRingtone.append(", isAlarm = ").append(mIsAlarmRing);
		sbRingtone.append(", isNotification = ").append(mIsNotificationRing);
		sbRingtone.append(", notCRBT = ").append(mNotCRBT);
		return sbRingtone.toString();
	}
}
