/*
 * Hosts a web page under a custom title bar. The bar is a background image that switches between a
 * version with a back button and one without, plus a centered page title and a thin loading strip
 * along its lower edge. The web view runs JavaScript with a RingJsInterface bridge. Links that
 * RingJsInterface.isOwnPage accepts stay in the view, and other links open in an external
 * activity. Load errors record the failing URL on the bridge and show
 * SystemConfiguration.ERROR_URL. Both the back key and a tap on the title step back through the
 * page history.
 */
package com.obvolia.ringtonemanager.ui.maintabview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvolia.ringtonemanager.BackKeyDownEventHandler;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.MyWebView;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

public class WebViewLayout extends FrameLayout implements BackKeyDownEventHandler {
	private int mWidth = 0;
	private int mHeight = 0;
	
	private Context mContext = null;
	private MainLayout mMainLayout = null;
	
	private ImageView mTitleView = null;
	private MyWebView mWebView = null;
	
	private TextView mTitleTextView = null;
	
	private LinearLayout mProgressLayout = null; 
	
	private ProgressBar mProgressBar = null;
	
	private RingJsInterface mRingJsInterface = null;
	
	/**
	 * Bound to the looper of the thread that runs the constructor, and handed to the JavaScript
	 * bridge along with the web view and main layout.
	 */
	private Handler mHandler = new Handler();
	
	private WebViewLayout(Context context) {
		super(context);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public WebViewLayout(final Activity activity, final MainLayout ml, int width, int height, String url, int titleHeight) {
		super(activity);
		
		setBackgroundColor(Color.WHITE);
		
		mWidth = width;
		mHeight = height;
		mContext = activity;
		mMainLayout = ml;
		
		mTitleView = new ImageView(mContext);
		mTitleView.setScaleType(ImageView.ScaleType.FIT_XY);
		mTitleView.setImageResource(R.drawable.main_tab_no_back_title);
		FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(mWidth, titleHeight);
		this.addView(mTitleView, lay);
		mTitleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap anywhere on the title image goes back one page in the web view's history.
				mWebView.goBack();
			}
		});

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The strip is inflated with no parent, so its size and position come only from the
		// LayoutParams given to addView below.
		mProgressLayout = (LinearLayout)inflater.inflate(R.layout.web_progress_bar, null);
		mProgressBar = (ProgressBar) mProgressLayout.findViewById(R.id.id_web_progressbar);
		mProgressBar.setClickable(false);
		mProgressBar.setMax(100);
		// The strip starts half filled out of 100 until the first onProgressChanged call sets the
		// real value.
		mProgressBar.setProgress(50);
		lay = new FrameLayout.LayoutParams(mWidth, 5);
		// The strip is 5 pixels tall, and a top margin of titleHeight - 5 lays it over the bottom
		// edge of the title image.
		lay.topMargin = titleHeight - 5;
		this.addView(mProgressLayout, lay);
		
		// The title text takes the middle two thirds of the width: a width of 720 gives 480 pixels
		// with a left margin of 120.
		int titleTextWidth = mWidth * 2 / 3;
		int titleTextLeftMargin = (mWidth - titleTextWidth) / 2;
		
		mTitleTextView = new TextView(mContext);
		mTitleTextView.setTextColor(Color.WHITE);
		mTitleTextView.setGravity(Gravity.CENTER);
		float textSize = this.getResources().getDimension(R.dimen.page_title_text_size);
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		lay = new FrameLayout.LayoutParams(titleTextWidth, titleHeight);
		lay.leftMargin = titleTextLeftMargin;
		this.addView(mTitleTextView, lay);
		
		
		mWebView = new MyWebView(mContext);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// Page scripts reach the bridge through a global object named "jsinteractive", the name
		// registered just below.
		mRingJsInterface = new RingJsInterface(mWebView, mMainLayout, mHandler);
		// add JavaScript interface
		mWebView.addJavascriptInterface(mRingJsInterface, "jsinteractive");
		
		// A transparent web view background lets the frame's white background show until a page
		// paints.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// set 1. click on any link in webview 2. callbacks for onReceivedError:

		mWebView.setWebViewClient(new WebViewClient() {  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	if (RingJsInterface.isOwnPage(url)) {
            		mWebView.loadUrl(url);
            		// a followed link can go back, so show the title with the back button
            		mTitleView.setImageResource(R.drawable.main_tab_title);
            	} else {
            		// another site opens in the browser, away from the bridge
            		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            	}
            	// Returning true means the WebView does not load the URL itself in either case, so
            	// own pages must be loaded explicitly as above.
            	return true;  
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
            		String failingUrl) {
            	// The failing URL is stored on the bridge before the error page replaces it.
            	mRingJsInterface.setFailedUrl(failingUrl);
            	activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(SystemConfiguration.ERROR_URL);
					}
            	});
            }
		});
		
		// for title-bar showing page title, back button, title-bar background,
		// progressbar showing webpage loading. 
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, final String title) {
				super.onReceivedTitle(view, title);
				// View changes are posted to the UI thread, and canGoBack decides which title
				// image appears, so the back arrow only shows when there is history.
				ml.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mTitleTextView.setText(title);
						if (mWebView.canGoBack()) {
							// if this page can go back, set title-bar with
							// title and back-button background
							mTitleView.setImageResource(R.drawable.main_tab_title);
						} else {
							// if this page can not go back, set title-bar with
							// title and no-back-button background
							mTitleView.setImageResource(R.drawable.main_tab_no_back_title);
						}
					}
				});
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only a value of exactly 100 hides the strip. INVISIBLE keeps its space, so the
				// title layout does not shift.
				if(newProgress != 100) {
					mProgressLayout.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				} else {
					mProgressLayout.setVisibility(View.INVISIBLE);
				}
			}
		};
		
		mWebView.setWebChromeClient(wvcc);
		// The web view fills the height below the title: a height of 1000 with titleHeight 120
		// leaves 880.
		lay = new FrameLayout.LayoutParams(mWidth, mHeight - titleHeight);
		lay.topMargin = titleHeight;
		this.addView(mWebView, lay);
		mWebView.loadUrl(url);
	}

	@Override
	public boolean handleBackKeyDownEvent() {
		// Returns true only when the view actually went back. When there is no history it returns
		// false and leaves the back key to the caller.
		boolean res = false;
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			res = true;
		}
		return res;
	}
	
	public void freeMemory() {
		// Forwards to the web view's own freeMemory.
		mWebView.freeMemory();
	}
	
	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
}
