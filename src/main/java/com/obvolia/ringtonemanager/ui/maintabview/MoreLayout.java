/*
 * Builds a white menu screen: a title image with four equal-height buttons stacked under it, each
 * with its own click action. The buttons are positioned by top margins in a FrameLayout rather
 * than by a vertical container. Cleaning the cache runs on a background thread behind a modal
 * progress dialog and reports the freed size back on the UI thread. The other buttons open a
 * feedback page, the about screen or the help screen.
 */
package com.obvolia.ringtonemanager.ui.maintabview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.AboutActivity;
import com.obvolia.ringtonemanager.HelpActivity;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

public class MoreLayout extends FrameLayout {
	private ImageView mTitleView = null;
	
	public MoreLayout(final Activity activity, int width, int height, int titleResource, int titleHeight) {
		super(activity);
		
		setBackgroundColor(Color.WHITE);
		
		mTitleView = new ImageView(activity);
		mTitleView.setScaleType(ImageView.ScaleType.FIT_XY);
		mTitleView.setImageResource(titleResource);
		LayoutParams lay = new LayoutParams(width, titleHeight);
		this.addView(mTitleView, lay);
		
		int displayHeight = SystemConfiguration.getInstance().getHeight();
		// Button height comes from the display height in SystemConfiguration, not from the height
		// argument; a 1280-pixel display gives (int)(1280 * 0.114) = 145 pixels per button.
		int tempHeight = (int)((float)displayHeight * 0.114);
		
		Button btnCleanCache = new Button(activity);
		btnCleanCache.setBackgroundResource(R.drawable.clean_cache_button_style);
		lay = new LayoutParams(width, tempHeight);
        // The first button starts right below the title, and each later button adds one more
        // tempHeight, so the buttons sit edge to edge.
        lay.topMargin = titleHeight;
        this.addView(btnCleanCache, lay); 
        btnCleanCache.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// The dialog is indeterminate and not cancelable, so it stays up until the worker
        		// thread dismisses it.
        		final ProgressDialog pd = ProgressDialog.show(activity, Utils.getString(R.string.in_progress),
        				Utils.getString(R.string.please_wait), true, false);
        		
        		// File deletion runs off the UI thread; only the result is posted back through
        		// runOnUiThread, because the dialog and toast must be touched on the UI thread.
        		new Thread() {
        			public void run() {
        				File cacheDir = new File(RingtoneFileManager.CACHE_DIR);
        				File []files = cacheDir.listFiles();
        				long totalLength = 0;
        				// listFiles() returns null when the cache directory does not exist yet
        				if (files != null) {
        					for(File file : files) {
        						// Each file's length is added before it is deleted, because a
        						// deleted file reports length zero.
        						totalLength += file.length();
        						file.delete();
        					}
        				}
        				// Integer division truncates to whole megabytes: 1572864 bytes (1.5 MB)
        				// reports as 1, and anything under 1 MB reports as 0.
        				final long size = totalLength / (1024 * 1024);
        				activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String str = Utils.getString(R.string.cleaned_cache_length);
								// The size is passed as a String, so the format resource must use
								// a placeholder that accepts a string, such as %s.
								String text = String.format(str, Long.toString(size));
								Utils.showInfo(text);
								pd.dismiss();
							}
        				});
        			}
        		}.start();
        	}
        });
        
        Button btnFeedBack = new Button(activity);
        btnFeedBack.setBackgroundResource(R.drawable.feedback_button_style);
        lay = new LayoutParams(width, tempHeight);
        lay.topMargin = titleHeight + tempHeight;
        this.addView(btnFeedBack, lay); 
        btnFeedBack.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		System.gc();
        		
        		// Any exception from creating or starting the feedback agent is caught, printed
        		// and shown to the user as a short message instead of ending the app.
        		try {
    	        	FeedbackAgent agent = new FeedbackAgent(activity);
    	        	agent.startFeedbackActivity();
    	        } catch(Exception e) {
    	        	e.printStackTrace();
    	        	Utils.showInfo("打开反馈页面失败");
    	        }
        	}
        });
        
        Button btnAbout = new Button(activity);
        btnAbout.setBackgroundResource(R.drawable.about_us_button_style);
        lay = new LayoutParams(width, tempHeight);
        lay.topMargin = titleHeight + tempHeight * 2;
        this.addView(btnAbout, lay); 
        btnAbout.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		System.gc();
				Intent intent = new Intent();
				intent.setClass(activity, AboutActivity.class);
				activity.startActivity(intent);
				// The transition override must come right after startActivity so that it applies
				// to this launch.
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
        });
        
        Button btnHelp = new Button(activity);
        btnHelp.setBackgroundResource(R.drawable.help_button_style);
        lay = new LayoutParams(width, tempHeight);
        lay.topMargin = titleHeight + tempHeight * 3;
        this.addView(btnHelp, lay); 
        btnHelp.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		System.gc();
				Intent intent = new Intent();
				intent.setClass(activity, HelpActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
				
			}
        });
	}
	
	/**
	 * This constructor is private, so other classes can only use the full constructor that builds
	 * the title and buttons.
	 */
	private MoreLayout(Context context) {
		super(context);
	}
}
