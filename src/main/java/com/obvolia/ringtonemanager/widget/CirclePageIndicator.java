/*
 * Draws one circle per adapter page in a centred row, with the current page's circle solid white
 * and the others translucent. It registers itself as the bound pager's page-change listener,
 * tracks the selected page, and passes every callback on to an optional listener. Its size depends
 * on the page count, so a change in the count needs notifyDataSetChanged.
 */
package com.obvolia.ringtonemanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of circles, one per page of a ViewPager, with the current page's circle filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float spacing;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 3 dp; at density 2 this is 6 px.
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
		// The gap between circles equals one diameter.
		spacing = radius * 2;
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(Color.argb(100, 255, 255, 255));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing, so its listener is never added twice.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// Unhooks from the previous pager so its page changes no longer move this indicator.
			viewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			// The adapter must be set before binding, because the page count is read from it.
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Layout is requested because the measured width depends on the page count.
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			// A pager must be bound first, through setViewPager.
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Only forwarded. The filled circle moves on onPageSelected, not while pages slide.
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	private int getCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			// With no pager or adapter, nothing is measured or drawn for the circles.
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	private float getCirclesWidth(int count) {
		// Example with 4 pages and a radius of 6 px: 4 × 12 + 3 × 12 = 84 px.
		return count <= 0 ? 0 : count * radius * 2 + (count - 1) * spacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getCirclesWidth(getCount()));
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + radius * 2);
		// resolveSize keeps the wanted size within the parent's limits, and uses an exact size
		// when one is given.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The row is centred within the padded content area, even when the view is wider than the
		// circles.
		float left = getPaddingLeft() + (contentWidth - getCirclesWidth(count)) / 2;
		float cy = getPaddingTop() + contentHeight / 2;
		for (int i = 0; i < count; i++) {
			// Each step is one diameter plus the gap. With a radius of 6 px and a gap of 12 px,
			// circle 2 is centred at left + 6 + 2 × 24 = left + 54.
			float cx = left + radius + i * (radius * 2 + spacing);
			canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}
}
