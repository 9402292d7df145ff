/*
 * Test helpers that call the contacts and ringtone SDK, the media duration probe, a file move and
 * the telephony service, and write what comes back to the debug log. The methods share no state
 * and return nothing, so each can be called on its own in any order. Those that take a Context
 * pass it straight to the SDK or to the system service, and the file tests work on fixed absolute
 * paths on shared storage.
 */
package com.obvolia.ringtonemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obvolia.sdk.SimplePlayer;
import com.obvolia.sdk.contacts.Contacts;
import com.obvolia.sdk.contacts.ContactsManager;
import com.obvolia.sdk.ringtone.RingtoneFile;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.obvolia.sdk.ringtone.RingtoneMgrWrapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

@SuppressLint("SdCardPath")
public class Test {
	/**
	 * Log tag taken from the simple class name, so every line below is logged under "Test".
	 */
	private static final String TAG = Test.class.getSimpleName();
	
	public static void getContacts(Context ctx) {
		ContactsManager contactsMgr = ContactsManager.getInstance();
		// The shared manager is refreshed from the Context before its list is read, so the listing
		// that follows reflects this reload.
		contactsMgr.reload(ctx);
		
		// 显示所有联系人
		List<Contacts> myContacts = contactsMgr.getContactsList();
		for(Contacts item : myContacts) {
			Log.d(TAG, item.toString());
		}
	}
	
	public static void getExternalRingtones(Context ctx) {
		Map<String, RingtoneFile> ringtoneMap = RingtoneMgrWrapper.getExternalRingtones(ctx);
		// Only the RingtoneFile values are logged through their toString; the String keys are used
		// just for the lookup.
		for(String path : ringtoneMap.keySet()) {
			RingtoneFile ringtoneFile = ringtoneMap.get(path);
			Log.d(TAG, ringtoneFile.toString());
		}
	}
	
	public static void getMusicFileDuration() {
		// Wall-clock milliseconds taken around the single getMediaDuration call, so cost is the
		// time that one call blocks.
		long startTime = System.currentTimeMillis();
		int duration = SimplePlayer.getMediaDuration("/mnt/sdcard/qct_alarm/music/苏打绿_他夏了夏天_13538.mp3");
		long stopTime = System.currentTimeMillis();
		long cost = stopTime - startTime;
		Log.d(TAG, "cost = " + cost + ", duration = " + duration);
	}
	
	public static void getSystemRingtoneSetting(Context ctx) {
		Map<Integer, RingtoneFile> ringtoneMap = RingtoneMgrWrapper.getCurrentRingtones(ctx);
		// Each Integer key is logged beside its file, which shows the ringtone type numbers the
		// wrapper returns.
		for(Integer key : ringtoneMap.keySet()) {
			RingtoneFile ringtoneFile = ringtoneMap.get(key);
			Log.d(TAG, "type: " + key + ", ringtoneFile = " + ringtoneFile);
		}
	}
	
	public static void testFile() {
		// The returned instance is discarded; the call is made only for what getInstance does on
		// first use.
		RingtoneFileManager.getInstance();
		
		String path = "/mnt/sdcard/qct_alarm/music/Mocca_My Only One_13430.mp3";
		File file = new File(path);
		try {
			// getCanonicalPath is the call here that declares IOException; path is reassigned, but
			// file still refers to the original path.
			path = file.getCanonicalPath();
			Log.d(TAG, "path = " + path);
			String name = file.getName();
			Log.d(TAG, "name = " + name);
			File destFile = new File("/mnt/sdcard/obvolia/ringtone/ring/" + name);
			// File.renameTo reports failure by returning false instead of throwing, for example
			// when the target directory does not exist, so the logged flag is the only sign of the
			// result.
			boolean ret = file.renameTo(destFile);
			Log.d(TAG, "ret = " + ret);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void logTelephonyInfo(Context ctx) {
		// Any of these getters may return null, and string concatenation then logs the text
		// "null".
		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String value;
		value = mTelephonyMgr.getLine1Number();
		Log.d(TAG, "phoneNumber = " + value);
		value = mTelephonyMgr.getSimSerialNumber();
		Log.d(TAG, "getSimSerialNumber = " + value);
		
		value = mTelephonyMgr.getNetworkCountryIso();
		Log.d(TAG, "getNetworkCountryIso = " + value);
		value = mTelephonyMgr.getNetworkOperator();
		Log.d(TAG, "getNetworkOperator = " + value);
		value = mTelephonyMgr.getNetworkOperatorName();
		Log.d(TAG, "getNetworkOperatorName = " + value);
		
		value = mTelephonyMgr.getSubscriberId();
		Log.d(TAG, "getSubscriberId = " + value);
		value = mTelephonyMgr.getSimCountryIso();
		Log.d(TAG, "getSimCountryIso = " + value);
		value = mTelephonyMgr.getSimOperator();
		Log.d(TAG, "getSimOperator = " + value);
		value = mTelephonyMgr.getSimOperatorName();
		Log.d(TAG, "getSimOperatorName = " + value);
		value = mTelephonyMgr.getSimSerialNumber();
		Log.d(TAG, "getSimSerialNumber = " + value);
		value = mTelephonyMgr.getVoiceMailNumber();
		Log.d(TAG, "getVoiceMailNumber = " + value);
	}
	
	public static void displayInternalRings(Context ctx) {
		// The returned value is discarded, so only the call's own side effects remain.
		RingtoneMgrWrapper.getInternalRingtones(ctx);
	}
}
