/*
 * Stacks a full-width title image on top of a SettingsTabGroup inside one frame, with the group
 * pushed below the title by a top margin so the two do not overlap.
 */
package com.obvolia.ringtonemanager.ui.maintabview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.ui.SettingsTabGroup;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

public class CustomerLayout extends FrameLayout {
	private ImageView mTitleView = null;
	
	private SettingsTabGroup mSettingsTabGroup = null;
	
	private CustomerLayout(Context context) {
		super(context);
	}
	
	public CustomerLayout(Context context, MainLayout ml, int width, int height, int titleResource, int titleHeight) {
		super(context);
		mTitleView = new ImageView(context);
		mTitleView.setScaleType(ImageView.ScaleType.FIT_XY);
		mTitleView.setImageResource(titleResource);
		LayoutParams lay = new LayoutParams(width, titleHeight);
		this.addView(mTitleView, lay);
		
		// The group gets whatever height the title leaves: a height of 800 with titleHeight 100
		// gives it 700, and the top margin of 100 starts it right under the title.
		mSettingsTabGroup = new SettingsTabGroup(ml, width, height - titleHeight);
		lay = new LayoutParams(width, height - titleHeight);
		lay.topMargin = titleHeight;
		this.addView(mSettingsTabGroup, lay);
	}
}
