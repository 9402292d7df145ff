/*
 * A WebView that enables JavaScript, exposes a RingJsInterface to the page as "jsinteractive" and
 * loads a fixed start page. Links that RingJsInterface.isOwnPage accepts load in this view, and
 * others open through an ACTION_VIEW intent. On a load error the failing URL is stored in the
 * interface and the view switches to SystemConfiguration.ERROR_URL.
 */
package com.obvolia.ringtonemanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

public class FavouriteRingView extends MyWebView {
	
	/**
	 * Created on the constructing thread and shared with RingJsInterface.
	 */
	private Handler mHandler = new Handler();
	
	private RingJsInterface mRingJsInterface = null;
	
	@SuppressWarnings("unused")
	private FavouriteRingView(Context context) {
		super(context);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public FavouriteRingView(final MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity());
		
		getSettings().setJavaScriptEnabled(true);
		
		mRingJsInterface = new RingJsInterface(this, mainLayout, mHandler);
		addJavascriptInterface(mRingJsInterface, "jsinteractive");
		
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// another site opens in the browser, away from the bridge
				if (RingJsInterface.isOwnPage(url))
					loadUrl(url);
				else
					mainLayout.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// Returning true stops the WebView from loading the URL itself, so own pages load
				// only through the explicit loadUrl above.
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stored in the interface before the error page replaces the failed one.
				mRingJsInterface.setFailedUrl(failingUrl);
				// runOnUiThread runs the load at once when already on the UI thread and queues it
				// there otherwise.
				mainLayout.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadUrl(SystemConfiguration.ERROR_URL);  
					}
				});
			}
		});
		
		loadUrl("http://api.ringservice.example/tag/song/10002.do");  
	}
}
