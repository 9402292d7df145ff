/*
 * A full-size overlay whose bottom layer is a translucent background view; clicking that
 * background hides the overlay. show posts the change through a handler, so it runs on the
 * handler's thread after the current work finishes. showCallback is a hook for subclasses that
 * runs before every visibility change, for both showing and hiding. Hiding also dismisses the soft
 * keyboard for this view's window.
 */
package com.obvolia.ringtonemanager.ui;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.obvolia.ringtonemanager.ui.base.TranslucentBackgroundView;

public class CancelableLayout extends FrameLayout implements TranslucentBackgroundView.TranslucentBackgroundViewClickListener
{
	protected int							mWidth		= 0;
	protected int							mHeight		= 0;
	protected Context						mContext	= null;
	private Handler							mHandler	= new Handler();

	protected CancelableLayout(Context context)
	{
		super(context);
	}

	public CancelableLayout(Context context, int width, int height)
	{
		super(context);
		mWidth = width;
		mHeight = height;
		mContext = context;

		TranslucentBackgroundView bkgView = new TranslucentBackgroundView(
				context, mWidth, mHeight, this);
		LayoutParams layoutParam = new LayoutParams(mWidth, mHeight);
		addView(bkgView, layoutParam);
	}

	public void show(final boolean bShow)
	{
		mHandler.post(new Runnable()
		{	
			@Override
			public void run() 
			{
				// The hook runs before setVisibility, so a subclass sees the old visibility state.
				showCallback();
				setVisibility(bShow ? VISIBLE : INVISIBLE);
				//when hiding the view, hide the software keyboard
				if (!bShow)
				{
					InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);				
				}
			}
		});
	}
	/**
	 * Does nothing here; subclasses override it to prepare content before the view appears or
	 * disappears.
	 */
	protected void showCallback()
	{
		
	}

	@Override
	public void onTranslucentBackgroundViewClicked()
	{
		show(false);
	}
}
