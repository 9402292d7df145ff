/*
 * Dims the whole layout with a stored colour, cuts see-through holes for the highlighted
 * rectangles and circles, then lays hint bitmaps on top. The add methods and setBackgroundColor
 * only store state and invalidate. On every pass, onDraw rebuilds a full-size offscreen bitmap
 * from that state and draws it beneath the children.
 */
package com.obvolia.ringtonemanager.widget.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideFragmeLayout extends FrameLayout {
	private Canvas mCanvas;
	private List<RectF> liRects = new ArrayList<RectF>();
	private List<LiCircle> liCircles = new ArrayList<LiCircle>();
	private Map<PointF, Bitmap> map = new HashMap<PointF, Bitmap>();

	private Paint paint;
	private int bgColor;

	public GuideFragmeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
		// SRC_OUT keeps the source only where the destination is transparent, so a shape drawn
		// over an opaque fill clears it; over a translucent fill, some white remains.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
	
		// FrameLayout skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
	}

	public GuideFragmeLayout(Context context) {
		this(context, null);
	}

	/**
	 * 不要在此处添加任何划线等等东西。要不然会覆盖指定layout布局，不好处理什么区域需要高亮显示
	 * 至于要提示的文字，尽可能写在image里面，需要的时候通过addHint接口添加
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// A colour of 0 turns off the overlay, the holes and the hints together.
		if (bgColor != 0) {
			// Holes are cut in an offscreen bitmap so that SRC_OUT acts only against the overlay
			// fill.
			Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(bm);

			// 如果有覆盖背景时：
			mCanvas.drawColor(bgColor);

			// 把矩形区域高亮
			for (RectF rf : liRects) {
				mCanvas.drawRect(rf, paint);
			}
			// 把圆形区域高亮
			for (LiCircle lc : liCircles) {
				mCanvas.drawCircle(lc.cx, lc.cy, lc.radius, paint);
			}
			// 一次性把提示信息划上
			for (PointF pf : map.keySet()) {
				// Hints are drawn with no paint, so they appear normally even over holes; HashMap
				// order is unspecified, so overlapping hints may stack in any order.
				mCanvas.drawBitmap(map.get(pf), pf.x, pf.y, null);
			}

			canvas.drawBitmap(bm, 0, 0, null);
		}

		super.onDraw(canvas);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Stores the colour for onDraw instead of calling super, so this call leaves the view's
		// real background unchanged.
		this.bgColor = color;
		invalidate();
	}

	/**
	 * 高亮指定区域：圆形区域，中心点cx，cy，半径radius
	 * 
	 * @param cx
	 * @param cy
	 * @param radius
	 */
	public void addHighlight(float cx, float cy, float radius) {
		liCircles.add(new LiCircle(cx, cy, radius));
		invalidate();
	}

	/**
	 * 高亮指定区域：矩形区域
	 * 
	 * @param rf
	 */
	public void addHighlight(RectF rf) {
		// The rectangle is kept by reference, so later changes to it move the highlight on the
		// next draw.
		liRects.add(rf);
		invalidate();
	}

	/**
	 * 添加引导示意图
	 * 
	 * @param pf
	 * @param hint
	 */
	public void addHint(PointF pf, Bitmap hint) {
		// The point gives the hint bitmap's top-left corner in this view's coordinates.
		map.put(pf, hint);
		invalidate();
	}

	class LiCircle {
		float cx;
		float cy;
		float radius;

		LiCircle(float cx, float cy, float radius) {
			this.cx = cx;
			this.cy = cy;
			this.radius = radius;
		}
	}

}
