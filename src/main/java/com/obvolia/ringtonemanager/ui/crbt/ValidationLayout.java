/*
 * Builds a bottom-anchored form for entering a phone number and a verification code, placing every
 * view at absolute pixel offsets computed as fractions of the screen size. Tapping the request
 * button calls Utils.requestValidationCode on a worker thread. On success it starts a 60-second
 * countdown thread that swaps the button for a grey label. The confirm button runs the injected
 * BaseSubmitCmd on another worker thread, and that command is given this layout as its
 * ValidationCodeContainer. All view changes from worker threads are posted through mHandler.
 * setBaseSubmitTask must be called before confirm is tapped, because mSubmitTask is dereferenced
 * without a null check.
 */
package com.obvolia.ringtonemanager.ui.crbt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.crbt.BaseSubmitCmd;
import com.obvolia.ringtonemanager.crbt.ValidationCodeContainer;
import com.obvolia.ringtonemanager.ui.CancelableLayout;
import com.obvolia.ringtonemanager.ui.main.MainLayout;

@SuppressLint("ViewConstructor")
public class ValidationLayout extends CancelableLayout implements ValidationCodeContainer {
	/**
	 * Receives the end of the flow; the shown code only reports false, from a background tap.
	 */
	public interface ValidationLayoutListener {
		void onValidationDone(boolean abort);
	}
	private ValidationLayoutListener mListener = null;
	
	/**
	 * Counts down from 60 in one-second steps. After the first sleep count is 1 and the label
	 * shows 59; after the sixtieth it shows 0. An interrupt during sleep throws
	 * InterruptedException, which is swallowed and skips the remaining ticks.
	 */
	private class WaitForNextValidationTask extends Thread {
		@Override
		public void run() {
			try {
				final String format = Utils.getString(R.string.wait_to_get_validation_code_format);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mBtnGetValidationCode.setVisibility(View.GONE);
						mCountDownTextView.setVisibility(View.VISIBLE);
						mCountDownTextView.setText(String.format(format, 60));
					}

				});
				int count = 0;
				while (count < 60) {
					sleep(1000);
					count++;
					// A fresh final copy per tick is needed so the posted Runnable captures that
					// tick's value.
					final int countDown = 60 - count;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCountDownTextView.setText(String.format(format, countDown));
						}

					});
				}
			} catch (Exception e) {
				
			}

			// Runs whether the loop finished or was interrupted, so the request button always
			// comes back.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBtnGetValidationCode.setVisibility(View.VISIBLE);
					mCountDownTextView.setVisibility(View.GONE);
				}
				
			});
		}
	}
	/**
	 * Holds at most one running countdown; each replacement or reset interrupts the previous one
	 * first.
	 */
	WaitForNextValidationTask mDisableValidationTask = null;
	
	private BaseSubmitCmd mSubmitTask = null;
	private EditText mEditValidation = null;
	private EditText mEditPhoneNumber = null;
	private Button mBtnGetValidationCode = null;
	/**
	 * 用来替换mBtnGetValidationCode，用来显示等待后续验证码接口调用时时间间隔的倒计时
	 */
	private TextView mCountDownTextView = null;
	
	/**
	 * Created during construction, so it is bound to the Looper of the thread that builds the
	 * layout, and every posted Runnable runs there.
	 */
	private Handler mHandler = new Handler();

	public ValidationLayout(final MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity(), width, height);
		
		// 输入法弹出时平移窗口内容
		mainLayout.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		int cmWidth = SystemConfiguration.getInstance().getWidth();
		int cmHeight = SystemConfiguration.getInstance().getHeight();

		// 1.1 主体部分(确认按钮所在部分)
		final int MAIN_VIEW_HEIGHT = (int) (cmHeight * 0.076f);
		// Everything is stacked upward from the layout's bottom edge. For example, with height and
		// cmHeight both 1280, the confirm bar is 97 px tall at top 1183, and the white panel (332
		// px) starts at 851.
		final int MAIN_VIEW_TOP = height - MAIN_VIEW_HEIGHT;
		
		Button btnConfirm = new Button(mContext);
		btnConfirm.setBackgroundResource(R.drawable.validation_confirm_button_style);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cmWidth, MAIN_VIEW_HEIGHT);
		params.topMargin = MAIN_VIEW_TOP;
		addView(btnConfirm, params);
		
		// 1.2 白色背景部分
		final int SLOGAN_HEIGHT =(int) (cmHeight * 0.26);
		View viewSlogan = new View(mContext);
		viewSlogan.setBackgroundColor(Color.WHITE);
		params = new FrameLayout.LayoutParams(cmWidth, SLOGAN_HEIGHT);
		params.topMargin = MAIN_VIEW_TOP - SLOGAN_HEIGHT;
		addView(viewSlogan, params);
		// The empty listener makes the panel clickable, so taps on it are consumed and do not
		// reach views beneath it.
		viewSlogan.setOnClickListener(mOnClickListener);
		
		// 1.3 标题部分
		final int TITLE_PART_HEIGHT = (int) (cmHeight * 0.072f);
		ImageView imgTitle = new ImageView(mContext);
		imgTitle.setScaleType(ImageView.ScaleType.FIT_XY);
		imgTitle.setImageResource(R.drawable.validation_title);
		params = new FrameLayout.LayoutParams(mWidth, TITLE_PART_HEIGHT);
		params.topMargin = MAIN_VIEW_TOP - SLOGAN_HEIGHT - TITLE_PART_HEIGHT;
		addView(imgTitle, params);
		imgTitle.setOnClickListener(mOnClickListener);
		
		// 1.4 两个输入框
		final int GET_VALIDATION_BUTTON_WIDTH = (int) (cmWidth * 0.54);
		final int GET_VALIDATION_BUTTON_HEIGHT = (int) (cmHeight * 0.048);
		// Right-aligns the button with a gap of 0.048 screen widths. With cmWidth and mWidth at
		// 720, the width is 388, the gap 34 and the left margin 298.
		final int GET_VALIDATION_BUTTON_LEFT = mWidth - GET_VALIDATION_BUTTON_WIDTH - (int)(cmWidth * 0.048);
		final int GET_VALIDATION_BUTTON_TOP = MAIN_VIEW_TOP - GET_VALIDATION_BUTTON_HEIGHT - (int)(cmWidth * 0.046);
		final int EDIT_LEFT_MARGIN = (int)(cmWidth * 0.048);
		// 1.4.1 获取验证码按钮
		{
			mBtnGetValidationCode = new Button(mContext);
			mBtnGetValidationCode.setBackgroundResource(R.drawable.get_validation_code_button);
			params = new FrameLayout.LayoutParams(GET_VALIDATION_BUTTON_WIDTH, GET_VALIDATION_BUTTON_HEIGHT);
			params.leftMargin = GET_VALIDATION_BUTTON_LEFT;
			params.topMargin = GET_VALIDATION_BUTTON_TOP;
			addView(mBtnGetValidationCode, params);
		}
		// 1.4.2 等待重新获取验证码的倒计时
		{
			mCountDownTextView = new TextView(mContext);
			mCountDownTextView.setTextColor(Color.DKGRAY);
			mCountDownTextView.setGravity(Gravity.CENTER);
			mCountDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.validation_waiting_time_text_size));
			mCountDownTextView.setBackgroundResource(R.drawable.rounded_shape);
			((GradientDrawable) mCountDownTextView.getBackground().mutate()).setColor(Color.LTGRAY);
			params = new FrameLayout.LayoutParams(GET_VALIDATION_BUTTON_WIDTH, GET_VALIDATION_BUTTON_HEIGHT);
			params.leftMargin = GET_VALIDATION_BUTTON_LEFT;
			params.topMargin = GET_VALIDATION_BUTTON_TOP;
			addView(mCountDownTextView, params);
			// Occupies the same rectangle as the request button and stays hidden until a countdown
			// starts.
			mCountDownTextView.setVisibility(View.GONE);
		}
		// 1.4.3 验证码输入框
		final int EDIT_WIDTH_VALIDATION = mWidth - GET_VALIDATION_BUTTON_WIDTH - EDIT_LEFT_MARGIN * 3;
		// The code box fills the space left of the button, minus three margins. At width 720 that
		// is 720 - 388 - 102 = 230 px.
		final int EDIT_HEIGHT_VALIDATION = GET_VALIDATION_BUTTON_HEIGHT;
		{
			mEditValidation = new EditText(mContext);
			mEditValidation.setSingleLine();
			// Accepts digits and a decimal point but no sign.
			mEditValidation.setKeyListener(new DigitsKeyListener(false, true));
	     	mEditValidation.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.validation_code_text_size));
			mEditValidation.setPadding(10, 0, 10, 0);
			mEditValidation.setHint(R.string.hint_6_bytes_code);
			mEditValidation.setBackgroundResource(R.drawable.rounded_shape);
			params = new FrameLayout.LayoutParams(EDIT_WIDTH_VALIDATION, EDIT_HEIGHT_VALIDATION);
			params.leftMargin = EDIT_LEFT_MARGIN;
			params.topMargin = GET_VALIDATION_BUTTON_TOP;
			addView(mEditValidation, params);
		}
		// 1.4.4 输入验证码提示
		{
			final int HINT_WIDTH = mWidth - EDIT_LEFT_MARGIN * 2;
			final int HINT_HEIGHT = (int) (cmHeight * 0.034);
			final int HINT_TOP = GET_VALIDATION_BUTTON_TOP - HINT_HEIGHT - (int) (cmHeight * 0.0125);
			TextView text = new TextView(mContext);
			text.setText(Utils.getString(R.string.input_validation_code) + "：");
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.validation_normal_text_size));
			text.setTextColor(Color.BLACK);
			params = new FrameLayout.LayoutParams(HINT_WIDTH, HINT_HEIGHT);
			params.leftMargin = EDIT_LEFT_MARGIN;
			params.topMargin = HINT_TOP;
			addView(text, params);
		}
		// 1.4.5 手机号码输入框
		{
			mEditPhoneNumber = new EditText(mContext);
			mEditPhoneNumber.setSingleLine();
			mEditPhoneNumber.setKeyListener(new DigitsKeyListener(false, true));
	     	mEditPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.validation_phone_text_size));
			mEditPhoneNumber.setPadding(10, 0, 10, 0);
			mEditPhoneNumber.setHint(R.string.hint_only_cmcc_supported);
			mEditPhoneNumber.setBackgroundResource(R.drawable.rounded_shape);
			params = new FrameLayout.LayoutParams(mWidth - EDIT_LEFT_MARGIN * 2, EDIT_HEIGHT_VALIDATION);
			params.leftMargin = EDIT_LEFT_MARGIN;
			// Sits one row above the code box, separated by a gap equal to EDIT_LEFT_MARGIN.
			params.topMargin = GET_VALIDATION_BUTTON_TOP - EDIT_HEIGHT_VALIDATION - EDIT_LEFT_MARGIN;
			addView(mEditPhoneNumber, params);
		}
		// 1.4.6 输入手机号码提示
		{
			TextView text = new TextView(mContext);
			text.setText(Utils.getString(R.string.input_phone_number) + "：");
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.validation_normal_text_size));
			text.setTextColor(Color.BLACK);
			
			// params still holds the phone box's layout here, so this label is positioned relative
			// to it; reordering these blocks would break that.
			int top = params.topMargin;
			
			final int HINT_HEIGHT = (int) (cmHeight * 0.034);
			final int HINT_TOP = top - HINT_HEIGHT - (int) (cmHeight * 0.0125);
			final int HINT_WIDTH = mWidth - EDIT_LEFT_MARGIN * 2;
			params = new FrameLayout.LayoutParams(HINT_WIDTH, HINT_HEIGHT);
			params.leftMargin = EDIT_LEFT_MARGIN;
			params.topMargin = HINT_TOP;
			addView(text, params);
		}
		
		// 2.事件处理
		mBtnGetValidationCode.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phoneNumber = mEditPhoneNumber.getText().toString();
				// Only emptiness is checked; the format of the number is not validated here.
				if(phoneNumber.equals("")) {
					Utils.showInfo(Utils.getString(R.string.input_phone_number_before_retrieving_validation_code));
				} else {
					// Indeterminate and not cancelable, so the user waits until the worker thread
					// posts the dismissal.
					final ProgressDialog progressDlg = ProgressDialog.show(mContext,
							Utils.getString(R.string.in_progress),
							Utils.getString(R.string.please_wait), true, false);
					new Thread() {
						@Override
						public void run() {
							// Blocking call kept off the UI thread; 0 means success and any other
							// value is an error code.
							int ret = Utils.requestValidationCode(phoneNumber);
							String info = Utils.getString(R.string.get_validation_code);
							if(ret == 0) {
								info += Utils.getString(R.string.succeed);
								// A new successful request restarts the countdown at 60 instead of
								// running two timers.
								if(mDisableValidationTask != null) {
									mDisableValidationTask.interrupt();
								}
								mDisableValidationTask = new WaitForNextValidationTask();
								mDisableValidationTask.start();
							} else {
								info += Utils.getString(R.string.failed);
								String error = Utils.getErrorMsg(ret);
								// The error text is appended only when a message exists for the
								// code.
								if(!error.equals("")) {
									info += ": " + error;
								}
							}
							final String text = info;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									progressDlg.dismiss();
									Utils.showInfo(text);
								}
							});
						}
					}.start();
				}
			}
		});
		btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phoneNumber = mEditPhoneNumber.getText().toString();
				String validationCode = mEditValidation.getText().toString();
				if(phoneNumber.equals("")) {
					Utils.showInfo(Utils.getString(R.string.input_phone_number_before_submission));
				} else if(validationCode.equals("")) {
					Utils.showInfo(Utils.getString(R.string.input_validation_code_before_submission));
				} else {
					final ProgressDialog progressDlg = ProgressDialog.show(mContext,
							Utils.getString(R.string.in_progress),
							Utils.getString(R.string.please_wait), true, false);
					new Thread() {
						@Override
						public void run() {
							// ret is final so the posted Runnable can read it.
							final int ret = mSubmitTask.doCmd();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									progressDlg.dismiss();
									// The layout is hidden before the result message, whether or
									// not the command succeeded.
									show(false);
									String info = Utils.getString(R.string.succeed);
									if(ret != 0) {
										info = Utils.getString(R.string.failed);
										String error = Utils.getErrorMsg(ret);
										if(!error.equals("")) {
											info += ": " + error;
										}
									}
									Utils.showInfo(mSubmitTask.toString() + info);
									// This error code sends the user on to the registration layout
									// after the failure message.
									if(ret == SystemConfiguration.ERROR_NOT_CRBT_USER) {
										mainLayout.mRegisterLayout.show(true);
									}
								}
							});
						}
					}.start();
				}
			}
		});
	}
	
	public void setListener(ValidationLayoutListener listener) {
		mListener = listener;
	}
	
	public void setBaseSubmitTask(BaseSubmitCmd task) {
		mSubmitTask = task;
		// Registers this layout so the command can read the entered phone number and code from it.
		mSubmitTask.setValidationCodeContainer(this);
	}
	
	/**
	 * Runs each time the layout is shown: it prefills the configured phone number, clears the
	 * code, stops any countdown and restores the request button.
	 */
	@Override
	public void showCallback() {
		String phoneNumber = SystemConfiguration.getInstance().getPhoneNumber();
		mEditPhoneNumber.setText(phoneNumber);
		mEditValidation.setText("");
		
		if(mDisableValidationTask != null) {
			mDisableValidationTask.interrupt();
		}
		mDisableValidationTask = null;
		mBtnGetValidationCode.setVisibility(View.VISIBLE);
		mCountDownTextView.setVisibility(View.GONE);
	}

	@Override
	public void onTranslucentBackgroundViewClicked() {
		super.onTranslucentBackgroundViewClicked();
		// Dropping the command means setBaseSubmitTask must be called again before the next
		// confirm.
		mSubmitTask = null;
		if (mListener != null)
			mListener.onValidationDone(false);
	}

	/**
	 * Returns the live field text at the time of the call, not a value captured when confirm was
	 * tapped.
	 */
	@Override
	public String getPhoneNumber() {
		return mEditPhoneNumber.getText().toString();
	}

	@Override
	public String getValidationCode() {
		return mEditValidation.getText().toString();
	}
	
	// 空的点击监听，用于拦截点击事件，不做任何处理
	private View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// NOP
		}
	};
	
}
