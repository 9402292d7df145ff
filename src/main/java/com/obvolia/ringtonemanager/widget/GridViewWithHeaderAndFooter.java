/*
 * Adds nothing to the library grid. Its three constructors pass straight through, so layouts can
 * name it under the app's own package.
 */
package com.obvolia.ringtonemanager.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GridView with header and footer views, taken from the grid-view-with-header-footer library.
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
