/*
 * Draws a half-dp, translucent white frame for one row of a stacked list. Both side edges are
 * always drawn. A top edge is added only when setStart is true. At the bottom it draws a
 * full-width edge when setEnd is true, or otherwise a divider inset by spacing on each side.
 */
package com.obvolia.ringtonemanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvolia.ringtonemanager.utils.CommonUtil;

public class BorderLinearLayout extends LinearLayout {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean start;
	private boolean end;
	/**
	 * Horizontal inset of the bottom divider; only the two-argument constructor sets it.
	 */
	private int spacing;
	
	public BorderLinearLayout(Context context) {
		super(context);
	}
	
	public BorderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = CommonUtil.dp2px(context, 12);
	}

	public BorderLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(Color.WHITE);
		// An alpha of 40 out of 255 keeps the lines faint.
		paint.setAlpha(40);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(CommonUtil.dp2px(getContext(), 0.5f));
		// Each line is centred half a stroke width inside the edge, so the whole stroke stays
		// within the view instead of half of it being clipped.
		canvas.drawLine(paint.getStrokeWidth() / 2, 0, paint.getStrokeWidth() / 2, getHeight(), paint);
		canvas.drawLine(getWidth() - paint.getStrokeWidth() / 2, 0, getWidth() - paint.getStrokeWidth() / 2, getHeight(), paint);
		
		if(start) {
			canvas.drawLine(0, paint.getStrokeWidth() / 2, getWidth(), paint.getStrokeWidth() / 2, paint);
		}
		if(end) {
			canvas.drawLine(0, getHeight() - paint.getStrokeWidth() / 2, getWidth(), getHeight() - paint.getStrokeWidth() / 2, paint);
		} else {
			canvas.drawLine(spacing, getHeight() - paint.getStrokeWidth() / 2, getWidth() - spacing, getHeight() - paint.getStrokeWidth() / 2, paint);
		}
	}
	
	/**
	 * The setters do not invalidate, so set them before the view draws or call invalidate
	 * afterwards.
	 */
	public void setStart(boolean start) {
		this.start = start;
	}
	
	public void setEnd(boolean end) {
		this.end = end;
	}
}
