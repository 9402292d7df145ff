/*
 * Builds a five-tab group in which each tab pairs a selected and an unselected bitmap with a
 * content view. Three of those views are web views loading fixed or configured addresses, and two
 * are native layouts. Title and tab bar heights come from the configured screen height, while
 * content views get the given height minus the tab bar. Back presses go to whichever tab view is
 * current, if it can handle them.
 */
package com.obvolia.ringtonemanager.ui.main;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.obvolia.ringtonemanager.BackKeyDownEventHandler;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.ui.base.BaseTabGroup;
import com.obvolia.ringtonemanager.ui.base.BaseTabItem;
import com.obvolia.ringtonemanager.ui.maintabview.CustomerLayout;
import com.obvolia.ringtonemanager.ui.maintabview.MoreLayout;
import com.obvolia.ringtonemanager.ui.maintabview.WebViewLayout;

@SuppressLint("ViewConstructor")
public class MainTabGroup extends BaseTabGroup
{
	private WebViewLayout mPrimaryWebViewLayout = null;
	
	public MainTabGroup(MainLayout mainLayout, int width, int height)
	{
		super(mainLayout.getActivity(), width, height);
		
		// Heights scale with the configured screen height, not the height argument; with h = 1280,
		// titleHeight is (int) 98.56 = 98 and tabHeight is (int) 110.72 = 110.
		int h = SystemConfiguration.getInstance().getHeight();
		int titleHeight = (int) (h * 0.077);
		int tabHeight = (int) (h * 0.0865);
		
		// Leaves room for the tab strip; with height 1280 and the numbers above, each content view
		// is 1170 tall.
		int viewHeight = height - tabHeight;
		
		Bitmap selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.selection_selected);
		Bitmap unselectedBmp = BitmapFactory.decodeResource(getResources(
		 				), R.drawable.selection_unselected);
		BaseTabItem tabItem = new BaseTabItem(mActivity, selectedBmp, unselectedBmp);
		// First tab added; its view is also kept in mPrimaryWebViewLayout.
		WebViewLayout selectedLayout = new WebViewLayout(mActivity, mainLayout, width, viewHeight,
				"http://api.ringtones.example/tag/best.do", titleHeight);
		addTabAndViewPair(tabItem, selectedLayout);
		// Kept so getPrimaryWebViewLayout can return the first tab's web view.
		mPrimaryWebViewLayout = selectedLayout;
		
		selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.category_selected);
		unselectedBmp = BitmapFactory.decodeResource(getResources(
		 				), R.drawable.category_unselected);
		BaseTabItem tabItem2 = new BaseTabItem(mActivity, selectedBmp, unselectedBmp);
		WebViewLayout categoryLayout = new WebViewLayout(mActivity, mainLayout, width, viewHeight,
				"http://api.ringtones.example/tag/list/page.do", titleHeight);
		addTabAndViewPair(tabItem2, categoryLayout);

		selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.search_selected);
		unselectedBmp = BitmapFactory.decodeResource(getResources(
		 				), R.drawable.search_unselected);
		BaseTabItem tabItem3 = new BaseTabItem(mActivity, selectedBmp, unselectedBmp);
		// Unlike the first two tabs, the search address is read from SystemConfiguration when the
		// group is built.
		WebViewLayout searchLayout = new WebViewLayout(mActivity, mainLayout, width, viewHeight,
				SystemConfiguration.getInstance().getSearchUrl(), titleHeight);
		addTabAndViewPair(tabItem3, searchLayout);
		
		selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.settings_selected);
		unselectedBmp = BitmapFactory.decodeResource(getResources(
		 				), R.drawable.settings_unselected);
		BaseTabItem tabItem4 = new BaseTabItem(mActivity, selectedBmp, unselectedBmp);
		CustomerLayout customerLayout = new CustomerLayout(mActivity, mainLayout,
				width, viewHeight, R.drawable.settings_title, titleHeight);
		addTabAndViewPair(tabItem4, customerLayout);
		
		selectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.more_selected);
		unselectedBmp = BitmapFactory.decodeResource(getResources(
		 				), R.drawable.more_unselected);
		BaseTabItem tabItem5 = new BaseTabItem(mActivity, selectedBmp, unselectedBmp);
		MoreLayout moreLayout = new MoreLayout(mActivity, width,
				viewHeight, R.drawable.more_title, titleHeight);
		addTabAndViewPair(tabItem5, moreLayout);
		
		// Called once, after all five pairs are added, with the tab strip height.
		reset(tabHeight, false);
	}

	/**
	 * Returns false when the current view does not implement BackKeyDownEventHandler, so
	 * MainLayout then reports the key as unhandled.
	 */
	public boolean handleBackEvent()
	{
		boolean handled = false;
		View view = getCurrentView();
		if (view instanceof BackKeyDownEventHandler)
		{
			BackKeyDownEventHandler handler = (BackKeyDownEventHandler) view;
			handled = handler.handleBackKeyDownEvent();
		}
		
		return handled;
	}
	
	/**
	 * Returns the first tab's web view, set once in the constructor.
	 */
	public WebViewLayout getPrimaryWebViewLayout()
	{
		return mPrimaryWebViewLayout;
	}
}
