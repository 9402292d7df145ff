/*
 * Builds a three-tab settings group whose pages are current ring, collection and contacts
 * ring-back. Each tab is a BaseTabItem made from a decoded selected bitmap and an unselected
 * bitmap. Its page is sized to the full width and to the height left under the tab strip. After
 * the pairs are added, reset lays out the strip. The base class calls onViewDisplayed when a page
 * is shown, and this group uses it to record an event only for the contacts page.
 */
package com.obvolia.ringtonemanager.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.ui.base.BaseTabGroup;
import com.obvolia.ringtonemanager.ui.base.BaseTabItem;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

@SuppressLint("ViewConstructor")
public class SettingsTabGroup extends BaseTabGroup {

	public SettingsTabGroup(MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity(), width, height);

	
		
		int displayHeight = SystemConfiguration.getInstance().getHeight();
		
		// The tab strip height is 6.77% of the display height. For
		// example, a 1920 px display gives 129 px, and the pages get the rest.
		int		tabHeight = (int)((float)displayHeight * 0.0677);
		
		// For example, with a height of 1500 and a 129 px strip, each page gets 1371 px.
		int viewHeight = height - tabHeight;
		
				
		Bitmap selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.current_ring_selected);
		Bitmap unselectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.current_ring_unselected);
		BaseTabItem tabCurrentRing = new BaseTabItem(mActivity, selectedBmp,unselectedBmp);
		// Every page receives the main layout itself, not only its activity, along with the shared
		// page size.
		CurrentRingLayout currentRingLayout = new CurrentRingLayout(mainLayout, width, viewHeight);
		addTabAndViewPair(tabCurrentRing, currentRingLayout);
		
		
		selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.collection_selected);
		unselectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.collection_unselected);
		BaseTabItem tabCollection = new BaseTabItem(mActivity, selectedBmp,unselectedBmp);
		CollectionLayout collectionLayout = new CollectionLayout(mainLayout, width, viewHeight);
		addTabAndViewPair(tabCollection, collectionLayout);
		
		
		selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.contacts_ring_selected);
		unselectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.contacts_ring_unselected);
		BaseTabItem tabContacts = new BaseTabItem(mActivity, selectedBmp, unselectedBmp);
		ContactsCRBTLayout contactsLayout = new ContactsCRBTLayout(mainLayout, width, viewHeight);
		addTabAndViewPair(tabContacts, contactsLayout);
		
		
		// init view state
		reset(tabHeight, true);
		
	}

	/**
	 * Showing the current ring page or the collection page records nothing. Only the contacts
	 * ring-back page triggers Utils.recordEvent.
	 */
	@Override
	protected void onViewDisplayed(View view) {
		if (view instanceof ContactsCRBTLayout) {
			Utils.recordEvent(SystemConfiguration.OP_SHOW_CONTACTS_CRBT);
		}
	}

}
