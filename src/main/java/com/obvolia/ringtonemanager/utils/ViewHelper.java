/*
 * Casting lookups for views, plus a per-row cache of children keyed by the row view itself. The
 * cache is weak, so an entry goes away once its row view is no longer referenced.
 */
package com.obvolia.ringtonemanager.utils;

import android.util.SparseArray;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * View look-ups without casts, and a cache of each row's child views (a view holder).
 */
public class ViewHelper {
	private static final Map<View, SparseArray<View>> holders = new WeakHashMap<View, SparseArray<View>>();

	@SuppressWarnings("unchecked")
	public static <T extends View> T findById(View view, int id) {
		return (T) view.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// View does not override equals, so each row view keys its own cache.
		SparseArray<View> holder = holders.get(convertView);
		if (holder == null) {
			holder = new SparseArray<View>();
			holders.put(convertView, holder);
		}
		View child = holder.get(id);
		if (child == null) {
			// Each id is searched once per row. Later calls return the cached child even if that
			// row's children are swapped later.
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
