/*
 * Redraws the layout's android:background bitmap over itself through a hue-rotating color filter,
 * so the background cycles through colours. A Timer started on attach raises hueValue and asks for
 * a redraw. onLayout keeps the destination rectangle matched to the view's size, and the timer is
 * cancelled on detach.
 */
package com.obvolia.ringtonemanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class HueRelativeLayout extends RelativeLayout {
	private Paint paint;
	private ColorMatrix matrix;
	private Bitmap bitmap;
	private int hueValue;
	private Timer timer;
	private RectF rf;
	
	public HueRelativeLayout(Context context) {
		this(context, null);
	}

	public HueRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Decodes android:background so it can be redrawn with a hue filter; a view made in code
		// has no attrs and so no background.
		int bgId = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
		bitmap = BitmapFactory.decodeResource(getResources(), bgId);
		paint = new Paint();
		matrix = new ColorMatrix();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// drawBitmap stretches the whole bitmap into this rectangle, so it is rebuilt whenever the
		// layout changes size.
		rf = new RectF(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		matrix.setRotate(0, hueValue);
        matrix.setRotate(1, hueValue);
        matrix.setRotate(2, hueValue);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // This runs after super.onDraw and before the children are dispatched, so the tinted
        // bitmap sits under the child views.
        canvas.drawBitmap(bitmap, null, rf, paint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new Timer is created on every attach, because a cancelled Timer cannot schedule again.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// After a one-second delay the hue rises 4 degrees every 100 ms; a full 360-degree
				// cycle takes 90 ticks, which is 9 seconds.
				hueValue += 4;
				// The task runs on the Timer's thread, so it must use postInvalidate instead of
				// invalidate.
				postInvalidate();
			}
		}, 1000, 100);
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
	}
}
