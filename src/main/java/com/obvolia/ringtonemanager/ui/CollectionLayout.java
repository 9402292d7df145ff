/*
 * Builds the Collection tab's WebView with JavaScript and file access on, exposes a
 * CollectionRingJsInterface to the page as the object jsinteractive, and loads the configured
 * collection URL as soon as it is built. Links the page follows open in this same view.
 */
package com.obvolia.ringtonemanager.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.js.CollectionRingJsInterface;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

/**
 * The Collection tab: the local love.html page, driven through a CollectionRingJsInterface.
 */
public class CollectionLayout extends MyWebView {
	
	/**
	 * Created on the thread that builds the view, and handed to the JS bridge.
	 */
	private Handler mHandler = new Handler();
	
	private CollectionRingJsInterface mRingJsInterface = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	public CollectionLayout(final MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity());
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		
		mRingJsInterface = new CollectionRingJsInterface(this, mainLayout, mHandler);
		addJavascriptInterface(mRingJsInterface, "jsinteractive");
		
		// Returning true after loadUrl keeps every link inside this view instead of handing it to
		// another app.
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(url);
				return true;
			}
		});
		
		loadUrl(SystemConfiguration.getInstance().getCollectionUrl());
	}
}
