package com.obvolia.ringtonemanager.widget.blurdialogfragment;

import android.graphics.Bitmap;

/**
 * Box blur over a bitmap's pixels, one horizontal and one vertical pass.
 */
public class FastBlurHelper {

	/**
	 * Blurs with the given radius in pixels. The bitmap itself is blurred and returned when
	 * canReuseInBitmap is set and it is mutable; otherwise a blurred copy is returned. A radius
	 * below 1 leaves the pixels as they are.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] transposed = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		blurRows(pixels, transposed, w, h, radius);
		blurRows(transposed, pixels, h, w, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs each row of in (w by h) with a sliding window of 2 * radius + 1 pixels, edges
	 * repeated, and writes the result transposed into out (h by w).
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
		int window = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.max(0, Math.min(w - 1, i))];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (sa / window) << 24 | (sr / window) << 16 | (sg / window) << 8 | (sb / window);
				int add = in[row + Math.min(w - 1, x + radius + 1)];
				int remove = in[row + Math.max(0, x - radius)];
				sa += (add >>> 24) - (remove >>> 24);
				sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				sb += (add & 0xff) - (remove & 0xff);
			}
		}
	}
}
