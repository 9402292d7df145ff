/*
 * Builds the Help screen in code. A title image sits on top, and below it a scroll view holds one
 * content image about 1.37 screen heights tall, which the user scrolls through. Tapping the title
 * or pressing Back closes the screen with a slide animation. Any exception while building the
 * screen finishes the activity instead of leaving it half built.
 */
package com.obvolia.ringtonemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

public class HelpActivity extends Activity {
	private static final String TAG = HelpActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			Log.e(TAG, "enter onCreate");
			
			super.onCreate(savedInstanceState);
	
			FrameLayout layout = new FrameLayout(this);
			
			//SystemConfiguration为一系列数据的统筹者
			final int screenWidth = SystemConfiguration.getInstance().getWidth();
			final int screenHeight = SystemConfiguration.getInstance().getHeight();
			// The title is 7.8% of the screen height, the same as on the About screen.
			int titleHeight = (int) (screenHeight * 0.078);
			
			//建立标题栏			
			ImageView imgTitle = new ImageView(this);
			imgTitle.setScaleType(ImageView.ScaleType.FIT_XY);
			
			try {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.help_title);     //从R文件中的drawable文件夹下的help_title图片中获得bmp的数据
				imgTitle.setImageBitmap(bmp);                                     //将bmp的数据再传给寻找到的控件（标题栏）
			} catch (Exception ex) {
				// Only a failure to decode the title is caught here. Errors from the content image
				// below reach the outer catch and close the screen.
				Utils.showInfo("加载图片资源失败");     
			}
			
			//将控件加入布局管理器
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, titleHeight);      //设置控件排列
				layout.addView(imgTitle, params);                                 //添加标题栏
			}
			
			//给帮助界面的标题控件设置监听事件
			imgTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quit();         //点击标题的话，就执行quit函数
				}
			});
			
			//添加主布局（帮助界面的内容）
			{
				ScrollView scrollView = new ScrollView(this);
				// The scroll area fills the space under the title. Its height is the screen height
				// minus the title height, and a top margin of the same amount places it below the
				// title.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight - titleHeight);
				params.topMargin = titleHeight;
				layout.addView(scrollView, params);
				
				// A ScrollView accepts only one direct child. This FrameLayout is that child and
				// takes its height from the image inside it.
				FrameLayout tmpLayout = new FrameLayout(this);
				scrollView.addView(tmpLayout);
				{
					//建立帮助界面的内容
					ImageView imgContent = new ImageView(this);
					imgContent.setScaleType(ImageView.ScaleType.FIT_XY);
					
					// The content is taller than the screen, so it scrolls. For an 800-pixel-high
					// screen, (int)(800 * 1.37) = 1096 pixels.
					int contentHeight = (int) (screenHeight * 1.37);
					FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(screenWidth, contentHeight);    //建立好位置等参数
					tmpLayout.addView(imgContent, params1);
					
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.help_content);    //从help_content图片中获得数据
					imgContent.setImageBitmap(bmp);
				}
			}
			
			Log.e(TAG, "setContentView");
			setContentView(layout);	
		} catch (Exception e) {
			Log.e(TAG, "onCreate failed");
			// If setup fails, the screen is closed rather than left with no content view.
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();        //点击后退的话，就执行quit函数
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	//将界面关闭
	private void quit() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);	
		System.gc();
	}
}
