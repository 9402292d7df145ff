/*
 * Builds a two-page animated guide screen in code, placing every image at pixel sizes and margins
 * taken as fractions of the parent width and height passed in. Three clouds drift back and forth
 * without end. The current page's notes fade in one after another and then pulse. A horizontal
 * drag past a fifth of the width calls showNextPage or showPreviousPage: the indicator dot slides,
 * the old page's images slide out, and the new page's text and content slide in, which restarts
 * that page's note animations. currentPage only changes when the indicator slide ends, and the
 * exit button, shown on page two, reports to the listener.
 */
package com.obvolia.ringtonemanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.R;

/**
 * No (Context, AttributeSet) constructor exists, so the layout can only be built in code through
 * the public four-argument constructor.
 */
public class GuideLayout extends FrameLayout {
	
	/**
	 * Receives the exit button's click, and that button is only made visible once page two has
	 * finished sliding in.
	 */
	public interface GuideLayoutListener
	{
		void onGuideDone();
	}
	
	private GuideLayout(Context context)
	{
		super(context);		
	}
	
	/**
	 * May stay null; the exit click handler checks it before calling.
	 */
	private GuideLayoutListener mListener = null;
	
	/**
	 * pw and ph are the parent size in pixels, and every size and margin below is a fraction of
	 * them. Children are added in call order, so the ones added later draw on top.
	 */
	public GuideLayout(Context context, int pw, int ph, GuideLayoutListener l)
	{
		super(context);
		
		// save guide listener
		mListener = l;
		
		// set background image
		setBackgroundResource(R.drawable.guide_bk);
		
		// save parent width and height
		mWidth  = pw;
		mHeight = ph;
		
		// cloud animation length
		int len = mWidth / 2;
		
		// The arguments are width, height, left and top. On a 1080 px wide parent len is 540, so
		// cloud one drifts 540 px right over 5 s, cloud two drifts 270 px left over 6 s, and cloud
		// three drifts 108 px left over 5 s.
		mCloudImage1 = addImageView(context, 
									(int)((float)mWidth*0.246), (int)((float)mHeight*0.070),
									(int)((float)mWidth*0.12), (int)((float)mHeight*0.242),
									R.drawable.guide_cloud_1);
		
		// move horizontal
		startHorizontalMoveAnimation(mCloudImage1, 0, len, 5000);
		
		// cloud 2
		mCloudImage2 = addImageView(context, 
									(int)((float)mWidth*0.110), (int)((float)mHeight*0.0312),
									(int)((float)mWidth*0.889), (int)((float)mHeight*0.074),
									R.drawable.guide_cloud_3);
		// move horizontal
		startHorizontalMoveAnimation(mCloudImage2, 0, -len/2, 6000);

		
		// cloud 3
		mCloudImage3 = addImageView(context, 
									(int)((float)mWidth*0.151), (int)((float)mHeight*0.042),
									(int)((float)mWidth*0.763), (int)((float)mHeight*0.642),
									R.drawable.guide_cloud_2);
		// move horizontal
		startHorizontalMoveAnimation(mCloudImage3, 0, -len/5, 5000);
		
		// create two page images
		int w = (int)((float)mWidth * 0.0213);
		// Both dots take their height from the width, so they stay square on any aspect ratio.
		int h = w;
		int x = (int)((float)mWidth * 0.4685);
		int y = (int)((float)mHeight * 0.845);
		
		// The current-page dot is added after both gray dots and at the first dot's spot, so it
		// draws over them. The two stored margins give the distance it slides on a page turn.
		mFirstPageImage = addImageView(context, w,h, x,y, R.drawable.guide_page_index);
		mPageOneLeftMargin = x;
		x = (int)((float)mWidth * 0.5148);		
		mSecondPageImage = addImageView(context, w,h, x,y, R.drawable.guide_page_index);
		mPageTwoLeftMargin = x;

		// current page
		mCurrentPageImage = addImageView(context, w,h, mPageOneLeftMargin,y, R.drawable.guide_current_page);
		
		
		// add page1 texts, note, and notation
		
		// tip text top
		mPage1Text1Image = addImageView(context, 
										(int)((float)mWidth*0.564), (int)((float)mHeight*0.0427),
										(int)((float)mWidth*0.137), (int)((float)mHeight*0.105),
										R.drawable.guide_page_1_text_1);
		
		mPage1Text2Image = addImageView(context, 
										(int)((float)mWidth*0.377), (int)((float)mHeight*0.0323),
										(int)((float)mWidth*0.487), (int)((float)mHeight*0.185), 
										R.drawable.guide_page_1_text_2);
		
		
		// Page one's texts, content and notes start visible. Note one below is sized from the
		// width in both directions.
		mPage1Content = addImageView(context, 
									 (int)((float)mWidth*0.586), (int)((float)mHeight*0.470),
									 (int)((float)mWidth*0.198), (int)((float)mHeight*0.334), 
									 R.drawable.guide_page_1_content);
		
		// page 1 notations
		mPage1Note1 = addImageView(context, 
								   (int)((float)mWidth*0.0420), (int)((float)mWidth*0.0420),
								   (int)((float)mWidth*0.248), (int)((float)mHeight*0.445), 
								   R.drawable.guide_page1_note_1);
		
		mPage1Note2 = addImageView(context, 
								   (int)((float)mWidth*0.073), (int)((float)mHeight*0.0430),
								   (int)((float)mWidth*0.215), (int)((float)mHeight*0.396),	
								   R.drawable.guide_page1_note_2);
		
		mPage1Note3 = addImageView(context, 
								   (int)((float)mWidth*0.047), (int)((float)mHeight*0.0318),
								   (int)((float)mWidth*0.07), (int)((float)mHeight*0.402),
								   R.drawable.guide_page1_note_3);
		
		
		// page 2 text and notations
		mPage2Text1Image = addImageView(context, 
									    (int)((float)mWidth*0.749), (int)((float)mHeight*0.039),
									    (int)((float)mWidth*0.130), (int)((float)mHeight*0.107), 
									   	R.drawable.guide_page_2_text_1);
		// Each page-two image starts INVISIBLE. Texts become visible when translateAnim's slide-in
		// ends, content when its own slide ends, and notes when their fade-in ends.
		mPage2Text1Image.setVisibility(View.INVISIBLE);
		
		
		mPage2Text2Image = addImageView(context, 
				   						(int)((float)mWidth*0.705), (int)((float)mHeight*0.027),
				   						(int)((float)mWidth*0.152), (int)((float)mHeight*0.197), 
				                   		R.drawable.guide_page_2_text_2);
		mPage2Text2Image.setVisibility(View.INVISIBLE);
		
		
		mPage2Content = addImageView(context, 
									 (int)((float)mWidth*0.649), (int)((float)mHeight*0.481),
									 (int)((float)mWidth*0.116), (int)((float)mHeight*0.316), 
									 R.drawable.guide_page_2_content);
		mPage2Content.setVisibility(View.INVISIBLE);
		
		mPage2Note1 = addImageView(context, 
								   (int)((float)mWidth*0.036), (int)((float)mHeight*0.0255),
								   (int)((float)mWidth*0.111), (int)((float)mHeight*0.410),
								   R.drawable.guide_page_2_note_1);
		mPage2Note1.setVisibility(View.INVISIBLE);
		
		mPage2Note2 = addImageView(context, 
				   				  (int)((float)mWidth*0.0269), (int)((float)mHeight*0.0146),
				   				  (int)((float)mWidth*0.140), (int)((float)mHeight*0.378),
				   				   R.drawable.guide_page_2_note_2);
		mPage2Note2.setVisibility(View.INVISIBLE);
		
		mPage2Note3 = addImageView(context, 
				   				   (int)((float)mWidth*0.061), (int)((float)mHeight*0.0234),
				   				   (int)((float)mWidth*0.443), (int)((float)mHeight*0.666),
				   				   R.drawable.guide_page_2_note_3);
		mPage2Note3.setVisibility(View.INVISIBLE);
		
		mPage2Note4 = addImageView(context, 
				   				   (int)((float)mWidth*0.0176), (int)((float)mHeight*0.0125),
				   				   (int)((float)mWidth*0.511), (int)((float)mHeight*0.682),
				   				   R.drawable.guide_page_2_note_4);
		mPage2Note4.setVisibility(View.INVISIBLE);
		
		mPage2Note5 = addImageView(context, 
				  				   (int)((float)mWidth*0.0417), (int)((float)mHeight*0.0208),
				   				   (int)((float)mWidth*0.744), (int)((float)mHeight*0.408),
				                   R.drawable.guide_page_2_note_5);
		mPage2Note5.setVisibility(View.INVISIBLE);
		
		mPage2Note6 = addImageView(context, 
				   				   (int)((float)mWidth*0.0194), (int)((float)mHeight*0.0120),
				   				   (int)((float)mWidth*0.749), (int)((float)mHeight*0.383),
				   				    R.drawable.guide_page_2_note_6);
		mPage2Note6.setVisibility(View.INVISIBLE);
		
		// exit button
		w = (int)((float)mWidth * 0.386);
		h = (int)((float)mHeight * 0.0625);
		x = (int)((float)mWidth * 0.31);
		y = (int)((float)mHeight * 0.883);
		
		// Unlike the images, the button gets a style drawable as background and a click listener.
		// It is placed with margins in the same way.
		mBtnExit = new Button(context);
		mBtnExit.setBackgroundResource(R.drawable.guide_exit_button_style);
		mBtnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mListener != null)
					mListener.onGuideDone();
			}
		});
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(w,h);
		fl.leftMargin = x;
		fl.topMargin  = y;
		addView(mBtnExit, fl);
		// Hidden until page two's content slide ends, and hidden again as soon as showPreviousPage
		// starts.
		mBtnExit.setVisibility(View.INVISIBLE);
		
		// start page one animation
		startPageOneAnimation();
		
		// touch listener, this will 
		// decide whether we can go next 
		// or not
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Touches only record where a drag began; nothing happens on ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					mDownX = (int)event.getX();
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					
					int x = (int)event.getX();					
					// ACTION_MOVE arrives many times per swipe. A page turn needs the finger more
					// than a fifth of the width from where it went down, e.g. 216 px on a 1080 px
					// parent. Moving left goes forward, moving right goes back. A turn starts the
					// distance anew from there, so the moves that follow do not turn again at once.
					if (mDownX - x > mWidth / 5) {
						
						// slide to next page
						showNextPage();
						mDownX = x;
					}
					else if (x - mDownX > mWidth / 5) {
						
						// slide to previous page
						showPreviousPage();
						mDownX = x;
					}
				}
				
				// Returning true for ACTION_DOWN is what lets the later ACTION_MOVE events of the
				// same gesture reach this listener.
				return true;
			}
		});
	}
	
	
	/**
	 * FIT_XY stretches the drawable to exactly w by h, ignoring its aspect ratio. The margins
	 * place the top-left corner inside this FrameLayout.
	 */
	private ImageView addImageView(Context ctx, int w, int h, int x, int y, int res) {
		
		ImageView v = new ImageView(ctx);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setImageResource(res);		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(w,h);
		fl.leftMargin = x;
		fl.topMargin = y;
		addView(v, fl);
		
		return v;
	}
	
	
	/**
	 * Fixed at construction. Nothing here recomputes positions if the layout is later resized.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * The x from which the current drag distance is measured. It is reset on ACTION_DOWN and after
	 * each page turn.
	 */
	private int mDownX  = 0;
	
	
	/**
	 * The indicator dot keeps the first margin in its layout; the difference between these two is
	 * only ever applied as an animation offset.
	 */
	private int mPageOneLeftMargin = 0;
	private int mPageTwoLeftMargin = 0;
	
	/**
	 * Holds 0 or 1 and gates showNextPage and showPreviousPage. It changes inside an animation-end
	 * callback, after the indicator slide finishes.
	 */
	private int currentPage = 0;
	
	private ImageView mCloudImage1 = null;
	private ImageView mCloudImage2 = null;
	private ImageView mCloudImage3 = null;
	
	private ImageView mCurrentPageImage = null;
	private ImageView mFirstPageImage = null;
	private ImageView mSecondPageImage = null;
	
	private ImageView mPage1Text1Image = null;
	private ImageView mPage1Text2Image = null;
	private ImageView mPage1Content = null;
	private ImageView mPage1Note1 = null;
	private ImageView mPage1Note2 = null;
	private ImageView mPage1Note3 = null;
	
	private ImageView mPage2Text1Image = null;
	private ImageView mPage2Text2Image = null;
	private ImageView mPage2Content = null;
	private ImageView mPage2Note1 = null;
	private ImageView mPage2Note2 = null;
	private ImageView mPage2Note3 = null;
	private ImageView mPage2Note4 = null;
	private ImageView mPage2Note5 = null;
	private ImageView mPage2Note6 = null;
	
	private Button    mBtnExit = null;
	
	/**
	 * Ping-pong loop: anim1 moves from startX to len, and its end starts anim2, which moves back
	 * and whose end starts anim1 again. The loop runs until the view's animation is cleared.
	 * Offsets are pixels from the laid-out position, and fillAfter holds the end offset between
	 * the two halves.
	 */
	private void startHorizontalMoveAnimation(final View view, final float startX, final float len, final int time) {
		
		final TranslateAnimation anim1 = new TranslateAnimation( startX, len, 0.0f, 0.0f);
		anim1.setDuration(time);
		anim1.setFillAfter(true);
		
		final TranslateAnimation anim2 = new TranslateAnimation(len, startX, 0.0f, 0.0f);
		anim2.setDuration(time);
		anim2.setFillAfter(true);
		
		
		// add listener
		anim1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				view.startAnimation(anim2);
			}
		});
		
		anim2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				view.startAnimation(anim1);
			}
		});
		
		view.startAnimation(anim1); 
	}
	
	/**
	 * Attaches a fade from 0 to 1 over duration without starting it, and returns it so the caller
	 * picks the start time. When the fade ends the view is made VISIBLE and switches to an endless
	 * fade from 1 down to 0.3 over twice the duration, e.g. 2000 ms for the 1000 ms used here.
	 */
	private Animation setMusicalNoteAnim(final View view, final int duration) {
		
		final AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
		alpha.setDuration(duration);
		
		final AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0.3f);
		alpha1.setDuration(duration * 2);
		alpha1.setRepeatCount(Animation.INFINITE);
		
		
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				view.setVisibility(View.VISIBLE);
				view.startAnimation(alpha1);
			}
		});
		
		
		// setAnimation, unlike startAnimation, leaves the start time to the caller's startNow or
		// setStartTime.
		view.setAnimation(alpha);
		
		return alpha;
	}
	
	
	/**
	 * Stops and hides page two's notes first so that only one page pulses. It then staggers page
	 * one's three notes: now, +333 ms and +666 ms.
	 */
	private void startPageOneAnimation() {

		mPage2Note1.clearAnimation();
		mPage2Note1.setVisibility(View.INVISIBLE);
		mPage2Note2.clearAnimation();
		mPage2Note2.setVisibility(View.INVISIBLE);
		mPage2Note3.clearAnimation();
		mPage2Note3.setVisibility(View.INVISIBLE);
		mPage2Note4.clearAnimation();
		mPage2Note4.setVisibility(View.INVISIBLE);
		mPage2Note5.clearAnimation();
		mPage2Note5.setVisibility(View.INVISIBLE);
		mPage2Note6.clearAnimation();
		mPage2Note6.setVisibility(View.INVISIBLE);
		
		int time = 1000;
		
		final Animation anim1 = setMusicalNoteAnim(mPage1Note1, time);
		final Animation anim2 = setMusicalNoteAnim(mPage1Note2, time);		
		final Animation anim3 = setMusicalNoteAnim(mPage1Note3, time);
		
		anim1.startNow();
		// Start times are compared against the animation clock, so the offsets are added to
		// AnimationUtils time rather than to SystemClock.
		anim2.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 333);
		anim3.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 666);
	}
	
	
	/**
	 * The counterpart for page two: notes 1, 3 and 5 fade in now, and notes 2, 4 and 6 fade in 500
	 * ms later.
	 */
	private void startPageTwoAnimation() {
		
		mPage1Note1.clearAnimation();
		mPage1Note1.setVisibility(View.INVISIBLE);
		mPage1Note2.clearAnimation();
		mPage1Note2.setVisibility(View.INVISIBLE);
		mPage1Note3.clearAnimation();
		mPage1Note3.setVisibility(View.INVISIBLE);
		
		int time = 1000;
		
		final Animation anim1 = setMusicalNoteAnim(mPage2Note1, time);
		final Animation anim2 = setMusicalNoteAnim(mPage2Note2, time);
		final Animation anim3 = setMusicalNoteAnim(mPage2Note3, time);
		final Animation anim4 = setMusicalNoteAnim(mPage2Note4, time);
		final Animation anim5 = setMusicalNoteAnim(mPage2Note5, time);
		final Animation anim6 = setMusicalNoteAnim(mPage2Note6, time);
		
		anim1.startNow();				
		anim2.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 500);
		anim3.startNow();		
		anim4.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 500);
		anim5.startNow();
		anim6.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 500);
		
	}
	
	/**
	 * A one-shot horizontal slide that holds its end offset and then sets visibility. Slide-outs
	 * go from 0 to ±mWidth and end INVISIBLE; slide-ins go from ±mWidth to 0 and end VISIBLE.
	 */
	private void translateAnim(final View view, final int startX, final int len, final int time, final boolean visibleAfter) {
		
		TranslateAnimation anim = new TranslateAnimation(startX, len, 0.0f, 0.0f);
		anim.setDuration(time);
		anim.setFillAfter(true);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				view.setVisibility(visibleAfter ? View.VISIBLE : View.INVISIBLE);
			}
		});
		
		
		view.startAnimation(anim);
	}
	
	
	/**
	 * Does nothing on page two. Otherwise page one's notes stop, its three images and the dot
	 * slide over 300 ms, and when the dot lands the page-two images slide in.
	 */
	@SuppressLint("Recycle")
	private void showNextPage() {
		
		if (currentPage == 1)
			return;
		
		// cancel the touch event 
		long now = SystemClock.uptimeMillis();
		// The synthetic ACTION_UP at (0,0) goes through this layout's own dispatch, and the
		// listener above ignores UP and returns true.
		final MotionEvent e = MotionEvent.obtain(now, now,
		           MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
		dispatchTouchEvent(e);
		
		// clear old page's animation
		mPage1Note1.clearAnimation();
		mPage1Note1.setVisibility(View.INVISIBLE);
		mPage1Note2.clearAnimation();
		mPage1Note2.setVisibility(View.INVISIBLE);
		mPage1Note3.clearAnimation();
		mPage1Note3.setVisibility(View.INVISIBLE);

		
		// animation
		int time = 300;
		
		
		// Text one and the content leave to the left and text two to the right, all at the same
		// time as the indicator.
		translateAnim(mPage1Text1Image, 0, -mWidth, time, false);
		translateAnim(mPage1Text2Image, 0, mWidth, time, false);		
		translateAnim(mPage1Content, 0, -mWidth, time, false);
		
		// E.g. on 1080 px the dots sit at 505 and 555, so the indicator moves 50 px.
		int len = mPageTwoLeftMargin - mPageOneLeftMargin;
		
		// fillAfter keeps the dot drawn over the second gray dot, while its layout margin stays at
		// the first. That is why the reverse slide runs from len back to 0.
		TranslateAnimation anim = new TranslateAnimation(0, len, 0.0f, 0.0f);
		anim.setDuration(time);
		anim.setFillAfter(true);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				// text
				translateAnim(mPage2Text1Image, -mWidth, 0, 300, true);
				translateAnim(mPage2Text2Image, mWidth, 0, 300, true);
				
				// This slide has no fillAfter, but it ends at offset 0, which is the laid-out
				// position. Its end callback is the last step of the turn: content visible, notes
				// started, exit shown.
				TranslateAnimation anim1 = new TranslateAnimation(mWidth, 0, 0.0f, 0.0f);
				anim1.setDuration(300);				
				anim1.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {

						// content
						mPage2Content.setVisibility(View.VISIBLE);						
						
						// start page two animation
						startPageTwoAnimation();
						
						mBtnExit.setVisibility(View.VISIBLE);
					}
				});
				
				// currentPage is bumped as the content slide starts, 300 ms before the notes and
				// the exit button appear.
				mPage2Content.startAnimation(anim1);
				
				// change current page
				currentPage++;
			}
		});
		
		mCurrentPageImage.startAnimation(anim);
	}
	
	/**
	 * The mirror of showNextPage. It does nothing on page one, and it hides the exit button right
	 * away, before any slide.
	 */
	@SuppressLint("Recycle")
	private void showPreviousPage() {
		
		if (currentPage == 0)
			return;
		
		// cancel the touch event 
		long now = SystemClock.uptimeMillis();
		final MotionEvent e = MotionEvent.obtain(now, now,
		           MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
		dispatchTouchEvent(e);
		
		// clear page two animation
		mPage2Note1.clearAnimation();
		mPage2Note1.setVisibility(View.INVISIBLE);
		mPage2Note2.clearAnimation();
		mPage2Note2.setVisibility(View.INVISIBLE);
		mPage2Note3.clearAnimation();
		mPage2Note3.setVisibility(View.INVISIBLE);
		mPage2Note4.clearAnimation();
		mPage2Note4.setVisibility(View.INVISIBLE);
		mPage2Note5.clearAnimation();
		mPage2Note5.setVisibility(View.INVISIBLE);
		mPage2Note6.clearAnimation();
		mPage2Note6.setVisibility(View.INVISIBLE);
		
		// exit button
		mBtnExit.setVisibility(View.INVISIBLE);
		
		
		int time = 300;
		
		translateAnim(mPage2Text1Image, 0, -mWidth, time, false);
		translateAnim(mPage2Text2Image, 0, mWidth, time, false);		
		// Page two's content leaves to the right, and page one's content below comes back from the
		// left.
		translateAnim(mPage2Content, 0, mWidth, time, false);
		
		int len = mPageTwoLeftMargin - mPageOneLeftMargin;
		
		// Runs from len back to 0, which returns the dot to its laid-out spot over the first gray
		// dot.
		TranslateAnimation anim = new TranslateAnimation(len, 0, 0.0f, 0.0f);
		anim.setDuration(time);
		anim.setFillAfter(true);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

				// text
				translateAnim(mPage1Text1Image, -mWidth, 0, 300, true);
				translateAnim(mPage1Text2Image, mWidth, 0, 300, true);
				
				TranslateAnimation anim1 = new TranslateAnimation(-mWidth, 0, 0.0f, 0.0f);
				anim1.setDuration(300);				
				anim1.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {

						// content
						mPage1Content.setVisibility(View.VISIBLE);						
						
						// start page one animation
						startPageOneAnimation();
					}
				});
				
				// currentPage drops back to 0 as page one's content starts its slide. Page one's
				// notes only restart when this slide ends.
				mPage1Content.startAnimation(anim1);
				
				// change current page
				currentPage--;
			}
		});
		
		mCurrentPageImage.startAnimation(anim);
	}
}
