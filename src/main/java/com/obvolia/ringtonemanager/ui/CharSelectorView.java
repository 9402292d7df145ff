/*
 * A vertical index strip of strings drawn over a translucent black background. rebuildCharPos
 * sorts the given strings, gives each an equal horizontal band of the view's height, and schedules
 * a redraw. onTouchEvent reports the string whose band holds the touch point to the registered
 * callback. Drawing and hit-testing both read the same sorted list, so rebuildCharPos must run
 * before the strip shows or reacts to anything.
 */
package com.obvolia.ringtonemanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CharSelectorView extends View
{
	protected CharClickedCallback	mCallback		= null;
	protected int					mWidth			= 0;
	protected int					mHeight			= 0;
	/**
	 * Alpha of the black background fill, out of 255, so 64 gives about a quarter opacity.
	 */
	protected int					mAlpha			= 64;
	private Handler		mHandler				= new Handler();
	protected Rect					mRect			= new Rect();
	protected Paint					mSelectorPaint	= new Paint();
	protected List<CharRect>		mCharRectList	= new ArrayList<CharSelectorView.CharRect>();
	
	
	private CharSelectorView(Context context) {
		super(context);
	}	

	public CharSelectorView(Context context, int width, int height) 
	{
		super(context);
		mWidth = width;
		mHeight = height;
		
		mRect.right = mWidth;
		mRect.bottom = mHeight;
		
		mSelectorPaint.setColor(Color.WHITE);
		mSelectorPaint.setTextSize(24);
	}
	
	public void setCallback(CharClickedCallback callback)
	{
		mCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Each motion event is checked, including moves, so dragging down the strip fires the
		// callback once per event that lands in a band. The method returns true even with no
		// callback, so the strip always consumes touches.
		if (mCallback != null)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			for (CharRect charRect : mCharRectList)
			{
				if (charRect.mRect.contains(x, y))
				{
					mCallback.onCharClicked(charRect.mFirstChar);
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawARGB(mAlpha, 0, 0, 0);
		drawChars(canvas);
	}
	
	private void drawChars(Canvas canvas)
	{
		int count = mCharRectList.size();
		if (count == 0)
		{
			return;
		}
		
		int itemHeight = mHeight/count;
		if (itemHeight > mWidth)
		{
			itemHeight = mWidth;
		}
		// Extra space is shared evenly as a gap before each item, plus one pixel. Example: height
		// 300, width 50, 4 strings: itemHeight 75 is capped to 50, space = (300 - 200) / 4 + 1 =
		// 26, so baselines fall at 51, 127, 203 and 279.
		int space = (mHeight-itemHeight*count)/count;
		space += 1;
		
		for (int i = 0; i < count; ++i)
		{
			int y = (i + 1) * space + i * itemHeight + itemHeight/2;
			CharRect charRect = mCharRectList.get(i);
			canvas.drawText(charRect.mFirstChar, mWidth/2, y, mSelectorPaint);
		}
	}

	public void rebuildCharPos(List<String> charList)
	{
		// An empty list returns early and keeps the previous entries, so the strip cannot be
		// cleared through this method.
		if (charList.size() == 0)
		{
			return;
		}
		mCharRectList.clear();
		for (String first : charList)
		{
			CharRect charRect = new CharRect();
			charRect.mFirstChar = first;
			mCharRectList.add(charRect);
		}
		// sort
		Collections.sort(mCharRectList, new CharRect.CharRectComparator());
		
		//re-build items pos
		int count = mCharRectList.size();		
		// Integer division leaves the remainder unassigned; with height 500 and 26 strings each
		// band is 19 pixels, and rows 494 to 499 hit nothing.
		int itemHeight = mHeight/count;
		int itemWidth = mWidth;
		for (int i = 0; i < count;++i)
		{
			CharRect charRect = mCharRectList.get(i);
			charRect.mRect.right = itemWidth;
			charRect.mRect.top = i*itemHeight;
			charRect.mRect.bottom = charRect.mRect.top + itemHeight;
		}

		// The redraw goes through the handler, so it runs on the thread that created the view.
		mHandler.post(new Runnable()
		{	
			@Override
			public void run() 
			{
				invalidate();
			}
		});
	}
	public static class CharRect
	{
		public String	mFirstChar	= "";
		public Rect		mRect		= new Rect();
		
		public static class CharRectComparator implements Comparator<CharRect>
		{
			@Override
			public int compare(CharRect obj1, CharRect obj2)
			{
				return obj1.mFirstChar.compareTo(obj2.mFirstChar);
			}
		}
	}
	
	public interface CharClickedCallback
	{
		public void onCharClicked(String first);
	}
}
