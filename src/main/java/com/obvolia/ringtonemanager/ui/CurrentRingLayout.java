/*
 * Shows three stacked rows for the CRBT, the incoming-call ring and the notification ring, each
 * with a label image, a light-gray band, a change button on the right and a RingInfoLayout that
 * shows artwork, title and singer and previews the file when tapped. The ring and notification
 * files are read from RingtoneMgrWrapper at construction and replaced in onRingSet. The CRBT entry
 * is built from SongData in updateCRBT whenever CRBTManager reports a delete, add, reset or
 * default change. View updates are posted through mHandler. SimplePlayer start events go to all
 * three rows, and only the row whose token and path match shows the pause icon; a stop event
 * resets every row.
 */
package com.obvolia.ringtonemanager.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.SystemConfiguration;
import com.obvolia.ringtonemanager.Utils;
import com.obvolia.ringtonemanager.crbt.CRBTManager;
import com.obvolia.ringtonemanager.js.RingJsInterface.SongData;
import com.obvolia.ringtonemanager.ui.main.MainLayout;
import com.obvolia.sdk.SimplePlayer;
import com.obvolia.sdk.ringtone.RingtoneFile;
import com.obvolia.sdk.ringtone.RingtoneFileManager;
import com.obvolia.sdk.ringtone.RingtoneMgrWrapper;

import java.util.List;
import java.util.Map;

public class CurrentRingLayout extends FrameLayout implements RingtoneMgrWrapper.RingtoneMgrWrapperListener, CRBTManager.CRBTManagerListener, SimplePlayer.SimplePlayerListener {
	private int mWidth = 0;
	private MainLayout mMainLayout = null;
	private Context mContext = null;
	
	/**
	 * Files shown in the three rows; a null one leaves that row as it was, because updateRingInfo
	 * ignores null.
	 */
	private RingtoneFile mCurrentRingFile = null;
	private RingtoneFile mNotificationRingFile = null;
	private RingtoneFile mCRBTRingFile = null;
	
	private RingInfoLayout mRingLayout = null;
	private RingInfoLayout mNotificationLayout = null;
	private RingInfoLayout mCRBTLayout = null;
	
	/**
	 * Bound to the looper of the thread that runs the constructor, so runnables posted from
	 * listener callbacks or worker threads run there.
	 */
	private Handler mHandler = new Handler();
	
	@SuppressWarnings("unused")
	private CurrentRingLayout(Context context) {
		super(context);
	}

	public CurrentRingLayout(MainLayout mainLayout, int width, int height) {
		super(mainLayout.getActivity());
		
		// Listen for ringtone and CRBT changes.
		RingtoneMgrWrapper.getInstance().addListener(this);
		CRBTManager.getInstance().addListener(this);
		
		mMainLayout = mainLayout;
		mContext = mMainLayout.getActivity();
		mWidth = width;
		
		setBackgroundColor(Color.WHITE);
		
		// A type missing from the map gives null here, and that row keeps its empty text until
		// onRingSet supplies a file.
		Map<Integer,RingtoneFile> ringMap = RingtoneMgrWrapper.getCurrentRingtones(mContext);
		mCurrentRingFile = ringMap.get(RingtoneMgrWrapper.TYPE_RING);
		mNotificationRingFile = ringMap.get(RingtoneMgrWrapper.TYPE_NOTIFICATION);
		
		int systemHeight = SystemConfiguration.getInstance().getHeight();
		int systemWidth = SystemConfiguration.getInstance().getWidth();
		
		// Sizes scale with the screen; for 1080x1920 they are text 125, band 268, button 223x97
		// (fractions truncated by the int casts), so the bands start at 125, 518 and 911.
		int textLayoutHeight = (int) (systemHeight * 0.0656);
		int grayViewHeight = (int) (systemHeight * 0.14);
		int btnWidth = (int) (systemWidth * 0.207);
		int btnHeight = (int) (systemHeight * 0.051);
		
		int crbtTextTop = textLayoutHeight;
		int crbtGrayViewTop = crbtTextTop;
		int ringTextTop = crbtGrayViewTop + grayViewHeight;
		// Leaves a quarter of a button width at the right edge; at width 1080 this is 1080 -
		// 1115/4 = 1080 - 278 = 802.
		int btnLeft = mWidth  - (btnWidth * 5 / 4);
		// Centres the button in its band, e.g. 125 + (268 - 97) / 2 = 210.
		int btnCRBTTop = crbtGrayViewTop + ((grayViewHeight - btnHeight) / 2);
		int ringGrayViewTop = ringTextTop + textLayoutHeight;
		int btnRingTop = ringGrayViewTop + ((grayViewHeight - btnHeight) / 2);
		int notificationTextTop = ringGrayViewTop + grayViewHeight;
		int btnNotificationTop = notificationTextTop + textLayoutHeight + ((grayViewHeight - btnHeight) / 2);
		int notificationGrayViewTop = notificationTextTop + textLayoutHeight;
		
		// Info rows are three buttons wide and 1.8 button heights tall, centred in the band:
		// 669x174 with a top offset of (268 - 174) / 2 = 47.
		int infoWidth = btnWidth * 3;
		int infoHeight = (int)(btnHeight * 1.8f);
		int infoTopDelta = (grayViewHeight - infoHeight)/2;
		
		// The CRBT label has no top margin, so it sits at 0 and its band starts right below it at
		// textLayoutHeight.
		ImageView crbtTextView = new ImageView(mContext);
		crbtTextView.setScaleType(ScaleType.FIT_XY);
		crbtTextView.setImageResource(R.drawable.crbt_ring_text);
		LayoutParams params1 = new LayoutParams(mWidth, textLayoutHeight);
		addView(crbtTextView, params1);
		
		ImageView ringTextView = new ImageView(mContext);
		ringTextView.setScaleType(ScaleType.FIT_XY);
		ringTextView.setImageResource(R.drawable.phone_ring_text);
		LayoutParams params2 = new LayoutParams(mWidth, textLayoutHeight);
		params2.topMargin = ringTextTop;
		addView(ringTextView, params2);
		
		ImageView notificationTextView = new ImageView(mContext);
		notificationTextView.setScaleType(ScaleType.FIT_XY);
		notificationTextView.setImageResource(R.drawable.notification_ring_text);
		LayoutParams params3 = new LayoutParams(mWidth, textLayoutHeight);
		params3.topMargin = notificationTextTop;
		addView(notificationTextView, params3);
		
		// FrameLayout draws later children above earlier ones, so the bands must be added before
		// the buttons and info rows that lie on them.
		View view = new View(mContext);
		view.setBackgroundColor(Color.LTGRAY);
		LayoutParams params4 = new LayoutParams(mWidth, grayViewHeight);
		params4.topMargin = crbtGrayViewTop;
		addView(view, params4);
		
		View view1 = new View(mContext);
		view1.setBackgroundColor(Color.LTGRAY);
		LayoutParams params41 = new LayoutParams(mWidth, grayViewHeight);
		params41.topMargin = ringGrayViewTop;
		addView(view1, params41);
		
		View view2 = new View(mContext);
		view2.setBackgroundColor(Color.LTGRAY);
		LayoutParams params42 = new LayoutParams(mWidth, grayViewHeight);
		params42.topMargin = notificationGrayViewTop;
		addView(view2, params42);
		
		Button btnCRBT = new Button(mContext);
		btnCRBT.setBackgroundResource(R.drawable.change_ring_button_style);
		LayoutParams btnParams = new LayoutParams(btnWidth, btnHeight);
		btnParams.leftMargin = btnLeft;
		btnParams.topMargin = btnCRBTTop;
		addView(btnCRBT, btnParams);
		
		btnCRBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainLayout.mCRBTManagementLayout.setVisibility(View.VISIBLE);
				Utils.recordEvent(SystemConfiguration.OP_MANAGE_CRBT);
			}
		});
		
		Button btnRing = new Button(mContext);
		btnRing.setBackgroundResource(R.drawable.change_ring_button_style);
		LayoutParams btnParams1 = new LayoutParams(btnWidth, btnHeight);
		btnParams1.leftMargin = btnLeft;
		btnParams1.topMargin = btnRingTop;
		addView(btnRing, btnParams1);
		
		btnRing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared management layout is told which type to edit before it is shown; the
				// preview is stopped so it does not keep playing behind that layout.
				mMainLayout.mPhoneRingManagementLayout.setRingType(RingtoneMgrWrapper.TYPE_RING);
				mMainLayout.mPhoneRingManagementLayout.setVisibility(View.VISIBLE);
				
				SimplePlayer.getInstance().stop();
				
				Utils.recordEvent(SystemConfiguration.OP_MANAGE_INCOMING_CALL_RING);
			}
		});
		
		Button btnNotification = new Button(mContext);
		btnNotification.setBackgroundResource(R.drawable.change_ring_button_style);
		LayoutParams btnParams2 = new LayoutParams(btnWidth, btnHeight);
		btnParams2.leftMargin = btnLeft;
		btnParams2.topMargin = btnNotificationTop;
		addView(btnNotification, btnParams2);
		
		btnNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainLayout.mPhoneRingManagementLayout.setRingType(RingtoneMgrWrapper.TYPE_NOTIFICATION);
				mMainLayout.mPhoneRingManagementLayout.setVisibility(View.VISIBLE);
				
				SimplePlayer.getInstance().stop();
				
				Utils.recordEvent(SystemConfiguration.OP_MANAGE_NOTIFICATION_RING);
			}
		});
		
		// Fixed pixel inset that does not scale with the screen, unlike the sizes above.
		int margin = 50;
		
		mCRBTLayout = new RingInfoLayout(mContext, infoWidth, infoHeight);
		LayoutParams paramsCRBT = new LayoutParams(infoWidth, infoHeight);
		paramsCRBT.leftMargin = margin;
		paramsCRBT.topMargin = crbtGrayViewTop + infoTopDelta;
		addView(mCRBTLayout, paramsCRBT);
		mRingLayout = new RingInfoLayout(mContext, infoWidth, infoHeight);
		LayoutParams paramsRing = new LayoutParams(infoWidth, infoHeight);
		paramsRing.leftMargin = margin;
		paramsRing.topMargin = ringGrayViewTop + infoTopDelta;
		addView(mRingLayout, paramsRing);
		mNotificationLayout = new RingInfoLayout(mContext, infoWidth, infoHeight);
		LayoutParams paramsNotification = new LayoutParams(infoWidth, infoHeight);
		paramsNotification.leftMargin = margin;
		paramsNotification.topMargin = notificationGrayViewTop + infoTopDelta;
		addView(mNotificationLayout, paramsNotification);
		
		// Posted, so the ring rows fill after the constructor returns; the CRBT row stays empty
		// until a CRBTManager callback arrives.
		updatePhoneRingtone();

		// Registered once the three info rows exist, since the player callbacks forward to them.
		SimplePlayer.getInstance().addListener(this);
	}
	
	/**
	 * This layout listens to the app-wide managers while it is in a window, and stops when it
	 * leaves it (its activity gone), so they keep no old activity.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		RingtoneMgrWrapper.getInstance().addListener(this);
		CRBTManager.getInstance().addListener(this);
		SimplePlayer.getInstance().addListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Each listener added in onAttachedToWindow is removed here, so a layout attached again
		// later registers afresh.
		RingtoneMgrWrapper.getInstance().removeListener(this);
		CRBTManager.getInstance().removeListener(this);
		SimplePlayer.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}
	
	/**
	 * One row: a square artwork image with a play-state icon and a loading spinner stacked on it,
	 * and title and singer text to its right; a tap toggles a preview of mRingtoneFile through the
	 * shared SimplePlayer.
	 */
	private final class RingInfoLayout extends FrameLayout {
		private int mWidth = 0;
		private int mHeight = 0;
		private Context mContext = null;
		
		private CircleImageView mCircleImageView = null;
		private ImageView mPlayStatusImageView = null;
		private ImageView mProgressImageView = null;
		private TextView mTitleTextView = null;
		private TextView mSingerTextView = null;
		
		private RingtoneFile mRingtoneFile = null;
		
		/**
		 * A distinct object per row, handed to SimplePlayer before play and compared by identity
		 * in onPlayStart, so two rows holding the same path do not both show the pause icon.
		 */
		private Object mPlayingToken = new Object();
		/**
		 * Set on tap before the player confirms, so a second tap during loading stops playback;
		 * cleared only by onPlayStop.
		 */
		private boolean mIsPlaying = false;
		
		@SuppressWarnings("unused")
		private RingInfoLayout(Context context) {
			super(context);
		}

		public RingInfoLayout(Context context, int width, int height) {
			super(context);
			
			mWidth = width;
			mHeight = height;
			mContext = context;
			
			initViews();
			
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRingtoneFile != null) {
						Log.d("adapter", mRingtoneFile.getFilePath());

						// Stopping leads to onSimplePlayerStop, which resets this row through
						// onPlayStop.
						if (mIsPlaying) {
							SimplePlayer.getInstance().stop();
						} else {
							// Playback starts on a new thread after a 10 ms sleep whose
							// interruption is ignored, so the click returns at once while the
							// spinner runs until a start or stop event clears it.
							new Thread() {
								public void run() {
									try {
										sleep(10);
									} catch (Exception e) {}
									
									// The token must be set before play so the start callback
									// carries this row's token.
									SimplePlayer.getInstance().setToken(mPlayingToken);
									SimplePlayer.getInstance().play(mRingtoneFile.getFilePath());
								}
							}.start();
							
							mIsPlaying = true;
							
							rotateProgress(true);
						}
					}
				}
			});
		}
		
		/**
		 * Always resets the play state first; with null, the previous file, image and text stay in
		 * place.
		 */
		public void updateRingInfo(RingtoneFile ringtoneFile) {
			onPlayStop();
			
			if (ringtoneFile != null) {
				mRingtoneFile = ringtoneFile;
				
				String imagePath = RingtoneFileManager.getFileImagePath(ringtoneFile);
				mCircleImageView.setImage(imagePath);
				
				String ringName = ringtoneFile.getTitle();
				String singer = ringtoneFile.getSinger();
				mTitleTextView.setText(ringName);
				mSingerTextView.setText(singer);
			}
		}
		
		/**
		 * The artwork square has side mHeight and the text column takes the rest; for 669x174 the
		 * title is 58 high at top 36 and the singer 43 high at top 94, both 184 px from the left.
		 */
		private void initViews() {
			int imageWidth = mHeight;
			int textWidth = mWidth - imageWidth;
			int titleHeight = mHeight / 3;
			int singerHeight = mHeight / 4;
			int textTopDelta = (mHeight - titleHeight - singerHeight) / 2;
			
			mCircleImageView = new CircleImageView(mContext, imageWidth);
			
			LayoutParams imageParams = new LayoutParams(imageWidth, imageWidth);
			addView(mCircleImageView, imageParams);
			
			// Added after the artwork so they draw over it; both stay hidden until playback starts
			// or loading begins.
			mPlayStatusImageView = new ImageView(mContext);
			mPlayStatusImageView.setScaleType(ScaleType.CENTER);
			LayoutParams statusParams = new LayoutParams(imageWidth, imageWidth);
			addView(mPlayStatusImageView, statusParams);
			mPlayStatusImageView.setVisibility(View.INVISIBLE);
			
			mProgressImageView = new ImageView(mContext);
			mProgressImageView.setScaleType(ScaleType.CENTER);
			mProgressImageView.setImageResource(R.drawable.music_loading);
			LayoutParams progressParams = new LayoutParams(imageWidth, imageWidth);
			addView(mProgressImageView, progressParams);
			mProgressImageView.setVisibility(View.INVISIBLE);
			
			mTitleTextView = new TextView(mContext);
			// getDimension returns pixels, which is why the size unit is COMPLEX_UNIT_PX.
			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.current_ring_name_text_size));
			mTitleTextView.setTextColor(Color.BLACK);
			mTitleTextView.setSingleLine();
			mTitleTextView.setEllipsize(TruncateAt.END);
			LayoutParams titleParams = new LayoutParams(textWidth, titleHeight);
			titleParams.leftMargin = imageWidth + 10;
			titleParams.topMargin = textTopDelta;
			addView(mTitleTextView, titleParams);
			
			mSingerTextView = new TextView(mContext);
			mSingerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.current_ring_singer_text_size));
			mSingerTextView.setTextColor(Color.GRAY);
			mSingerTextView.setSingleLine();
			mSingerTextView.setEllipsize(TruncateAt.END);
			LayoutParams singerParams = new LayoutParams(textWidth, singerHeight);
			singerParams.leftMargin = imageWidth + 10;
			singerParams.topMargin = textTopDelta + titleHeight;
			addView(mSingerTextView, singerParams);
		}
		
		/**
		 * Any start event stops the spinner in every row; the pause icon appears only when the
		 * token is this row's and the non-empty path equals the started one.
		 */
		public void onPlayStart(String filePath, Object token) {
			rotateProgress(false);
			
			if (mPlayingToken == token && mRingtoneFile != null) {
				if (mRingtoneFile.getFilePath() != null && !mRingtoneFile.getFilePath().equals(""))
					if (mRingtoneFile.getFilePath().equals(filePath)) {
						mIsPlaying = true;
						
						mPlayStatusImageView.setVisibility(View.VISIBLE);
						mPlayStatusImageView.setImageResource(R.drawable.pause);
					}
			}
		}
		
		/**
		 * Runs for every stop event whatever file stopped, clearing state, spinner and icon.
		 */
		public void onPlayStop() {
			mIsPlaying = false;
			rotateProgress(false);
			mPlayStatusImageView.setVisibility(View.INVISIBLE);
		}
	
		/**
		 * Enabling spins the image one full turn per 2000 ms about its centre, repeating without
		 * end; disabling clears the animation and hides it.
		 */
		private void rotateProgress(boolean enable) {
			if (!enable) {
				mProgressImageView.clearAnimation();
				mProgressImageView.setVisibility(View.INVISIBLE);
			} else {
				RotateAnimation ra = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setInterpolator(new LinearInterpolator());
				ra.setDuration(2000);
				ra.setRepeatCount(Animation.INFINITE);
				
				mProgressImageView.setVisibility(View.VISIBLE);
				mProgressImageView.startAnimation(ra);
			}
		}
	}
	
	/**
	 * The runnable reads the fields when it runs, so the rows show the newest files even if
	 * several updates were posted.
	 */
	private void updatePhoneRingtone() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRingLayout.updateRingInfo(mCurrentRingFile);
				mNotificationLayout.updateRingInfo(mNotificationRingFile);
			}
		});
	}
	
	/**
	 * Called from worker threads and from listener callbacks; synchronized keeps two callers from
	 * interleaving the build of mCRBTRingFile.
	 */
	private synchronized void updateCRBT(SongData songData) {
		mCRBTRingFile = new RingtoneFile();
		mCRBTRingFile.setFilePath(songData.url);
		mCRBTRingFile.setSinger(songData.singer);
		mCRBTRingFile.setToken(songData.token);
		mCRBTRingFile.setTitle(songData.name);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCRBTLayout.updateRingInfo(mCRBTRingFile);
			}
		});
	}

	/**
	 * CRBTManagerListener
	 */
	
	@Override
	public void onCRBTDeleted(SongData songData) {
		// Only a delete of the song now shown, matched by token, triggers a reload; a null entry
		// or null song is ignored.
		if (mCRBTRingFile == null || songData == null) {
			// Do nothing
		} else if (mCRBTRingFile.getToken().equals(songData.token)) {
			// Since the current CRBT has been removed, show the default CRBT.
			new Thread() {
				public void run() {
					// The default lookup runs off the caller's thread; a null result becomes a new
					// SongData so the row still gets a RingtoneFile.
					SongData defaultCRBT = Utils.getDefaultCRBT(SystemConfiguration.getInstance().getPhoneNumber());
					if (defaultCRBT == null)
						defaultCRBT = new SongData();
					updateCRBT(defaultCRBT);
				}
			}.start();
		}
	}

	@Override
	public void onCRBTDefaultSet(SongData old) {
		// The passed song is shown directly without a new lookup.
		updateCRBT(old);
	}

	@Override
	public void onCRBTAdded(SongData songData) {
		// The added song is not shown; the row re-reads the default CRBT on a worker thread.
		new Thread() {
			public void run() {
				SongData defaultCRBT = Utils.getDefaultCRBT(SystemConfiguration.getInstance().getPhoneNumber());
				if (defaultCRBT == null)
					defaultCRBT = new SongData();
				updateCRBT(defaultCRBT);
			}
		}.start();
	}

	/**
	 * Presents to other numbers do not change this view.
	 */
	@Override
	public void onCRBTPresent(SongData songData, String targetPhoneNumber) {
	}

	@Override
	public void onCRBTReset(List<SongData> songs) {
		// As with an add, the song list is ignored and the default is fetched again.
		new Thread() {
			public void run() {
				SongData defaultCRBT = Utils.getDefaultCRBT(SystemConfiguration.getInstance().getPhoneNumber());
				if (defaultCRBT == null)
					defaultCRBT = new SongData();
				updateCRBT(defaultCRBT);
			}
		}.start();
	}

	/**
	 * RingtoneMgrWrapperListener
	 */
	
	@Override
	public void onRingSet(RingtoneFile ringtoneFile) {
		// One file may be both kinds and then updates both fields; both rows are refreshed either
		// way.
		if (ringtoneFile.isPhoneRing()) {
			mCurrentRingFile = ringtoneFile;
		}
		
		if (ringtoneFile.isNotificationRing()) {
			mNotificationRingFile = ringtoneFile;
		}
		
		updatePhoneRingtone();
	}

	/**
	 * Per-contact rings are not shown in this layout.
	 */
	@Override
	public void onContactRingSet(int contactId, RingtoneFile ringtoneFile) {
		
	}

	@Override
	public void onContactRingSetToDefault(int contactId) {
		
	}

	/**
	 * SimplePlayerListener
	 */
	
	@Override
	public void onSimplePlayerStart(final String filePath, final Object token) {
		// Every row receives the event and decides from the token and path whether it is the one
		// playing.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRingLayout.onPlayStart(filePath, token);
				mNotificationLayout.onPlayStart(filePath, token);
				mCRBTLayout.onPlayStart(filePath, token);
			}
		});
	}

	@Override
	public void onSimplePlayerStop(String filePath) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRingLayout.onPlayStop();
				mNotificationLayout.onPlayStop();
				mCRBTLayout.onPlayStop();
			}
		});
	}

	/**
	 * Playback progress is not displayed.
	 */
	@Override
	public void onSimplePlayerPlayingProgress(String filePath, int curPos, int duration) {
		
	}
}
