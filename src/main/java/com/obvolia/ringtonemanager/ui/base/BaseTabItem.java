/*
 * Tab image that shows one of two bitmaps depending on selection, driven by BaseTabGroup through
 * setSelected.
 */
package com.obvolia.ringtonemanager.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class BaseTabItem extends ImageView {
	private Bitmap mSelectedBmp = null;
	private Bitmap mUnselectedBmp = null;

	@SuppressWarnings("unused")
	private BaseTabItem(Context context) {
		super(context);
	}

	public BaseTabItem(Context context, Bitmap selectedBmp, Bitmap unselectedBmp) {
		super(context);

		setScaleType(ScaleType.FIT_XY);
		mSelectedBmp = selectedBmp;
		mUnselectedBmp = unselectedBmp;
		// Starts out showing the unselected bitmap.
		setSelected(false);
	}

	@Override
	public void setSelected(boolean selected) {
		if (!selected) {
			setImageBitmap(mUnselectedBmp);
		} else {
			setImageBitmap(mSelectedBmp);
		}
	}
}
