/*
 * Shows a picture cropped to a circle of the given diameter. The static getCircleBitmap overloads
 * decode a resource or a file, falling back to default_ring_image when decoding yields null. They
 * then crop the centred square of the picture, scale it to the width and mask it with a circle.
 * The constructor and both setImage methods build this bitmap once, and onDraw only copies it to
 * the origin.
 */
package com.obvolia.ringtonemanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.obvolia.ringtonemanager.MyApplication;
import com.obvolia.ringtonemanager.R;

public class CircleImageView extends View {
	private Bitmap	mBitmap	= null;
	private Paint	mPaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private int		mRadius	= 0;
	private int mWidth 	= 0;  
	
	private CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, int width) {
		super(context);
		mRadius = width / 2;
		mWidth = width;
		mPaint.setAntiAlias(true);
		mBitmap = getCircleBitmap(mWidth, R.drawable.default_ring_image);
	}

	public void setImage(int drawableID) {
		mBitmap = getCircleBitmap(mWidth, drawableID);
		invalidate();
	}
	
	public void setImage(String imagePath) {
		mBitmap = getCircleBitmap(mWidth, imagePath);
		invalidate();
	}

	public static Bitmap getCircleBitmap(int width, Bitmap bmp)
	{
		if (bmp == null) {
			return null;
		}

		// A square ARGB_8888 output, so pixels outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		int radius = width / 2;
		final Rect dstRect = new Rect(0, 0, width, width);
		final Rect srcRect;
		final Canvas canvas = new Canvas(output);
		int picWidth = bmp.getWidth();
		int picHeight = bmp.getHeight();
		// crop the centered square of the picture
		if (picWidth >= picHeight) {
			int left = (picWidth - picHeight) / 2;
			int top = 0;
			int right = left + picHeight;
			int bottom = picHeight;
			srcRect = new Rect(left, top, right, bottom);
		} else {
			int left = 0;
			int top = (picHeight-picWidth)/2;
			int right = picWidth;
			int bottom = top + picWidth;
			srcRect = new Rect(left, top, right, bottom);
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK); 
		// draw the circle Bitmap
		canvas.drawCircle(radius, radius, radius, paint);

		// SRC_IN keeps the picture only where the black circle was painted, turning the circle
		// into a mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, srcRect, dstRect, paint);

		return output;
	}

	public static Bitmap getCircleBitmap(int width, int drawableID) 
	{
		Bitmap backupBmp = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), drawableID);
		if (backupBmp == null)
		{
			backupBmp = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.default_ring_image);
		}
		return getCircleBitmap(width, backupBmp);
	}

	public static Bitmap getCircleBitmap(int width, String imagePath) 
	{
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp == null)
		{
			bmp = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.default_ring_image);
		}
		return getCircleBitmap(width, bmp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			// Only reached when no bitmap could be built, for example when even the default image
			// fails to decode. mPaint keeps its default black colour, so a plain filled circle is
			// drawn instead.
			canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
		} else {
			canvas.drawBitmap(mBitmap, 0f, 0f, mPaint);
		}
	}
}
