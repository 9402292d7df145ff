/*
 * Stand-in for Umeng's feedback agent (the SDK is not served here). There is no feedback service:
 * starting the feedback page only counts the call, or throws the failure a run sets, as the real
 * agent throws when its page cannot be started; syncing the replies only counts the call.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public static int started = 0;
	public static int synced = 0;
	/** When set, startFeedbackActivity throws it instead of counting. */
	public static RuntimeException failure = null;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		if (failure != null) {
			throw failure;
		}
		started++;
	}

	public void sync() {
		synced++;
	}
}
