/*
 * Stand-in for Umeng's feedback agent (the SDK is not served here). There is no feedback service:
 * starting the feedback page only counts the call.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public static int started = 0;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		started++;
	}
}
