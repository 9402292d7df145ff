/*
 * Draws the section labels of the adapter's SectionIndexer, unwrapping a HeaderViewListAdapter
 * first, down a bar at the right edge. The bar is shown when it is enabled and either alwaysShow
 * is set, the list scrolled within the last HIDE_DELAY ms, or the bar is being touched. Touching
 * or dragging on the bar selects the section under the finger, scrolls the list to its first row,
 * and shows that label large in the centre. hideRunnable is posted and removed on the view's
 * handler, so scrolls and touches keep pushing back the moment the bar hides.
 */
package com.obvolia.ringtonemanager.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar of its adapter's sections on the right that jumps to the touched section.
 */
public class IndexableListView extends ListView {
	/**
	 * Milliseconds the bar stays visible after the last scroll or after the finger leaves it.
	 */
	private static final int HIDE_DELAY = 1500;

	private boolean indexEnabled;
	private boolean alwaysShow;
	private boolean showing;
	private boolean touching;
	/**
	 * -1 while no section is picked. It lets jumpToSection skip setSelection while the finger
	 * stays inside one section.
	 */
	private int currentSection = -1;
	private Paint barPaint;
	private Paint textPaint;
	private Paint previewPaint;
	private Paint previewTextPaint;
	private RectF barRect = new RectF();
	private RectF previewRect = new RectF();
	private float density;
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			showing = false;
			invalidate();
		}
	};

	public IndexableListView(Context context) {
		super(context);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(Color.argb(64, 0, 0, 0));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		previewPaint.setColor(Color.argb(128, 0, 0, 0));
		previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		previewTextPaint.setColor(Color.WHITE);
		previewTextPaint.setTextAlign(Paint.Align.CENTER);
		previewTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
	}

	/**
	 * Turns the index bar on or off instead of the platform's fast scroller.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// super is not called, so this override alone never turns on the platform fast scroller.
		indexEnabled = enabled;
		invalidate();
	}

	/**
	 * true keeps the bar on screen; false shows it only while the list scrolls or the bar is
	 * touched.
	 */
	public void setAlwaysShow(boolean alwaysShow) {
		this.alwaysShow = alwaysShow;
		invalidate();
	}

	private boolean isBarShown() {
		return indexEnabled && (alwaysShow || showing || touching) && getSections() != null;
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getIndexer();
		if (indexer == null) {
			return null;
		}
		Object[] sections = indexer.getSections();
		// An empty array counts as no sections, so the drawing and the jumping never divide by a
		// zero count.
		return sections == null || sections.length == 0 ? null : sections;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float margin = 4 * density;
		// 20 dp wide with 4 dp margins. At density 2 and a width of 720, the bar spans x = 672 to
		// 712.
		barRect.set(w - margin - 20 * density, margin, w - margin, h - margin);
		float size = 80 * density;
		previewRect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// barPaint is still null until init runs after the ListView constructor, so a scroll
		// during construction is ignored.
		if (indexEnabled && !alwaysShow && barPaint != null) {
			showing = true;
			removeCallbacks(hideRunnable);
			postDelayed(hideRunnable, HIDE_DELAY);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawn after super.draw so the bar sits over the rows. Its background is painted only
		// while it is touched.
		super.draw(canvas);
		if (!isBarShown()) {
			return;
		}
		Object[] sections = getSections();
		if (touching) {
			canvas.drawRoundRect(barRect, 10 * density, 10 * density, barPaint);
		}
		float padding = 4 * density;
		float sectionHeight = (barRect.height() - padding * 2) / sections.length;
		// The text is 12 sp, or 80% of a slot if that is smaller: a 1000 px bar at density 2 with
		// 26 sections gives slots of 984 / 26 ≈ 37.8 px. 80% of that is 30.3, so 12 sp (24 px) is
		// used.
		textPaint.setTextSize(Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), sectionHeight * 0.8f));
		// Half of descent plus ascent, taken away from the slot centre, centres the text's height
		// on it.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = 0; i < sections.length; i++) {
			float cy = barRect.top + padding + sectionHeight * i + sectionHeight / 2;
			canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), cy - textOffset, textPaint);
		}
		if (touching && currentSection >= 0 && currentSection < sections.length) {
			canvas.drawRoundRect(previewRect, 10 * density, 10 * density, previewPaint);
			float offset = (previewTextPaint.descent() + previewTextPaint.ascent()) / 2;
			canvas.drawText(String.valueOf(sections[currentSection]), previewRect.centerX(), previewRect.centerY() - offset, previewTextPaint);
		}
	}

	private boolean isInBar(float x, float y) {
		// Any x from the bar's left edge to the view's right edge counts.
		return x >= barRect.left && y >= barRect.top && y <= barRect.bottom;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isBarShown() && isInBar(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (isBarShown() && isInBar(ev.getX(), ev.getY())) {
					touching = true;
					// Keeps a pending hide from removing the bar while the finger is on it.
					removeCallbacks(hideRunnable);
					jumpToSection(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touching) {
					jumpToSection(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touching) {
					touching = false;
					currentSection = -1;
					if (!alwaysShow) {
						// After the finger lifts, the bar stays for another HIDE_DELAY ms before
						// it hides.
						showing = true;
						postDelayed(hideRunnable, HIDE_DELAY);
					}
					invalidate();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void jumpToSection(float y) {
		Object[] sections = getSections();
		if (sections == null) {
			return;
		}
		float padding = 4 * density;
		float sectionHeight = (barRect.height() - padding * 2) / sections.length;
		// With a padding of 8 px and slots of 37.8 px, a touch 108 px below the bar's top gives
		// (108 − 8) / 37.8 → section 2. The clamp below maps touches above or below the bar to the
		// first or last section.
		int section = (int) ((y - barRect.top - padding) / sectionHeight);
		section = Math.max(0, Math.min(sections.length - 1, section));
		if (section != currentSection) {
			currentSection = section;
			// sections is not null here, so an indexer exists.
			int position = getIndexer().getPositionForSection(section);
			// The indexer counts only the wrapped adapter's rows, so the header rows are added to
			// reach the list position.
			setSelection(position + (getAdapter() instanceof HeaderViewListAdapter ? getHeaderViewsCount() : 0));
		}
		invalidate();
	}
}
