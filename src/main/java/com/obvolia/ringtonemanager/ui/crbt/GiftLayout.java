/*
 * Builds a gift dialog anchored to the bottom edge and lets the user send the current song to
 * another phone number. From top to bottom it stacks a title image, a phone number field, a song
 * info panel on a white backdrop, and confirm and cancel buttons. On confirm, the typed number is
 * checked on a worker thread with Utils.isRegistered. Results come back to the UI through
 * mHandler. On success, this layout hides and a SubmitGiftCmd carrying the number and mSongData
 * goes to mainLayout's validation layout. setSongData should be called before the layout is shown,
 * so that the info panel and the command both carry the song.
 */
package com.obvolia.ringtonemanager.ui.crbt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.crbt.SubmitGiftCmd;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.CancelableLayout;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

@SuppressLint("ViewConstructor")
public class GiftLayout extends CancelableLayout {

	/**
	 * Callback for the gift outcome; in this class it is only invoked, with false, when the
	 * translucent background is tapped.
	 */
	public interface GiftLayoutListener {
		public void onSendGiftConfirmed(boolean confirmed);
	}

	private GiftLayoutListener mListener = null;

	private CRBTInfoLayout mCRBTInfoLayout = null;
	private EditText mEditPhoneNumber = null;

	/**
	 * Created with the constructing thread's looper; the worker thread uses it to move dialogs and
	 * layout changes back onto that thread.
	 */
	private Handler mHandler = new Handler();

	public GiftLayout(final MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity(), width, height);

		int systemWidth = SystemConfiguration.getInstance().getWidth();
		int systemHeight = SystemConfiguration.getInstance().getHeight();

		// 确定按钮
		Button btn = new Button(mContext);
		btn.setBackgroundResource(R.drawable.set_confirm_button_style);
		int btnWidth = systemWidth / 2;
		int btnHeight = (int) (systemHeight * 0.075f);
		// The buttons fill the last row of the layout. For example, with systemHeight 1280 and
		// height 1280, btnHeight is 96 and btnTopMargin is 1184. Every other child is positioned
		// upward from btnTopMargin.
		int btnTopMargin = height - btnHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnWidth, btnHeight);
		params.topMargin = btnTopMargin;
		addView(btn, params);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field only shows a prompt. Nothing else is validated here beyond what
				// the digits-only key listener allows.
				final String phoneNumber = mEditPhoneNumber.getText().toString();
				if (phoneNumber.equals("")) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							String info = Utils.getString(R.string.input_destination_number);
							Utils.showInfo(info);
						}
					});
				} else {
					// The dialog is indeterminate and not cancelable, so it stays up until the
					// worker dismisses it.
					final ProgressDialog progressDlg = ProgressDialog.show(mContext,
							Utils.getString(R.string.in_progress), Utils.getString(R.string.please_wait), true, false);

					// The registration check runs off the UI thread. Its outcome reaches the UI
					// only through mHandler posts.
					Thread thread = new Thread() {
						@Override
						public void run() {
							int ret = Utils.isRegistered(phoneNumber);
							progressDlg.dismiss();

							// A return of 0 is the only case that proceeds to the gift. Any other
							// code is turned into a message with Utils.getErrorMsg.
							if (ret != 0) {
								final String errorMessage = Utils.getErrorMsg(ret);
								String tempInfo = Utils.getString(R.string.check_is_crbt_user);
								tempInfo += phoneNumber;
								tempInfo += Utils.getString(R.string.failed);
								// The ": reason" suffix is appended only when getErrorMsg returns
								// a non-empty string.
								if (!errorMessage.equals("")) {
									tempInfo += ": ";
									tempInfo += errorMessage;
								}
								final String info = tempInfo;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Utils.showInfo(info);
									}
								});
							} else {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// mSongData is read when this Runnable runs, not when
										// confirm was tapped.
										SubmitGiftCmd giftTask = new SubmitGiftCmd(phoneNumber, mSongData);
										show(false);
										// The validation layout is shown first and then given the
										// task that it will submit.
										mainLayout.mValidationLayout.show(true);
										mainLayout.mValidationLayout.setBaseSubmitTask(giftTask);
									}
								});
							}
						}
					};
					thread.start();
				}
			}
		});

		// 取消按钮
		btn = new Button(mContext);
		btn.setBackgroundResource(R.drawable.set_cancel_button_style);
		params = new FrameLayout.LayoutParams(btnWidth, btnHeight);
		params.leftMargin = btnWidth;
		params.topMargin = btnTopMargin;
		addView(btn, params);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only hides the layout; unlike a background tap, it does not notify
				// mListener.
				show(false);
			}
		});

		// 填补空白
		int tempHeight = (int) (btnHeight * 4.0f);
		// The white backdrop spans four button rows above the buttons. The info panel covers the
		// lower three, which leaves the top row as the background of the phone field.
		View fillerView = new View(mContext);
		fillerView.setBackgroundColor(Color.WHITE);
		params = new FrameLayout.LayoutParams(mWidth, tempHeight);
		params.topMargin = btnTopMargin - tempHeight;
		addView(fillerView, params);

		// CRBT信息
		tempHeight = (int) (btnHeight * 3.0f);
		// With btnHeight 96, the panel is 288 tall and its top is 1184 - 288 = 896.
		mCRBTInfoLayout = new CRBTInfoLayout(mContext, mWidth, tempHeight);
		params = new FrameLayout.LayoutParams(mWidth, tempHeight);
		params.topMargin = btnTopMargin - tempHeight;
		addView(mCRBTInfoLayout, params);
		mCRBTInfoLayout.setOnClickListener(mOnClickListener);

		// 输入手机号码
		mEditPhoneNumber = new EditText(mContext);
		mEditPhoneNumber.setSingleLine();
		mEditPhoneNumber.setPadding(10, 0, 10, 0);
		// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
		mEditPhoneNumber.setKeyListener(new DigitsKeyListener(false, true));
		// getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
		// scaling it twice.
		mEditPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.validation_phone_text_size));
		mEditPhoneNumber.setHint(Utils.getString(R.string.input_destination_number));
		mEditPhoneNumber.setBackgroundResource(R.drawable.rounded_shape);
		tempHeight = (int) (systemHeight * 0.05);
		int tempLeftMargin = (int) (systemWidth * 0.045);
		params = new FrameLayout.LayoutParams(mWidth - tempLeftMargin * 2, tempHeight);
		params.leftMargin = tempLeftMargin;
		// The field sits just above the info panel. With systemHeight 1280, its height is 64 and
		// its top is 1184 - 288 - 64 = 832, inside the filler's top row.
		params.topMargin = btnTopMargin - btnHeight * 3 - tempHeight;
		addView(mEditPhoneNumber, params);

		// 赠送彩铃标题
		ImageView imgView = new ImageView(mContext);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setImageResource(R.drawable.crbt_gift_title);
		tempHeight = (int) (systemHeight * 0.072f);
		params = new FrameLayout.LayoutParams(mWidth, tempHeight);
		// The title sits above the four-row filler. With the numbers above, it is 92 tall with its
		// top at 1184 - 384 - 92 = 708.
		params.topMargin = btnTopMargin - (int) (btnHeight * 4.0f) - tempHeight;
		addView(imgView, params);
		imgView.setOnClickListener(mOnClickListener);
	}

	public void setListener(GiftLayoutListener listener) {
		mListener = listener;
	}

	private RingJsInterface.SongData mSongData = null;

	public void setSongData(RingJsInterface.SongData songData) {
		mSongData = songData;
	}

	@Override
	protected void showCallback() {
		// When no song has been set, the info panel keeps whatever it showed before.
		if (mSongData != null) {
			mCRBTInfoLayout.setInfo(mSongData.name, mSongData.singer, mSongData.price, mSongData.expiredDate);
		}
	}

	@Override
	public void onTranslucentBackgroundViewClicked() {
		super.onTranslucentBackgroundViewClicked();

		// A background tap is reported as a declined gift, after the base class has handled the
		// tap.
		if (mListener != null) {
			mListener.onSendGiftConfirmed(false);
		}
	}

	/**
	 * This field initializer runs before the constructor body, so the listener is non-null when
	 * the constructor attaches it. Because the listener does nothing, taps on the title and panel
	 * are consumed there instead of reaching views beneath them.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// do nothing
		}
	};
}
