package com.obvolia.ringtonemanager.module;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvolia.ringtonemanager.widget.blurdialogfragment.FastBlurHelper;

/**
 * A full-screen dialog over a blurred copy of the screen. The blur goes with the dialog, unless
 * keepBlurView() hands it on to the dialog that opens next.
 */
public class BaseBlurDialogFragment extends DialogFragment {
	private static final int SCALE = 4;
	private static ImageView blurView;
	private boolean handOn;

	@Override
	public void onStart() {
		super.onStart();
		handOn = false;
		if (blurView == null || blurView.getContext() != getActivity()) {
			removeBlurView();
			addBlurView();
		}
		setOnKeyListener(getDialog());
	}

	private void addBlurView() {
		ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
		blurView = new ImageView(getActivity());
		blurView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap screen = Bitmap.createBitmap(decor.getWidth() / SCALE + 1, decor.getHeight() / SCALE + 1, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screen);
			canvas.scale(1f / SCALE, 1f / SCALE);
			decor.draw(canvas);
			blurView.setImageBitmap(FastBlurHelper.doBlur(screen, 8, true));
		}
		decor.addView(blurView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Keeps the blur for the next dialog when this one is dismissed.
	 */
	public View keepBlurView() {
		handOn = true;
		return blurView;
	}

	public void removeBlurView() {
		if (blurView != null && blurView.getParent() != null) {
			((ViewGroup) blurView.getParent()).removeView(blurView);
		}
		blurView = null;
	}

	/**
	 * Back closes the dialog and its blur.
	 */
	protected void setOnKeyListener(Dialog dialog) {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					removeBlurView();
				}
				return false;
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!handOn) {
			removeBlurView();
		}
	}
}
