/*
 * Builds a white panel with a title image across the top and a two-tab area filling the rest of
 * its height. Tapping the title hides the panel, and show switches it on or off. The nested tab
 * group pairs each tab image with a page: a favourite-ring view, and a WebView with JavaScript
 * enabled that loads the configured management URL. That WebView exposes a CRBTRingJsInterface
 * object to page scripts and routes every link either back into itself or out to another app.
 */
package com.obvolia.ringtonemanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.js.CRBTRingJsInterface;
import com.obvolia.ringtonemanager.ui.base.BaseTabGroup;
import com.obvolia.ringtonemanager.ui.base.BaseTabItem;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

public class CRBTManagementLayout extends FrameLayout
{
	private int mWidth = 0;
	private int mHeight = 0;
	private MainLayout mMainLayout = null;

	 private CRBTManagementLayout(Context context) {
		super(context);
	}
	
	public CRBTManagementLayout(MainLayout mainlayout, int width, int height)
	{
		super(mainlayout.getActivity());
		mWidth = width;
		mHeight = height;
		mMainLayout = mainlayout;
		
		setBackgroundColor(Color.WHITE);

		//add title layout
		ImageView titleBar = new ImageView(mMainLayout.getActivity());
		titleBar.setScaleType(ImageView.ScaleType.FIT_XY);
		titleBar.setImageResource(R.drawable.crbt_management_title);
		// The title takes 7.7% of the panel height, truncated; for a height of 1280 that is (int)
		// 98.56 = 98, leaving 1182 pixels for the tabs.
		int titleHeight = (int) (mHeight*0.077F);
		LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(
				mWidth, titleHeight);
		addView(titleBar, titleLayoutParams);
		// return to main layout when press the return button
		titleBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// INVISIBLE rather than GONE, so the panel keeps its layout slot and only stops
				// drawing; show(true) brings it back.
				CRBTManagementLayout.this.setVisibility(INVISIBLE);
			}
		});
		
		CRBTManagementTabGroup managementTabs = new CRBTManagementTabGroup(mainlayout, mWidth, mHeight - titleHeight);
		LayoutParams managementLayoutParams = new FrameLayout.LayoutParams(
				mWidth, mHeight-titleHeight);
		// The top margin pushes the tab group below the title, since FrameLayout children
		// otherwise stack at the top-left corner.
		managementLayoutParams.topMargin = titleHeight;
		addView(managementTabs, managementLayoutParams);
	}
	
	public void show(boolean bShow)
	{
		setVisibility(bShow ? VISIBLE : INVISIBLE);
	}
	
	static class CRBTManagementTabGroup extends BaseTabGroup
	{
		/**
		 * Bound to the looper of the thread that constructs the group, and handed to the
		 * JavaScript bridge below.
		 */
		private Handler			mHandler		= new Handler();
		private MainLayout		mMainLayout		= null;

		@SuppressLint("SetJavaScriptEnabled")
		public CRBTManagementTabGroup(MainLayout mainLayout, int width, int height)
		{
			super(mainLayout.getActivity(), width, height);
			mMainLayout = mainLayout;
			int screenHeight = SystemConfiguration.getInstance().getHeight();
			// The tab strip height comes from the full screen height, not from the height passed
			// in; on a 1280-pixel screen it is (int) 86.656 = 86, giving a child height of 1182 -
			// 86 = 1096 in the example above.
			int tabHeight = (int) ((float) screenHeight*0.0677);
			int childHeight = height - tabHeight;
			// favourite ring
			Bitmap selectedBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.favourite_ring_selected);
			Bitmap unselectedBmp = BitmapFactory.decodeResource(
					getResources(), R.drawable.favourite_ring_unselected);
			BaseTabItem tabItem = new BaseTabItem(mActivity, selectedBmp,
					unselectedBmp);
			FavouriteRingView favouriteRing = new FavouriteRingView(mMainLayout,
					mWidth, childHeight);
			addTabAndViewPair(tabItem, favouriteRing);
			// current crbt
			selectedBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.current_crbt_selected);
			unselectedBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.current_crbt_unselected);
			BaseTabItem tabItem2 = new BaseTabItem(mActivity, selectedBmp,
					unselectedBmp);
			final WebView crbtManagementWebView = new MyWebView(mActivity);
			crbtManagementWebView.getSettings().setJavaScriptEnabled(true);
			crbtManagementWebView.getSettings().setAllowFileAccess(true);
			CRBTRingJsInterface crbtRingJs = new CRBTRingJsInterface(
					crbtManagementWebView, mainLayout, mHandler);
			// Page scripts reach the bridge object under this exact name, so renaming it breaks
			// any page that calls it.
			crbtManagementWebView.addJavascriptInterface(crbtRingJs,
					"jsinteractive");
			crbtManagementWebView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// another site opens in the browser, away from the bridge
					if (CRBTRingJsInterface.isOwnPage(url))
						crbtManagementWebView.loadUrl(url);
					else
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					// Returning true means the WebView never follows a link on its own; every
					// navigation goes through the branch above.
					return true;
				}
			});
			String crbtManagementUrl = SystemConfiguration.getInstance().getCRBTManagementUrl();
			crbtManagementWebView.loadUrl(crbtManagementUrl);
			addTabAndViewPair(tabItem2, crbtManagementWebView);
			
			// Runs only after both tab and view pairs are added, passing the tab strip height.
			reset(tabHeight, true);
		}
	}
}
