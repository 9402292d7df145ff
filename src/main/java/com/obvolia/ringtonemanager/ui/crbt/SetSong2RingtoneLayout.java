/*
 * Lets the user make a song the incoming call ring, the notification sound or the alarm sound, or
 * pass it on to the contact ring layout. Rows 7.5% of systemHeight tall are stacked upward from
 * the bottom: confirm and cancel, a contact ring button, then alarm, notification and ring
 * switches, with a title on top. showCallback presets the switches from the RingtoneFile found by
 * the song's token. Confirm turns the switch states into type codes, runs Utils.registerRing on a
 * worker thread and posts the result message back through mHandler. setSongData must be called
 * beforehand, or confirm does nothing.
 */
package com.obvolia.ringtonemanager.ui.crbt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.js.RingJsInterface;
import com.obvolia.ringtonemanager.ui.CancelableLayout;
import com.obvolia.ringtonemanager.ui.base.SwitcherView;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.ringtone.RingtoneFile;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.obvolia.sdk.ringtone.RingtoneMgrWrapper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SetSong2RingtoneLayout extends CancelableLayout {
	private static final String TAG = SetSong2RingtoneLayout.class.getSimpleName();

	private RingJsInterface.SongData mSongData = null;

	private ImageView mTitleImage = null;
	private SwitcherView mRingView = null;
	private SwitcherView mNotificationView = null;
	private SwitcherView mAlarmView = null;
	private Button mBtnSetContactRing = null;
	private Button mBtnConfirm = null;
	private Button mBtnCancel = null;

	/**
	 * Bound to the constructing thread's looper; the worker thread posts the toast, the dialog
	 * dismissal and the hide through it.
	 */
	private Handler mHandler = new Handler();

	public SetSong2RingtoneLayout(final MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity(), width, height);

		final int systemWidth = SystemConfiguration.getInstance().getWidth();
		final int systemHeight = SystemConfiguration.getInstance().getHeight();
		int tempWidth, tempHeight, tempTopMargin, tempLeftMargin;

		// 确定按钮
		mBtnConfirm = new Button(mContext);
		mBtnConfirm.setBackgroundResource(R.drawable.set_confirm_button_style);
		tempWidth = systemWidth / 2;
		tempHeight = (int) (systemHeight * 0.075f);
		// With systemHeight 1280 and height 1280, a row is 96 tall and the confirm row's top is
		// 1184.
		tempTopMargin = height - tempHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tempWidth, tempHeight);
		params.topMargin = tempTopMargin;
		addView(mBtnConfirm, params);
		mBtnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mSongData is null until setSongData is called, and cancel clears it again.
				if (mSongData == null) {
					Log.d(TAG, "mBtnConfirm clicked, but the data is unavailable");
					return;
				}

				boolean isRingSelected = mRingView.isTurnedOn();
				boolean isNotificationSelected = mNotificationView.isTurnedOn();
				boolean isAlarmSelected = mAlarmView.isTurnedOn();

				// Types are always added in the order ring, notification, alarm, whatever order
				// the switches were toggled in. For example, ring and alarm on gives {TYPE_RING,
				// TYPE_ALARM}.
				final List<Integer> typeList = new ArrayList<Integer>();
				if (isRingSelected) {
					typeList.add(RingtoneMgrWrapper.TYPE_RING);
				}
				if (isNotificationSelected) {
					typeList.add(RingtoneMgrWrapper.TYPE_NOTIFICATION);
				}
				if (isAlarmSelected) {
					typeList.add(RingtoneMgrWrapper.TYPE_ALARM);
				}
				int count = typeList.size();
				int[] tmpTypes = null;
				// With no switch on, registerRing receives the single value -1 rather than an
				// empty array.
				if (count == 0) {
					// no type selected
					tmpTypes = new int[] { -1 };
				} else {
					tmpTypes = new int[count];
					for (int pos = 0; pos < count; ++pos) {
						tmpTypes[pos] = typeList.get(pos);
					}
				}
				final int[] types = tmpTypes;

				// Not cancelable, so the user cannot leave the dialog until the worker's posted
				// Runnable dismisses it.
				final ProgressDialog progressDlg = ProgressDialog.show(mContext,
						Utils.getString(R.string.in_progress), Utils.getString(R.string.please_wait), true, false);
				new Thread() {
					@Override
					public void run() {
						// This reads the mSongData field on the worker thread at run time. Any
						// non-zero return is reported as a failure.
						int ret = Utils.registerRing(mContext, mSongData, types);
						String info = Utils.getString(R.string.set_ring);
						if (ret != 0) {
							info += Utils.getString(R.string.failed);
						} else {
							info += Utils.getString(R.string.succeed);
						}

						final String text = info;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Utils.showInfo(text);
								// The result message, the dismissal and the hide all happen in one
								// posted Runnable on the handler's thread.
								progressDlg.dismiss();
								show(false);
							}
						});
					}
				}.start();
			}
		});

		// 取消按钮
		mBtnCancel = new Button(mContext);
		mBtnCancel.setBackgroundResource(R.drawable.set_cancel_button_style);
		tempWidth = systemWidth / 2;
		tempHeight = (int) (systemHeight * 0.075f);
		tempLeftMargin = tempWidth;
		tempTopMargin = height - tempHeight;
		params = new FrameLayout.LayoutParams(tempWidth, tempHeight);
		params.leftMargin = tempLeftMargin;
		params.topMargin = tempTopMargin;
		addView(mBtnCancel, params);
		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the song makes the next showCallback turn every switch off, and confirm
				// returns early until setSongData is called again.
				mSongData = null;
				show(false);
			}
		});

		// 设置联系人彩铃按钮
		mBtnSetContactRing = new Button(mContext);
		mBtnSetContactRing.setBackgroundResource(R.drawable.set_contact_call_ring_button_style);
		tempHeight = (int) (systemHeight * 0.075f);
		tempTopMargin = height - tempHeight * 2;
		params = new FrameLayout.LayoutParams(systemWidth, tempHeight);
		params.topMargin = tempTopMargin;
		addView(mBtnSetContactRing, params);
		mBtnSetContactRing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current song is passed on, even when it is null, before the contact ring
				// layout is made visible.
				show(false);
				mainLayout.mSetContactsRingLayout.setSongData(mSongData);
				mainLayout.mSetContactsRingLayout.setVisibility(View.VISIBLE);
			}
		});

		// 设置闹铃
		Bitmap bmpSelected = BitmapFactory.decodeResource(getResources(), R.drawable.set_alarm_selected);
		Bitmap bmpUnselected = BitmapFactory.decodeResource(getResources(), R.drawable.set_alarm_unselected);
		tempHeight = (int) (systemHeight * 0.075f);
		// Each switch row sits one row higher than the one below: alarm at height - 3 rows (992),
		// notification at 4 rows (896), ring at 5 rows (800).
		tempTopMargin = height - tempHeight * 3;
		mAlarmView = new SwitcherView(mContext, systemWidth, tempHeight, bmpSelected, bmpUnselected);
		params = new FrameLayout.LayoutParams(systemWidth, tempHeight);
		params.topMargin = tempTopMargin;
		addView(mAlarmView, params);

		// 设置通知
		bmpSelected = BitmapFactory.decodeResource(getResources(), R.drawable.set_notification_selected);
		bmpUnselected = BitmapFactory.decodeResource(getResources(), R.drawable.set_notification_unselected);
		tempHeight = (int) (systemHeight * 0.075f);
		tempTopMargin = height - tempHeight * 4;
		mNotificationView = new SwitcherView(mContext, systemWidth, tempHeight, bmpSelected, bmpUnselected);
		params = new FrameLayout.LayoutParams(systemWidth, tempHeight);
		params.topMargin = tempTopMargin;
		addView(mNotificationView, params);

		// 设置来电铃声
		bmpSelected = BitmapFactory.decodeResource(getResources(), R.drawable.set_ring_selected);
		bmpUnselected = BitmapFactory.decodeResource(getResources(), R.drawable.set_ring_unselected);
		tempHeight = (int) (systemHeight * 0.075f);
		tempTopMargin = height - tempHeight * 5;
		mRingView = new SwitcherView(mContext, systemWidth, tempHeight, bmpSelected, bmpUnselected);
		params = new FrameLayout.LayoutParams(systemWidth, tempHeight);
		params.topMargin = tempTopMargin;
		addView(mRingView, params);

		// 设置彩铃标题
		mTitleImage = new ImageView(mContext);
		mTitleImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mTitleImage.setImageResource(R.drawable.set_title);
		tempHeight = (int) (systemHeight * 0.074f);
		// tempTopMargin still holds the ring row's top, so the title sits directly above it. At
		// 1280, the title is 94 tall with its top at 800 - 94 = 706.
		tempTopMargin = tempTopMargin - tempHeight;
		params = new FrameLayout.LayoutParams(systemWidth, tempHeight);
		params.topMargin = tempTopMargin;
		addView(mTitleImage, params);
	}

	public void setSongData(RingJsInterface.SongData songData) {
		mSongData = songData;
	}

	@Override
	protected void showCallback() {
		// With no song, or no RingtoneFile for its token, all three switches are turned off so
		// they reflect nothing stale.
		if (mSongData == null) {
			Log.e(TAG, "showCallback - mSongData = null");
			mAlarmView.setTurnedOn(false);
			mNotificationView.setTurnedOn(false);
			mRingView.setTurnedOn(false);
		} else {
			// The switches reflect the slots the stored file already occupies, so confirming
			// without changes sends those same types.
			RingtoneFile ringtoneFile = RingtoneFileManager.getInstance().getRingtoneFileByToken(mSongData.token);
			if (ringtoneFile == null) {
				Log.e(TAG, "showCallback - ringtoneFile = null, token = " + mSongData.token);
				mAlarmView.setTurnedOn(false);
				mNotificationView.setTurnedOn(false);
				mRingView.setTurnedOn(false);
			} else {
				mAlarmView.setTurnedOn(ringtoneFile.isAlarmRing());
				mNotificationView.setTurnedOn(ringtoneFile.isNotificationRing());
				mRingView.setTurnedOn(ringtoneFile.isPhoneRing());
			}
		}
	}
}
