/*
 * Keeps tabs, each paired with one content view, and shows one view at a time inside this frame.
 * addTabAndViewPair records pairs in insertion order and attaches the shared click listener to
 * each tab. reset then lays the tabs out as an equal-width strip above or below the content area
 * and makes the first pair current. Tab clicks and showItem change mSelectedTab, flip tab images
 * and swap view visibility, so reset must run after the pairs are added and before either is used.
 */
package com.obvolia.ringtonemanager.ui.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.obvolia.ringtonemanager.ui.maintabview.WebViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseTabGroup extends FrameLayout {
	private static final String TAG = BaseTabGroup.class.getSimpleName();

	protected int mWidth = 0;
	protected int mHeight = 0;
	protected Activity mActivity = null;

	/**
	 * The map gives the view for each tab; the list keeps tab order, which sets both strip
	 * position and the showItem index.
	 */
	private Map<BaseTabItem, View> mTabViewMap = new HashMap<BaseTabItem, View>();
	private List<BaseTabItem> mTabViewList = new ArrayList<BaseTabItem>();
	private BaseTabItem mSelectedTab = null;

	private boolean mIsClickEnabled = true;
	private OnClickListener mTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mIsClickEnabled && v instanceof BaseTabItem) {
				BaseTabItem tabItem = (BaseTabItem) v;
				if (mSelectedTab == tabItem) {
					return;
				} else {
					View currentView = mTabViewMap.get(mSelectedTab);
					View destView = mTabViewMap.get(tabItem);
					for (BaseTabItem tab : mTabViewList) {
						if (tab == tabItem) {
							tab.setSelected(true);
							mSelectedTab = tab;
						} else {
							tab.setSelected(false);
						}
					}
					mIsClickEnabled = false;
					currentView.setVisibility(View.INVISIBLE);
					destView.setVisibility(View.VISIBLE);
					mIsClickEnabled = true;
					onViewDisplayed(destView);
					if (currentView instanceof WebViewLayout) {
						WebViewLayout wl = (WebViewLayout) currentView;
						wl.freeMemory();
					}
				}
			}
		}
	};

	public BaseTabGroup(Activity activity, int width, int height) {
		super(activity);

		mWidth = width;
		mHeight = height;
		mActivity = activity;
	}

	protected BaseTabGroup(Context context) {
		super(context);
	}

	protected void onViewDisplayed(View view) {

	}

	public void addTabAndViewPair(BaseTabItem tab, View vg) {
		mTabViewList.add(tab);
		mTabViewMap.put(tab, vg);
		tab.setOnClickListener(mTabClickListener);
	}

	public void reset(int tabHeight, boolean isTabOnTop) {
		int tabCount = mTabViewList.size();

		if (0 == tabCount) {
			Log.e(TAG, "no tab-view pair inserted");
			return;
		}

		// Clearing the children lets reset run again, since addView throws for a view that already
		// has a parent.
		this.removeAllViews();

		// Example: width 720, three tabs, tabHeight 100 and height 1180 give tabWidth 240 at left
		// 0, 240 and 480, and viewHeight 1080. With tabs at the bottom they sit at top 1080;
		// otherwise the views start at top 100. Any remainder of the integer division is left
		// empty at the right.
		int tabWidth = mWidth / tabCount;
		int viewHeight = mHeight - tabHeight;
		Log.d(TAG, "tabWidth = " + tabWidth);
		Log.d(TAG, "viewHeight = " + viewHeight);

		for (int pos = 0; pos < tabCount; ++pos) {
			// add tab
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tabWidth, tabHeight);
			params.leftMargin = tabWidth * pos;
			if (!isTabOnTop) {
				params.topMargin = viewHeight;
			}

			BaseTabItem tab = mTabViewList.get(pos);
			this.addView(tab, params);
			tab.setSelected(false);

			// add view
			FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(mWidth, viewHeight);
			if (isTabOnTop) {
				viewParams.topMargin = tabHeight;
			}
			View view = mTabViewMap.get(tab);
			view.setVisibility(View.INVISIBLE);
			this.addView(view, viewParams);
		}

		mSelectedTab = mTabViewList.get(0);
		mSelectedTab.setSelected(true);
		View view = mTabViewMap.get(mSelectedTab);
		view.setVisibility(View.VISIBLE);
	}

	public View getCurrentView() {
		return mTabViewMap.get(mSelectedTab);
	}

	/**
	 * Switches without a click, and pos must be a valid list index. Unlike a click it neither
	 * calls onViewDisplayed nor frees the hidden view's memory.
	 */
	public void showItem(int pos) {
		BaseTabItem tabItem = mTabViewList.get(pos);

		if (tabItem != mSelectedTab) {
			mSelectedTab.setSelected(false);
			mTabViewMap.get(mSelectedTab).setVisibility(View.INVISIBLE);
			mSelectedTab = tabItem;
			mSelectedTab.setSelected(true);
			View view = mTabViewMap.get(mSelectedTab);
			view.setVisibility(View.VISIBLE);
		}
	}
}
