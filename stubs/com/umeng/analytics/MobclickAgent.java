/*
 * Stand-in for Umeng's usage statistics agent (the SDK is not served here). It keeps the events, the
 * pause/resume calls and the pages shown in memory instead of sending them to Umeng.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	/** Each event as {id, values (a Map) or label (a String) or null, duration or null}, oldest first. */
	public static final List<Object[]> EVENTS = new ArrayList<Object[]>();
	/** Each page start and end as {"start" or "end", page name}, oldest first. */
	public static final List<String[]> PAGES = new ArrayList<String[]>();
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

	public static void onEvent(Context context, String eventId, String label) {
		record(eventId, label, null);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		record(eventId, values, null);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> values, int duration) {
		record(eventId, values, duration);
	}

	public static void onPageStart(String pageName) {
		page("start", pageName);
	}

	public static void onPageEnd(String pageName) {
		page("end", pageName);
	}

	private static void page(String what, String pageName) {
		synchronized (PAGES) {
			PAGES.add(new String[] {what, pageName});
		}
	}

	private static void record(String eventId, Object values, Integer duration) {
		synchronized (EVENTS) {
			EVENTS.add(new Object[] {eventId, values, duration});
		}
	}
}
