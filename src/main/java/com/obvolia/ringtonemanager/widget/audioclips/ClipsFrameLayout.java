/*
 * Keeps a track length in seconds, a clip range from startClips to endClips, and a play position.
 * Seconds map linearly onto a horizontal bar that is inset by half a handle width on each side.
 * The bar, the range, the progress line, two handles and m:ss labels are painted over any child
 * views. A touch that starts near a handle is taken from the children and drags that handle, and
 * neither handle can pass the other. setMaxProgress must come before the range means anything,
 * because it resets the range.
 */
package com.obvolia.ringtonemanager.widget.audioclips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * Clip range editor: the track as a bar with draggable start and end handles and the play progress, in seconds.
 */
public class ClipsFrameLayout extends FrameLayout {
	/**
	 * Seconds; the default range length that setMaxProgress sets up.
	 */
	private static final int DEFAULT_CLIPS_LENGTH = 40;
	private static final int DRAG_NONE = 0;
	private static final int DRAG_START = 1;
	private static final int DRAG_END = 2;

	private int maxProgress;
	private int progress;
	private int startClips;
	private int endClips;
	private View.OnTouchListener startClipsTouchListener;

	/**
	 * Which handle the current gesture moves; set on ACTION_DOWN and cleared on up or cancel.
	 */
	private int dragging = DRAG_NONE;
	/**
	 * Distance from the touch point to the dragged handle's centre, so the handle keeps its place
	 * under the finger instead of jumping to it.
	 */
	private float dragOffset;
	private float density;
	private float handleWidth;
	private float touchSlop;
	private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipsFrameLayout(Context context) {
		this(context, null);
	}

	public ClipsFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		handleWidth = 12 * density;
		// Reach from a handle's centre: half its width plus 12 dp. At density 2 the handle is 24
		// px wide and the reach is 36 px.
		touchSlop = handleWidth / 2 + 12 * density;
		trackPaint.setColor(Color.argb(30, 0, 0, 0));
		rangePaint.setColor(Color.argb(90, 235, 80, 64));
		progressPaint.setColor(Color.rgb(51, 51, 51));
		progressPaint.setStrokeWidth(2 * density);
		handlePaint.setColor(Color.rgb(235, 80, 64));
		textPaint.setColor(Color.rgb(136, 136, 136));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
		setMinimumHeight((int) (56 * density));
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// With maxProgress still 0, any value becomes 0.
		this.progress = clamp(progress, 0, maxProgress);
		invalidate();
	}

	public int getStartClips() {
		return startClips;
	}

	public int getEndClips() {
		return endClips;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Sets the track length and resets the range to its first 40 seconds, or the whole track if
	 * shorter.
	 */
	public void setMaxProgress(int maxProgress) {
		// A negative length counts as 0.
		this.maxProgress = Math.max(0, maxProgress);
		startClips = 0;
		// A 180-second track gives the range 0 to 40; a 25-second track gives 0 to 25.
		endClips = Math.min(this.maxProgress, DEFAULT_CLIPS_LENGTH);
		// The play position is clamped again so it stays within the new length.
		progress = clamp(progress, 0, this.maxProgress);
		invalidate();
	}

	/**
	 * Receives every touch event of a start handle drag, after the handle has moved to it. Its
	 * return value is ignored.
	 */
	public void setStartClipsTouchListener(View.OnTouchListener listener) {
		this.startClipsTouchListener = listener;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private float getTrackLeft() {
		return getPaddingLeft() + handleWidth / 2;
	}

	private float getTrackWidth() {
		// Kept at least 1 px so that secondsOf never divides by zero before the view is laid out.
		return Math.max(1, getWidth() - getPaddingRight() - handleWidth / 2 - getTrackLeft());
	}

	private float xOf(int seconds) {
		// With a track left of 12, a width of 600 and a length of 300 s, 150 s maps to 12 + 300 =
		// 312. With no length, every value sits at the track's left end.
		return maxProgress == 0 ? getTrackLeft() : getTrackLeft() + seconds * getTrackWidth() / maxProgress;
	}

	private int secondsOf(float x) {
		// The inverse of xOf, rounded to the nearest second and clamped to the track: x = 312
		// gives back 150.
		return clamp(Math.round((x - getTrackLeft()) * maxProgress / getTrackWidth()), 0, maxProgress);
	}

	private float getBarTop() {
		// Leaves room above the bar for the labels plus a 4 dp gap.
		return getPaddingTop() + textPaint.getTextSize() + 4 * density;
	}

	private float getBarBottom() {
		// The bar is at least 1 px tall even when the view is shorter than the labels.
		return Math.max(getBarTop() + 1, getHeight() - getPaddingBottom());
	}

	private static String formatTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Painted after the children so the editor sits on top. The handles come after the
		// progress line so they cover it.
		super.dispatchDraw(canvas);
		float top = getBarTop();
		float bottom = getBarBottom();
		float startX = xOf(startClips);
		float endX = xOf(endClips);
		canvas.drawRect(getTrackLeft(), top, getTrackLeft() + getTrackWidth(), bottom, trackPaint);
		canvas.drawRect(startX, top, endX, bottom, rangePaint);
		float progressX = xOf(progress);
		canvas.drawLine(progressX, top, progressX, bottom, progressPaint);
		canvas.drawRect(startX - handleWidth / 2, top, startX + handleWidth / 2, bottom, handlePaint);
		canvas.drawRect(endX - handleWidth / 2, top, endX + handleWidth / 2, bottom, handlePaint);
		if (maxProgress > 0) {
			// ascent is negative, so this baseline puts the top of the text at the top padding.
			float textY = getPaddingTop() - textPaint.ascent();
			drawLabel(canvas, formatTime(startClips), startX, textY);
			drawLabel(canvas, formatTime(endClips), endX, textY);
		}
	}

	/**
	 * Draws text centred on x, kept inside the view.
	 */
	private void drawLabel(Canvas canvas, String text, float x, float y) {
		float half = textPaint.measureText(text) / 2;
		// With a width of 500 and a half text width of 20, a label at x = 490 is drawn at 480.
		x = Math.max(half, Math.min(getWidth() - half, x));
		canvas.drawText(text, x, y, textPaint);
	}

	/**
	 * The handle under x, or DRAG_NONE. When both are in reach the nearer wins; when they sit
	 * together, a touch left of them takes the start and one right of them the end.
	 */
	private int findHandle(float x) {
		if (maxProgress <= 0) {
			return DRAG_NONE;
		}
		float toStart = Math.abs(x - xOf(startClips));
		float toEnd = Math.abs(x - xOf(endClips));
		if (toStart > touchSlop && toEnd > touchSlop) {
			return DRAG_NONE;
		}
		if (toStart < toEnd) {
			return DRAG_START;
		}
		if (toEnd < toStart) {
			return DRAG_END;
		}
		// Reached when both distances are equal, for example both handles at the same second. A
		// touch left of that point drags the start handle, anything else the end handle.
		return x < xOf(startClips) ? DRAG_START : DRAG_END;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down press on a handle takes the gesture from the children. Other touches reach
		// them as usual.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && findHandle(ev.getX()) != DRAG_NONE) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = findHandle(event.getX());
				if (dragging == DRAG_NONE) {
					return super.onTouchEvent(event);
				}
				// Measured from the handle that was picked, so a press off-centre keeps the same
				// offset for the whole drag.
				dragOffset = event.getX() - xOf(dragging == DRAG_START ? startClips : endClips);
				if (getParent() != null) {
					// Stops a scrolling parent from taking over the drag once it has started.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging == DRAG_NONE) {
					return super.onTouchEvent(event);
				}
				// A cancelled gesture leaves both handles where the last move put them.
				if (event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
					int seconds = secondsOf(event.getX() - dragOffset);
					if (dragging == DRAG_START) {
						// Start stays in 0..endClips and end stays in startClips..max, so the
						// range never turns inside out.
						startClips = clamp(seconds, 0, endClips);
					} else {
						endClips = clamp(seconds, startClips, maxProgress);
					}
					invalidate();
				}
				break;
			default:
				// Other actions, such as a second pointer, are consumed while a drag is running.
				return dragging != DRAG_NONE || super.onTouchEvent(event);
		}
		// The handle is saved before being cleared, so the start listener also receives the up or
		// cancel that ends its drag.
		int handle = dragging;
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			dragging = DRAG_NONE;
		}
		if (handle == DRAG_START && startClipsTouchListener != null) {
			startClipsTouchListener.onTouch(this, event);
		}
		return true;
	}
}
