/*
 * Builds a bottom-anchored registration prompt: an instructions image and a title image stacked
 * above confirm and cancel buttons. Confirm hides this layout and hands a new SubmitRegisterCmd to
 * mainLayout's validation layout, while cancel only hides it. The title and instructions consume
 * taps through a listener that does nothing.
 */
package com.obvolia.ringtonemanager.ui.crbt;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.crbt.SubmitRegisterCmd;
import com.obvolia.ringtonemanager.ui.CancelableLayout;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

@SuppressLint("ViewConstructor")
public class RegisterLayout extends CancelableLayout
{
	public RegisterLayout(final MainLayout mainLayout, int width, int height)
	{
		super(mainLayout.getActivity(), width, height);
		
		int systemWidth = SystemConfiguration.getInstance().getWidth();
		int systemHeight = SystemConfiguration.getInstance().getHeight();
		int tempWidth, tempHeight, tempTopMargin, tempLeftMargin;
		
		// 确定按钮
		Button btn = new Button(mContext);
		btn.setBackgroundResource(R.drawable.set_confirm_button_style);
		tempWidth = systemWidth / 2;
		tempHeight = (int)(systemHeight * 0.075f);
		// Each button is half the screen wide and 7.5% of systemHeight tall, on the last row. With
		// systemHeight 1280 and height 1280, that gives 96 and a top margin of 1184.
		tempTopMargin = height - tempHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tempWidth, tempHeight);
		params.topMargin = tempTopMargin;
		addView(btn, params);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitRegisterCmd task = new SubmitRegisterCmd();
				// This layout hides before the validation layout appears; the task is handed over
				// after the validation layout is shown.
				show(false);
				mainLayout.mValidationLayout.show(true);
				mainLayout.mValidationLayout.setBaseSubmitTask(task);
			}
		});
		
		// 取消按钮
		btn = new Button(mContext);
		btn.setBackgroundResource(R.drawable.set_cancel_button_style);
		tempWidth = systemWidth / 2;
		tempHeight = (int)(systemHeight * 0.075f);
		tempLeftMargin = tempWidth;
		tempTopMargin = height - tempHeight;
		params = new FrameLayout.LayoutParams(tempWidth, tempHeight);
		params.leftMargin = tempLeftMargin;
		params.topMargin = tempTopMargin;
		addView(btn, params);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show(false);
			}
		});
		
		// 彩铃功能使用说明
		ImageView imgView = new ImageView(mContext);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(R.drawable.crbt_register_content);
		// The instructions image is 29% of systemHeight. For 1280 that is 371, so its top is 1184
		// - 371 = 813.
		tempHeight = (int)(systemHeight * 0.29);
		params = new FrameLayout.LayoutParams(mWidth, tempHeight);
		params.topMargin = tempTopMargin - tempHeight;
		addView(imgView, params);
		imgView.setOnClickListener(mOnClickListener);
		
		// 彩铃功能注册标题
		imgView = new ImageView(mContext);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(R.drawable.crbt_register_title);
		tempHeight = (int)(systemHeight * 0.072);
		params = new FrameLayout.LayoutParams(mWidth, tempHeight);
		// The 0.29 height is recomputed because tempHeight now holds the title height. The title
		// is 92 tall, with its top at 1184 - 371 - 92 = 721.
		params.topMargin = tempTopMargin - (int)(systemHeight * 0.29) - tempHeight;
		addView(imgView, params);
		imgView.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * This initializer runs before the constructor body, so the listener is non-null when
	 * attached. A click listener makes each image clickable, so taps there are consumed.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// do nothing
		}
	};
}
