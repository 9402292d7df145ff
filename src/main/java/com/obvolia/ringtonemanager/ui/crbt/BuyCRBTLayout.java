/*
 * Purchase confirmation panel stacked up from the bottom: confirm and cancel buttons side by side,
 * an info box three button-heights tall above them, and a title image above that. setSongData
 * supplies the song, and showCallback copies its fields into the info box. Confirm wraps the same
 * song in a SubmitPurchaseRingCmd and hands it to the main layout's validation layout.
 */
package com.obvolia.ringtonemanager.ui.crbt;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.crbt.SubmitPurchaseRingCmd;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.CancelableLayout;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

@SuppressLint("ViewConstructor")
public class BuyCRBTLayout extends CancelableLayout {
	private CRBTInfoLayout mCRBTInfoLayout = null;
	/**
	 * Empty listener set on the info box and title. Giving them a click listener makes them
	 * clickable, so taps there are consumed by them rather than reaching the container below.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	private RingJsInterface.SongData mSongData = null;

	public BuyCRBTLayout(final MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity(), width, height);

		int systemWidth = SystemConfiguration.getInstance().getWidth();
		int systemHeight = SystemConfiguration.getInstance().getHeight();
		int buttonWidth = systemWidth / 2;
		int buttonHeight = (int) (systemHeight * 0.075f);
		// Example: system width 720, system height 1280 and height 1000 give two 360×96 buttons at
		// top 904, the 288-tall info box at 616 and the 92-tall title at 524.
		int buttonHeightOffset = height - buttonHeight;

		// confirm
		Button btnConfirm = new Button(mContext);
		btnConfirm.setBackgroundResource(R.drawable.set_confirm_button_style);
		FrameLayout.LayoutParams confirmParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
		confirmParams.topMargin = buttonHeightOffset;
		this.addView(btnConfirm, confirmParams);

		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The command is built from whatever mSongData holds at click time, which is null
				// if setSongData was never called.
				SubmitPurchaseRingCmd buyTask = new SubmitPurchaseRingCmd(mSongData);
				BuyCRBTLayout.this.show(false);
				mainLayout.mValidationLayout.show(true);
				mainLayout.mValidationLayout.setBaseSubmitTask(buyTask);
			}
		});

		// cancel
		Button btnCancel = new Button(mContext);
		btnCancel.setBackgroundResource(R.drawable.set_cancel_button_style);
		FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
		cancelParams.leftMargin = buttonWidth;
		cancelParams.topMargin = buttonHeightOffset;
		this.addView(btnCancel, cancelParams);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BuyCRBTLayout.this.show(false);
			}
		});

		// info
		int infoLayoutHeight = buttonHeight * 3;
		mCRBTInfoLayout = new CRBTInfoLayout(mContext, mWidth, infoLayoutHeight);
		FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(mWidth, infoLayoutHeight);
		int infoOffset = buttonHeightOffset - infoLayoutHeight;
		infoParams.topMargin = infoOffset;
		addView(mCRBTInfoLayout, infoParams);
		mCRBTInfoLayout.setOnClickListener(mOnClickListener);

		// title
		int titleHeight = (int) (systemHeight * 0.072f);
		ImageView imgTitle = new ImageView(mContext);
		imgTitle.setScaleType(ImageView.ScaleType.FIT_XY);
		imgTitle.setImageResource(R.drawable.crbt_buy_title);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(mWidth, titleHeight);
		titleParams.topMargin = buttonHeightOffset - infoLayoutHeight - titleHeight;
		addView(imgTitle, titleParams);
		imgTitle.setOnClickListener(mOnClickListener);
	}

	public void setSongData(RingJsInterface.SongData songData) {
		mSongData = songData;
	}

	@Override
	protected void showCallback() {
		// With no song data set, the info box keeps its previous text.
		if (null != mSongData) {
			mCRBTInfoLayout.setInfo(mSongData.name, mSongData.singer, mSongData.price, mSongData.expiredDate);
		}
	}
}
