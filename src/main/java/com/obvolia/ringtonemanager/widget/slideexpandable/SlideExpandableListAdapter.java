/*
 * Binds the slide-expand behaviour to row layouts by looking each row up for the views with ids
 * expandable_toggle_button and expandable; a row lacking either one is left alone by the base
 * class.
 */
package com.obvolia.ringtonemanager.widget.slideexpandable;

import android.view.View;
import android.widget.ListAdapter;

import com.obvolia.ringtonemanager.R;

/**
 * Slide-expandable wrapper for rows holding R.id.expandable_toggle_button and R.id.expandable.
 */
public class SlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {

	public SlideExpandableListAdapter(ListAdapter wrapped) {
		super(wrapped);
	}

	@Override
	public View getExpandToggleButton(View parent) {
		return parent.findViewById(R.id.expandable_toggle_button);
	}

	@Override
	public View getExpandableView(View parent) {
		return parent.findViewById(R.id.expandable);
	}
}
