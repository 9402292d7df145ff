/*
 * Declares an activity that only performs the base creation and sets no content.
 */
package com.obvolia.ringtonemanager;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
