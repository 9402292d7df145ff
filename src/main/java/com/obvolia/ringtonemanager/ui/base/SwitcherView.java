/*
 * On/off toggle view: each click flips mTurnedOn and redraws, and onDraw scales the matching
 * bitmap into a fixed width×height rectangle. Clicks notify no one, so callers read the state
 * through isTurnedOn.
 */
package com.obvolia.ringtonemanager.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

@SuppressWarnings("unused")
public class SwitcherView extends View {
	private Bitmap mTurnedOnBmp = null;
	private Bitmap mTurnedOffBmp = null;
	private Paint mPaint = new Paint();

	private boolean mTurnedOn = false;

	private Rect mSrcRect = new Rect();
	private Rect mDestRect = new Rect();

	private SwitcherView(Context context) {
		super(context);
	}

	public SwitcherView(Context context, int width, int height, Bitmap turnedOnBmp, Bitmap turnedOffBmp) {
		super(context);

		mTurnedOnBmp = turnedOnBmp;
		mTurnedOffBmp = turnedOffBmp;

		// The source rectangle covers the whole on bitmap and is reused for the off bitmap, so
		// both bitmaps are meant to share this size.
		mSrcRect.right = mTurnedOnBmp.getWidth();
		mSrcRect.bottom = mTurnedOnBmp.getHeight();
		mDestRect.right = width;
		mDestRect.bottom = height;

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTurnedOn = !mTurnedOn;
				invalidate();
			}
		});
	}

	public boolean isTurnedOn() {
		return mTurnedOn;
	}

	/**
	 * Sets the state without a click and redraws.
	 */
	public void setTurnedOn(boolean isTurnedOn) {
		mTurnedOn = isTurnedOn;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bmp = mTurnedOffBmp;
		if (mTurnedOn) {
			bmp = mTurnedOnBmp;
		}
		canvas.drawBitmap(bmp, mSrcRect, mDestRect, mPaint);
	}
}
