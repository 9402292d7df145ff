/*
 * Builds the About screen in code from two images: a title across the top and a content image that
 * fills the rest of the screen. Both images are stretched to sizes taken from the stored screen
 * dimensions. Tapping the title or pressing Back closes the screen with a slide animation.
 */
package com.obvolia.ringtonemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		
		final int screenWidth = SystemConfiguration.getInstance().getWidth();
		final int screenHeight = SystemConfiguration.getInstance().getHeight();
		// The title bar is 7.8% of the screen height. For an 800-pixel-high screen, (int)(800 *
		// 0.078) = 62 pixels.
		int titleHeight = (int) (screenHeight * 0.078);
		//标题控件
		ImageView imgTitle = new ImageView(this);
		imgTitle.setScaleType(ImageView.ScaleType.FIT_XY);
		
		try {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.about_us_title);
			imgTitle.setImageBitmap(bmp);
		} catch (Exception ex) {
			// A failed decode only shows a message. The image view is still added below, so the
			// layout keeps its shape.
			Utils.showInfo("加载图片资源失败");
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, titleHeight);
		layout.addView(imgTitle, params);
		
		int contentHeight = screenHeight - titleHeight;
		ImageView imgContent = new ImageView(this);
		imgContent.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// try-with-resources closes the raw stream whether or not decoding succeeds.
		try (InputStream raw = getResources().openRawResource(R.drawable.about_us_content)) {
			final BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of the default four, which halves the
			// memory for this full-screen image.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inInputShareable = true;
			opt.inPurgeable = true;
			Bitmap bmp = BitmapFactory.decodeStream(raw, null, opt);
			imgContent.setImageBitmap(bmp);
		} catch (Exception ex) {
			Utils.showInfo("加载图片资源失败");
		}
		
		params = new FrameLayout.LayoutParams(screenWidth, contentHeight);
		// A FrameLayout stacks its children at the top-left. This margin pushes the content below
		// the title so the two do not overlap.
		params.topMargin = titleHeight;
		layout.addView(imgContent, params);
		
		//给关于界面的图片设置监听事件
		imgTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				quit();
			}
		});

		setContentView(layout);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed and returns true after closing, so the default Back handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();   //点击后退，调用quit函数，关闭整个关于界面
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * The exit animation is set after finish so that it applies to the transition that finish
	 * starts.
	 */
	private void quit() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);	
		System.gc();
	}
}
