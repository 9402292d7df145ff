/*
 * Runs app startup as a chain of messages on one Handler. The steps are: get the screen size
 * (measuring it if none is stored), show the guide on the first launch, build the main layout
 * while contacts reload in the background, then show that layout no sooner than two seconds after
 * the chain began. After that it shows any URL passed in the launching intent or a later intent.
 * It stops playback when the activity stops. On Back it asks before exiting unless the main layout
 * handles Back itself.
 */
package com.obvolia.ringtonemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import cn.sharesdk.framework.ShareSDK;

import com.obvolia.ringtonemanager.ui.GuideLayout;
import com.obvolia.ringtonemanager.ui.base.ScreenSizeCalculator;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.SimplePlayer;
import com.obvolia.sdk.contacts.ContactsManager;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements ScreenSizeCalculator.ScreenSizeCalculatorListener{
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Message codes for the startup chain, in order: ON_SCREEN_SIZE_GOT_MSG, then ON_GUIDE_DONE,
	 * then ON_SPLASH_DISPLAYED, then one or more ON_SPLASH_TIMEOUT.
	 */
	private static final int ON_SCREEN_SIZE_GOT_MSG = 1;
	private static final int ON_SPLASH_DISPLAYED = 2;
	private static final int ON_SPLASH_TIMEOUT = 3;
	private static final int ON_GUIDE_DONE = 4;
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	public MainLayout mMainLayout = null;
	/**
	 * The time the startup chain began. It is used to keep the splash on screen for at least two
	 * seconds.
	 */
	private long mStartTime = 0;
	/**
	 * The Handler is created with the looper of the thread that builds the activity, so
	 * handleMessage runs there and can call setContentView directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ON_SCREEN_SIZE_GOT_MSG) {
				Log.d(TAG, "start to display splash screen");
				
				mStartTime = System.currentTimeMillis();
				
				boolean isFirst = SystemConfiguration.getInstance().getIsFirstTime();
				// On the first launch the guide is shown and reports completion through its
				// listener. Otherwise the chain moves straight on.
				if (isFirst) {
					GuideLayout guideLayout = new GuideLayout(MainActivity.this, mWidth, mHeight, new GuideLayout.GuideLayoutListener() {
						@Override
						public void onGuideDone() {
							mHandler.sendEmptyMessage(ON_GUIDE_DONE);
						}						
					});
					setContentView(guideLayout);
				} else {
					mHandler.sendEmptyMessage(ON_GUIDE_DONE);
				}
			} else if (msg.what == ON_GUIDE_DONE) {
				// The first-time flag is cleared and saved only after the guide is done, and after
				// a 10 ms delay. If the app closes during the guide, the stored flag stays true.
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						SystemConfiguration.getInstance().setFirstTime(false);
						
						Message msg = new Message();
						msg.what = ON_SPLASH_DISPLAYED;
						mHandler.sendMessage(msg);
					}
				}, 10);				
			} else if (msg.what == ON_SPLASH_DISPLAYED) {
				RingtoneFileManager.getInstance();
				// This null check keeps a repeated ON_SPLASH_DISPLAYED from building a second
				// layout and starting a second splash timer.
				if (mMainLayout == null) {
					mMainLayout = new MainLayout(MainActivity.this, MainActivity.this, mWidth, mHeight);
					
					Intent intent = getIntent();
					if (intent != null) {
						Log.d(TAG, "starts with intent");
						String url = intent.getStringExtra("com.obvolia.sdk.url");
						// An empty URL extra is ignored, here as in onResume. The extra is removed
						// once read, so a later resume does not show the page again.
						intent.removeExtra("com.obvolia.sdk.url");
						if (url != null && !url.equals("")) {
							mMainLayout.showUrl(url);
						}
					}
					
					// The worker starts the contact reload on its own thread, waits one second and
					// posts ON_SPLASH_TIMEOUT. It does not wait for the reload to finish.
					Thread splashTask = new Thread() {
						@Override
						public void run() {
							Thread contactsTask = new Thread() {
								@Override
								public void run() {
									ContactsManager.getInstance().reload(MainActivity.this);
								}
							};
							contactsTask.start();
							
							try {
								sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							Message msg = new Message();
							msg.what = ON_SPLASH_TIMEOUT;
							mHandler.sendMessage(msg);
						}
					};
					splashTask.start();
				}
			} else if (msg.what == ON_SPLASH_TIMEOUT) {
				Log.d(TAG, "splash screen display time out, show main tab group");
				
				// Keeps the splash up for at least 2000 ms after mStartTime. If 1200 ms have
				// passed, the same message is re-sent after 800 ms, and that second pass shows the
				// main layout.
				long time = System.currentTimeMillis() - mStartTime;
				if (time < 2000) {
					mHandler.sendEmptyMessageDelayed(ON_SPLASH_TIMEOUT, 2000 - time);
				} else {
					setContentView(mMainLayout);
				}
			}
		}
	};
	
    /** Called when the activity is first created. 
     * @param savedInstanceState */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "onCreate - savedInstanceState = " + savedInstanceState);
        
        mWidth = SystemConfiguration.getInstance().getWidth();
        mHeight = SystemConfiguration.getInstance().getHeight();
        // A width or height of zero means no size is stored. In that case a ScreenSizeCalculator
        // is shown with this activity as its listener, and startup continues in onGetSize;
        // otherwise the stored size is used at once.
        if (mWidth == 0 || mHeight == 0) {
        	setContentView(new ScreenSizeCalculator(this, this));
        } else {
        	Message msg = new Message();
        	msg.what = ON_SCREEN_SIZE_GOT_MSG;
        	mHandler.sendMessage(msg);
        }

        ShareSDK.initSDK(this); 
        
        UmengUpdateAgent.update(this);   
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        Log.d(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
        Log.d(TAG, "onRestoreInstanceState");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		//从A启动B，当B被启动后，再从A发出一个intent到B，而若B处于后台（没有destroy），则此时并不会执行B的onCreate
		//这个时候要能够获取这个intent，需要调用setIntent之后，在onResume中重新获取
		setIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//如果MainLayout已经创建好，不是第一次启动，那么从后台回到前台时，就需要去分析intent了
		if (mMainLayout != null) {
			Log.d(TAG, "onResume");
		    
			// This returns the intent last set in onNewIntent, so a URL sent while in the
			// background is shown here. As at start, an empty URL is ignored and the extra is
			// removed once read, so the URL is shown once, not on each later resume.
			Intent intent = getIntent();
			if (intent != null) {
				Log.d(TAG, "onResume has intent");
				
				String url = intent.getStringExtra("com.obvolia.sdk.url");
				intent.removeExtra("com.obvolia.sdk.url");
				if (url != null && !url.equals("")) {
					mMainLayout.showUrl(url);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SimplePlayer.getInstance().stop();             //停止播放音乐
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// here to finish the whole application
			boolean handled = false;
			if (mMainLayout != null) {
				// The main layout gets the first chance to handle Back. The quit dialog appears
				// only when it returns false, and Back is reported as handled either way.
				handled = mMainLayout.handleBackEvent();
			}
			if (handled == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.quit_message));  //弹出窗口，询问是否退出	
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {	
						// Confirming finishes this activity. The negative button only dismisses
						// the dialog.
						finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				builder.show();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	@Override
	public void onGetSize(int width, int height) {
    	Log.d(TAG, "onGetSize: width = " + width + ", height = " + height);
    	
		// The shorter side is stored as the width and the longer as the height. A measurement of
		// 1280 by 720 is therefore saved as 720 by 1280.
		mWidth = Math.min(width, height);  
		mHeight = Math.max(width, height);
		
		// Saving the size lets later launches skip the measuring step in onCreate.
		SystemConfiguration.getInstance().setScreenSize(mWidth, mHeight);
		
		Message msg = new Message();
    	msg.what = ON_SCREEN_SIZE_GOT_MSG;
    	mHandler.sendMessage(msg);
	}
}
