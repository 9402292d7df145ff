package com.obvolia.ringtonemanager.module.me;

import android.content.Context;
import android.content.Intent;

import com.obvolia.ringtonemanager.AboutActivity;
import com.obvolia.ringtonemanager.HelpActivity;

/**
 * The about and help screens, which the app has as {@link AboutActivity} and {@link HelpActivity}:
 * opens the one that the title names.
 */
public class HelpAboutActivity {

	public static void startActivity(Context c, String title) {
		c.startActivity(new Intent(c, "帮助".equals(title) ? HelpActivity.class : AboutActivity.class));
	}
}
