/*
 * Builds a white panel with a tappable title image on top and a two-tab group filling the height
 * below it. The group's pages are a favourites page and a system ring selection page. Tapping the
 * title hides the panel and stops any preview playing through SimplePlayer. setRingType passes the
 * ring type to the system ring page and switches the title between the notification image and the
 * phone ring image. Both the title and the tab strip take their heights from the display height,
 * not from the height passed in.
 */
package com.obvolia.ringtonemanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.ui.base.BaseTabGroup;
import com.obvolia.ringtonemanager.ui.base.BaseTabItem;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.SimplePlayer;
import com.obvolia.sdk.ringtone.RingtoneMgrWrapper;

public class PhoneRingManagementLayout extends FrameLayout {

	private MainLayout mMainLayout = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private ImageView mTitleImageView = null;
	private SetPhoneRingTabGroup mSetRingTabGroup = null;
	
	
	/**
	 * Private, so callers must use the constructor that takes the main layout and a size.
	 */
	private PhoneRingManagementLayout(Context context) {
		super(context);
		
	}

	public PhoneRingManagementLayout(MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity());
		
		mMainLayout = mainLayout;
		mWidth = width;
		mHeight = height;
		
		setBackgroundColor(Color.WHITE);
		
		int displayHeight = SystemConfiguration.getInstance().getHeight();
		// The title is 7.7% of the display height, truncated. For example, a 1920 px display gives
		// 147 px.
		int titleImageViewHeight = (int)((float)displayHeight * 0.077);
		mTitleImageView = new ImageView(mainLayout.getActivity());
		mTitleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mTitleImageView.setImageResource(R.drawable.set_phone_ring_title);
		LayoutParams titleViewLayoutParams = new FrameLayout.LayoutParams(
				width, titleImageViewHeight);
		addView(mTitleImageView, titleViewLayoutParams);
		mTitleImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// INVISIBLE keeps the panel attached, so it can be shown again with its tabs
				// already built.
				setVisibility(View.INVISIBLE);
				
				// stop preview music
				SimplePlayer.getInstance().stop();
			}
		});
		
		
		// The tab group gets what is left under the title. For example, a height of 1700 with a
		// 147 px title leaves 1553.
		int viewHeight = mHeight - titleImageViewHeight;
		mSetRingTabGroup = new SetPhoneRingTabGroup(
				mMainLayout, mWidth, viewHeight);
		LayoutParams tabGroupLayoutParams = new FrameLayout.LayoutParams(
				width, viewHeight);
		// A FrameLayout stacks its children at the top, so this margin moves the tab group below
		// the title.
		tabGroupLayoutParams.topMargin = titleImageViewHeight;
		addView(mSetRingTabGroup, tabGroupLayoutParams);
		
	}
	
	
	public void setRingType(int ringType){
		mSetRingTabGroup.setRingType(ringType);
		int imgId = R.drawable.set_phone_ring_title;
		// Any type other than notification keeps the phone ring title.
		if(ringType == RingtoneMgrWrapper.TYPE_NOTIFICATION)
			imgId = R.drawable.set_notification_ring_title;

		mTitleImageView.setImageResource(imgId);
	}
	
	private static class SetPhoneRingTabGroup extends BaseTabGroup{
		private MainLayout mMainLayout = null;
		private SystemRingSelectionView mSystemPhoneRingView = null;
		
		public SetPhoneRingTabGroup(MainLayout mainLayout,int width, int height) {
			super(mainLayout.getActivity(), width, height);
			mMainLayout = mainLayout;
			
			
			int displayHeight = SystemConfiguration.getInstance().getHeight();
			int tabHeight = (int)((float)displayHeight * 0.0677);

			// Each page gets the group height minus the tab strip height, which is 6.77% of the
			// display height.
			int viewHeight = height - tabHeight;
			
			Bitmap selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.favourite_ring_selected);
			Bitmap unselectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.favourite_ring_unselected);
			BaseTabItem tabFavourite = new BaseTabItem(mActivity, selectedBmp,unselectedBmp);
			FavouriteRingView favouriteRingView = new FavouriteRingView(mMainLayout, mWidth, viewHeight);
			addTabAndViewPair(tabFavourite, favouriteRingView);
			
			//SystemRingSelectionView
			selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.system_phone_ring_selected);
			unselectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.system_phone_ring_unselected);
			BaseTabItem tabSystem = new BaseTabItem(mActivity, selectedBmp, unselectedBmp);
			// The system page is kept in a field so that setRingType can reach it. The favourites
			// page is held only by the tab group.
			mSystemPhoneRingView = new SystemRingSelectionView(mMainLayout, mWidth, viewHeight);
			addTabAndViewPair(tabSystem, mSystemPhoneRingView);
			
			// Called after both tab and page pairs are added, with the strip height computed
			// above.
			reset(tabHeight, true);
		}
		
		public void setRingType(int ringType){
			mSystemPhoneRingView.setRingType(ringType);
		}
	}
}
