package com.obvolia.ringtonemanager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

/**
 * The process-wide application: static access for code that has no context, the call-state
 * listener that stops playback on an incoming call, and JPush start-up; {@link App} sets up the
 * rest of it.
 */
public class MyApplication extends App {
	private static MyApplication INSTANCE = null;
	
	public static MyApplication getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		
		JPushInterface.init(this);
	}
}
