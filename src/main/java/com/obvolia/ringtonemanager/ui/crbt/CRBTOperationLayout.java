/*
 * Menu panel of four full-width buttons stacked upward from the bottom (register, manage, gift,
 * buy) with a title image on top. Each button hides this panel and shows one of the main layout's
 * sub-layouts. Gift and buy first pass on the song given by setSongData.
 */
package com.obvolia.ringtonemanager.ui.crbt;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.CancelableLayout;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

@SuppressLint("ViewConstructor")
public class CRBTOperationLayout extends CancelableLayout {
	/**
	 * Only forwarded to the gift and buy layouts; this panel displays nothing from it.
	 */
	private RingJsInterface.SongData mSongData = null;

	public CRBTOperationLayout(final MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity(), width, height);

		int systemHeight = SystemConfiguration.getInstance().getHeight();
		// Example: system height 1280 gives itemHeight 96, so with height 1000 the buttons start
		// at 904, 808, 712 and 616. The title is 90 tall (1280*0.0708 truncated) and sits at 526.
		int itemHeight = (int) (systemHeight * 0.075);

		// register
		Button btnRegister = new Button(mContext);
		btnRegister.setBackgroundResource(R.drawable.crbt_register_unselected);
		FrameLayout.LayoutParams registerParams = new FrameLayout.LayoutParams(width, itemHeight);
		// Register is the lowest row, and each later button sits one itemHeight higher.
		registerParams.topMargin = height - itemHeight;
		this.addView(btnRegister, registerParams);

		btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CRBTOperationLayout.this.show(false);
				mainLayout.mRegisterLayout.show(true);
			}
		});

		// manage
		Button btnManage = new Button(mContext);
		btnManage.setBackgroundResource(R.drawable.crbt_manage_button_style);
		FrameLayout.LayoutParams manageParams = new FrameLayout.LayoutParams(width, itemHeight);
		manageParams.topMargin = height - itemHeight * 2;
		this.addView(btnManage, manageParams);

		btnManage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CRBTOperationLayout.this.show(false);
				mainLayout.mCRBTManagementLayout.show(true);
			}
		});

		// gift
		Button btnGift = new Button(mContext);
		btnGift.setBackgroundResource(R.drawable.crbt_gift_button_style);
		FrameLayout.LayoutParams giftParams = new FrameLayout.LayoutParams(width, itemHeight);
		giftParams.topMargin = height - itemHeight * 3;
		this.addView(btnGift, giftParams);

		btnGift.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The song is handed over before show(true), so the target already holds the
				// current song when it is shown.
				mainLayout.mGiftLayout.setSongData(mSongData);
				CRBTOperationLayout.this.show(false);
				mainLayout.mGiftLayout.show(true);
			}
		});

		// buy
		Button btnBuy = new Button(mContext);
		btnBuy.setBackgroundResource(R.drawable.crbt_buy_button_style);
		FrameLayout.LayoutParams buyParams = new FrameLayout.LayoutParams(width, itemHeight);
		buyParams.topMargin = height - itemHeight * 4;
		this.addView(btnBuy, buyParams);

		btnBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same order as for gift: the buy layout reads mSongData in showCallback to fill
				// its info box and later builds its purchase command from it.
				mainLayout.mBuyRingLayout.setSongData(mSongData);
				CRBTOperationLayout.this.show(false);
				mainLayout.mBuyRingLayout.show(true);
			}
		});

		// title
		ImageView imgTitle = new ImageView(mContext);
		imgTitle.setScaleType(ImageView.ScaleType.FIT_XY);
		imgTitle.setImageResource(R.drawable.crbt_title);
		int titleHeight = (int) (systemHeight * 0.0708);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(width, titleHeight);
		titleParams.topMargin = height - itemHeight * 4 - titleHeight;
		this.addView(imgTitle, titleParams);
	}

	public void setSongData(RingJsInterface.SongData songData) {
		mSongData = songData;
	}
}
