package com.obvolia.ringtonemanager.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that the app's pages are shown in.
 */
public class MyWebView extends WebView {
	public MyWebView(Context context) {
		super(context);
	}
}
