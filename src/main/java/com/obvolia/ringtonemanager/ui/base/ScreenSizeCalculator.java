/*
 * View with the app background that reports its own size to a listener from onMeasure.
 */
package com.obvolia.ringtonemanager.ui.base;

import android.content.Context;
import android.view.View;

import com.obvolia.ringtonemanager.R;

public class ScreenSizeCalculator extends View {

	private ScreenSizeCalculatorListener mListener = null;

	public interface ScreenSizeCalculatorListener {
		public void onGetSize(int width, int height);
	}

	public ScreenSizeCalculator(Context context) {
		super(context);
	}

	public ScreenSizeCalculator(Context context, ScreenSizeCalculatorListener listener) {
		super(context);
		mListener = listener;
		setBackgroundResource(R.drawable.background);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// getWidth and getHeight hold the last layout's size, so a measure pass before any layout
		// sees zero and is skipped. Later passes report every time, so the listener may be called
		// more than once.
		if ((getWidth() > 0) && (getHeight() > 0) && (mListener != null)) {
			mListener.onGetSize(getWidth(), getHeight());
		}
	}
}
