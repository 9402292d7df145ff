/*
 * Paints a soft dark radial shadow into the bottom padding strip under the image and fades it in
 * or out when the selected state changes. onLayout renders the shadow once into a square bitmap,
 * onDraw stretches it beneath the image, and two self-reposting runnables step the shared paint's
 * alpha.
 */
package com.obvolia.ringtonemanager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 *         渐变的ImageView
 * 
 */
public class ShadeImageView extends ImageView {
	/**
	 * Its alpha (0 to 255) is the only state the fade runnables change; it starts at 0, so the
	 * shadow stays hidden until the view is selected.
	 */
	private Paint paint;
	private Bitmap bOval;
	private RectF rf;
	/**
	 * Milliseconds between fade steps; at 15 alpha per step, a full fade takes 17 steps, about 340
	 * ms.
	 */
	private int delay = 20;

	public ShadeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAlpha(0);
		paint.setAntiAlias(true);
		paint.setDither(true);
	}

	public ShadeImageView(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The target strip spans the full width but only the bottom padding height, so the square
		// bitmap is stretched sideways into an oval.
		rf = new RectF(0, getHeight() - getPaddingBottom(), getWidth(),
				getHeight());

		// 找一个径向线段效果渐变
		RadialGradient rg = new RadialGradient(getPaddingBottom() / 2,
				getPaddingBottom() / 2, getPaddingBottom() / 4, 0x88000000,
				0x00000000, Shader.TileMode.CLAMP);
		// The gradient runs from translucent black at the centre to transparent at a quarter of
		// the padding, and CLAMP keeps the rest of the circle transparent.
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setShader(rg);

		bOval = Bitmap.createBitmap(getPaddingBottom(), getPaddingBottom(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bOval);
		canvas.drawCircle(getPaddingBottom() / 2, getPaddingBottom() / 2,
				getPaddingBottom() / 2, p);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn before super, so the image paints over the shadow.
		canvas.drawBitmap(bOval, null, rf, paint);
		super.onDraw(canvas);
	}

	@Override
	public void setSelected(boolean selected) {
		// Cancelling both first stops an unfinished fade from fighting the new one; the new fade
		// continues from the current alpha.
		removeCallbacks(fadein);
		removeCallbacks(fadeout);

		if (selected) {
			postDelayed(fadein, delay);
		} else {
			postDelayed(fadeout, delay);
		}
		super.setSelected(selected);
	}

	private Runnable fadein = new Runnable() {
		@Override
		public void run() {
			int a = paint.getAlpha() + 15;
			if (a > 255) {
				a = 255;
			}
			paint.setAlpha(a);

			invalidate();

			// Reposts itself until fully opaque; for example, from 240 the next step clamps 255 to
			// 255 and stops.
			if (paint.getAlpha() < 255) {
				postDelayed(this, delay);
			}
		}
	};

	private Runnable fadeout = new Runnable() {

		@Override
		public void run() {
			int a = paint.getAlpha() - 15;
			if (a < 0) {
				a = 0;
			}
			paint.setAlpha(a);

			invalidate();

			if (paint.getAlpha() > 0) {
				postDelayed(this, delay);
			}
		}
	};
}
