/*
 * Stand-in for Umeng's usage statistics agent (the SDK is not served here). It keeps the events and
 * the pause/resume calls in memory instead of sending them to Umeng.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	/** Each event as {id, values or null, duration or null}, oldest first. */
	public static final List<Object[]> EVENTS = new ArrayList<Object[]>();
	public static int resumed = 0;
	public static int paused = 0;

	public static synchronized void onResume(Context context) {
		resumed++;
	}

	public static synchronized void onPause(Context context) {
		paused++;
	}

	public static void onEvent(Context context, String eventId) {
		record(eventId, null, null);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		record(eventId, values, null);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> values, int duration) {
		record(eventId, values, duration);
	}

	private static void record(String eventId, Map<String, String> values, Integer duration) {
		synchronized (EVENTS) {
			EVENTS.add(new Object[] {eventId, values, duration});
		}
	}
}
