/*
 * Stops playback from the shared SimplePlayer when the phone starts ringing. For every call state,
 * including ringing, the base method still runs afterwards.
 */
package com.obvolia.ringtonemanager;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obvolia.sdk.SimplePlayer;

class MyPhoneStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {	
		switch (state) {
		// Incoming call
		case TelephonyManager.CALL_STATE_RINGING:
			SimplePlayer.getInstance().stop();		
			break;
		default:
			break;
		}

		super.onCallStateChanged(state, incomingNumber);
	}
}
