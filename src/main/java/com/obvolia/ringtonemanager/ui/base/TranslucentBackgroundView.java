/*
 * Full-area dimming layer that draws black at alpha 127 of 255, about half opacity, over whatever
 * lies beneath it, and reports taps to its listener.
 */
package com.obvolia.ringtonemanager.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

@SuppressWarnings("unused")
public class TranslucentBackgroundView extends View {
	private TranslucentBackgroundViewClickListener mListener = null;
	private Paint mPaint = new Paint();
	private int mAlpha = 127;

	private TranslucentBackgroundView(Context context) {
		super(context);
	}

	public interface TranslucentBackgroundViewClickListener {
		public void onTranslucentBackgroundViewClicked();
	}

	public TranslucentBackgroundView(Context context, int width, int height, TranslucentBackgroundViewClickListener listener) {
		super(context);

		mListener = listener;
		mPaint.setAlpha(mAlpha);
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);

		// The listener is called without a null check, so this view must be given a non-null
		// listener if it can be clicked.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onTranslucentBackgroundViewClicked();
			}
		});
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawARGB(mAlpha, 0, 0, 0);
	}
}
