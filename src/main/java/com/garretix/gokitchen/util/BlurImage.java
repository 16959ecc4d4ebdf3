package com.garretix.gokitchen.util;

import android.graphics.Bitmap;

/**
 * 方框模糊
 */
public class BlurImage {

	/**
	 * 先横向再纵向做方框平均，重复iterations次，返回新的图片
	 */
	public static Bitmap BoxBlurFilter(Bitmap bmp, int hRadius, int vRadius, int iterations) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bmp.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < iterations; i++) {
			// The horizontal pass reads in and writes out. The vertical pass reads out and writes
			// back into in, so after each iteration the result is in in.
			blur(in, out, height, width, width, 1, hRadius);
			blur(out, in, width, height, 1, width, vRadius);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Because of that swap, in holds the final pixels even when iterations is 0.
		result.setPixels(in, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * 沿一个方向的滑动平均：共lines条线，每条len个点，
	 * 第line条线第k个点的下标为line*lineStep+k*step，越界的点取边上的点
	 */
	private static void blur(int[] in, int[] out, int lines, int len, int lineStep, int step, int radius) {
		// The window is 2*radius+1 pixels wide. For example, radius 2 averages 5 pixels.
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			// The window for the first pixel is filled with clamped edges. For example, radius 1
			// sums p[0], p[0] and p[1].
			for (int k = -radius; k <= radius; k++) {
				int p = in[base + clamp(k, len) * step];
				// The unsigned shift keeps alpha in 0..255 rather than sign-extending it.
				ta += p >>> 24;
				tr += (p >> 16) & 0xff;
				tg += (p >> 8) & 0xff;
				tb += p & 0xff;
			}
			for (int k = 0; k < len; k++) {
				// The pixel is written before the window slides. The sliding then adds pixel
				// k+radius+1 and drops pixel k-radius.
				out[base + k * step] = ((ta / div) << 24) | ((tr / div) << 16) | ((tg / div) << 8) | (tb / div);
				int pIn = in[base + clamp(k + radius + 1, len) * step];
				int pOut = in[base + clamp(k - radius, len) * step];
				ta += (pIn >>> 24) - (pOut >>> 24);
				tr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				tg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				tb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int k, int len) {
		return k < 0 ? 0 : (k >= len ? len - 1 : k);
	}
}
