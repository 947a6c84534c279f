package com.priribex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales bitmaps to a requested size, either fitting the whole picture inside it or
 * cropping the picture's centre to fill it.
 */
public class ScalingUtilities {

	public enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * Decodes the image file at path, sampled down by a power of two only as far as the result
	 * still covers dstWidth x dstHeight under the given logic.
	 */
	public static Bitmap decodeResource(String path, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		// The first pass reads only outWidth and outHeight, allocating no pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight,
				dstWidth, dstHeight, scalingLogic);
		// An unreadable file gives bounds of -1 and sample size 1, and this decode returns null.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * FIT keeps the aspect ratio inside dstWidth x dstHeight with one side equal; CROP gives
	 * exactly dstWidth x dstHeight from the centred part of the source with that aspect ratio.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
		Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
		// Aspect ratios are cross-multiplied in long, avoiding division and int overflow: 1600 x
		// 1200 against 500 x 200 compares 320000 with 600000, so the source is not wider.
		boolean srcWider = srcWidth * (long) dstHeight > srcHeight * (long) dstWidth;
		if (scalingLogic == ScalingLogic.CROP) {
			if (srcWider) {
				// CROP keeps the full height of a wider source and takes a centred slice with the
				// target's ratio.
				int width = (int) (srcHeight * (long) dstWidth / dstHeight);
				srcRect.left = (srcWidth - width) / 2;
				srcRect.right = srcRect.left + width;
			} else {
				int height = (int) (srcWidth * (long) dstHeight / dstWidth);
				srcRect.top = (srcHeight - height) / 2;
				srcRect.bottom = srcRect.top + height;
			}
		} else if (srcWider) {
			// At least 1 px, so createBitmap never gets a zero side.
			dstRect.bottom = Math.max(1, (int) (dstWidth * (long) srcHeight / srcWidth));
		} else {
			dstRect.right = Math.max(1, (int) (dstHeight * (long) srcWidth / srcHeight));
		}

		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	/**
	 * dstWidth and dstHeight must be positive.
	 */
	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth,
			int dstHeight, ScalingLogic scalingLogic) {
		boolean srcWider = srcWidth * (long) dstHeight > srcHeight * (long) dstWidth;
		// FIT is bound by the side that limits the fit, CROP by the other one.
		boolean byWidth = (scalingLogic == ScalingLogic.FIT) == srcWider;
		int src = byWidth ? srcWidth : srcHeight;
		int dst = byWidth ? dstWidth : dstHeight;
		int sampleSize = 1;
		// 1600 x 1200 to 500 x 200: FIT goes by height, where 300 still reaches 200 but 150 would
		// not, so 4. CROP goes by width, where 800 reaches 500 but 400 would not, so 2.
		while (src / (sampleSize * 2) >= dst) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
