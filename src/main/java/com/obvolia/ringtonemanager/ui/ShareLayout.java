/*
 * Builds a cancelable overlay that draws a title strip and, below it, a row of three share buttons
 * at the bottom of the display. Each button passes the stored song data to ShareSDKWrapper with
 * its target (Weibo, WechatMoments or QQ) and hides the overlay with show(false). The song data is
 * read at click time and starts as null, so setSongData should be called before the overlay is
 * shown.
 */
package com.obvolia.ringtonemanager.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sharesdk.tencent.qq.QQ;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.sdk.ShareSDKWrapper;

public class ShareLayout extends CancelableLayout {

	/**
	 * Created on the thread that builds the layout and passed to every share call.
	 */
	private Handler mHandler = new Handler();
	
	// the music data need to be shared
	private RingJsInterface.SongData mSongData = null;
	
	
	public ShareLayout(Context context) {
		super(context);
		
	}

	// 	界面水平方向上，三等分：微博分享，微信分享，QQ分享
	// 	高度：
	//	 标题：7.5%
	//	 按钮：15.9%，位于屏幕底部
	public ShareLayout(final Context context, int width, int height) {
		super(context, width, height);
		int displayWidth = SystemConfiguration.getInstance().getWidth();
		int displayHeight = SystemConfiguration.getInstance().getHeight();
		
		int shareBtnWidth = displayWidth / 3;
		int shareBtnHeight = (int)((float)displayHeight * 0.159); 
		// Positions come from the display size, not from the height passed in. For example, a 1920
		// px display gives 305 px buttons whose top margin is 1615.
		int shareBtnTopMargin = displayHeight - shareBtnHeight;
		
		int  titleHeight =  (int)((float)displayHeight * 0.075);//7.5%
		
		// The title sits directly above the buttons. On a 1920 px display it is 144 px tall with a
		// top margin of 1471.
		int titleTopMargin = shareBtnTopMargin - titleHeight;
		
		ImageView imgTitle = new ImageView(context);
		imgTitle.setScaleType(ImageView.ScaleType.FIT_XY);
		imgTitle.setImageResource(R.drawable.share_title);
		// A click listener makes the title clickable, so taps on it are consumed and do not reach
		// the views beneath.
		imgTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// do nothing
			}
		});
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				width, titleHeight);
		layoutParams.topMargin = titleTopMargin;
		addView(imgTitle, layoutParams);


		
		Button btnWeibo = new Button(context);
		btnWeibo.setBackgroundResource(R.drawable.share_weibo_button_style);
		layoutParams = new FrameLayout.LayoutParams(
				shareBtnWidth, shareBtnHeight);
		layoutParams.topMargin = shareBtnTopMargin;
		addView(btnWeibo, layoutParams);
		
		Button btnWeixin = new Button(context);
		btnWeixin.setBackgroundResource(R.drawable.share_weixin_button_style);
		layoutParams = new FrameLayout.LayoutParams(
				shareBtnWidth, shareBtnHeight);
		// Buttons are placed at shareBtnWidth times their index. A 1080 px width gives left edges
		// at 0, 360 and 720.
		layoutParams.leftMargin = shareBtnWidth;
		layoutParams.topMargin = shareBtnTopMargin;
		addView(btnWeixin, layoutParams);
		
		Button btnQQ = new Button(context);
		btnQQ.setBackgroundResource(R.drawable.share_qq_button_style);
		layoutParams = new FrameLayout.LayoutParams(
				shareBtnWidth, shareBtnHeight);
		layoutParams.leftMargin = shareBtnWidth * 2;
		layoutParams.topMargin = shareBtnTopMargin;
		addView(btnQQ, layoutParams);
		
		
		btnWeibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareSDKWrapper.shareWeibo(context, mHandler, mSongData);
				show(false);
			}
		});
		
		btnWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareSDKWrapper.shareMusic(context, mHandler, "WechatMoments", mSongData);
				show(false);
			}
		});
		
		btnQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// QQ hides the overlay before starting the share, while the other two buttons hide
				// it afterwards.
				show(false);
				ShareSDKWrapper.shareMusic(context, mHandler, QQ.NAME, mSongData);
			}
		});
	}

	
	/**
	 * Replaces the song that the next button tap will share.
	 */
	public void setSongData(RingJsInterface.SongData data) {
		mSongData = data;
	}
}
