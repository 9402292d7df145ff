/*
 * Scrolls a TextView's text horizontally when it is wider than the view, and fades the right edge
 * into gradientColor while the text overflows. run is a Runnable that reposts itself: each tick
 * adds speed to currentScrollX, and once the text has scrolled fully past, it restarts one view
 * width to the right. isStop gates the loop, and startScroll, stopScroll, text changes and detach
 * set or clear it. The text width is measured again on the first draw after each text change.
 */
package com.obvolia.ringtonemanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.obvolia.ringtonemanager.R;

public class MarqueeTextView extends TextView implements Runnable {
	private float currentScrollX;
	private boolean isStop = false;
	private int textWidth;
	private boolean isMeasure = false;
	private int width;
	private float speed = 5f;
	/**
	 * Milliseconds between ticks; at 1dp per tick that is 20dp per second.
	 */
	private int delay = 50;
	private float gradientWidth;
	private int gradientColor;
	
	public MarqueeTextView(Context context) {
		super(context);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeTextView);
		// mt_speed is a dimension in pixels per tick; the default is 1dp.
		speed = typedArray.getDimension(R.styleable.MarqueeTextView_mt_speed, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
		float defaultGradientWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		gradientWidth = typedArray.getDimension(R.styleable.MarqueeTextView_mt_gradientWidth, defaultGradientWidth);
		gradientColor = typedArray.getColor(R.styleable.MarqueeTextView_mt_gradientColor, Color.parseColor("#fafafa"));
        typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isMeasure) {
			getTextWidth();
			isMeasure = true;
		}
		// getScrollX keeps the fade at the visible right edge while the content scrolls. Example:
		// width 200, gradientWidth 20 and scrollX 50 give a rectangle from 230 to 250, which is
		// the last 20 pixels on screen.
		if (textWidth >= getWidth()) {
			Paint paint = new Paint();
			// Runs from fully transparent to gradientColor, so the text fades out toward the edge.
			LinearGradient gradient = new LinearGradient(getScrollX() + getWidth() - gradientWidth, 0, getScrollX() + getWidth(), 0, Color.argb(0, 255, 255, 255), gradientColor, Shader.TileMode.MIRROR);
			paint.setShader(gradient);
			canvas.drawRect(getScrollX() + getWidth() - gradientWidth, 0, getScrollX() + getWidth(), getHeight(), paint);
		}
	}

	private void getTextWidth() {
		Paint paint = this.getPaint();
		String str = this.getText().toString();
		textWidth = (int) paint.measureText(str);
	}

	/**
	 * 自动滚动
	 */
	public void run() {
		width = this.getWidth();
		// When stopped, or when the text fits, the loop ends without reposting, and startScroll is
		// needed to resume.
		if (isStop || (textWidth < width))
			isStop = true;
		else {
			// currentScrollX is a float, so a speed below one pixel per tick still adds up.
			currentScrollX += speed;
			scrollTo((int) currentScrollX, 0);
			// Once scrolled by the full text width the text has left on the left side; jumping to
			// -width brings it back in from the right. Example: width 200 and textWidth 500 run
			// scrollX from 0 to 500, then jump to -200.
			if (getScrollX() >= textWidth) {
				scrollTo(-width, 0);
				currentScrollX = -width;
			}
			this.postDelayed(this, delay);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// 重新加载时停止
		isStop = true;
		super.onDetachedFromWindow();
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		isStop = false;
		// Any pending tick is removed first, so two loops never run together at double speed.
		removeCallbacks(this);
		this.post(this);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// 先停止滚动、复位，并在下次绘制时重新计算文字宽度
		isStop = true;
		// Removes the pending tick so the old loop cannot continue with the previous text's width.
		removeCallbacks(this);
		currentScrollX = 0;
		scrollTo(0, 0);
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		isMeasure = false;
	}

	/**
	 * 停止滚动
	 */
	public void stopScroll() {
		// Pending ticks are not removed here; the next one sees isStop and ends.
		isStop = true;
		currentScrollX = 0;
		scrollTo(0, 0);
	}

	/**
	 * 从头开始滚动
	 */
	public void startFor0() {
		// The new position is applied only on the next tick that scrolls.
		currentScrollX = 0;
		startScroll();
	}
	
	public void setSpeed(float speed) {
		this.speed = speed;
	}

}
