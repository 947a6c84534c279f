package com.priribex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

/**
 * Picture effects: mirroring, framing, shape masks and face cropping.
 */
public class ImageWork {

	/**
	 * A mirrored copy: type 1 mirrors left to right, 0 top to bottom.
	 */
	public static Bitmap getFlipImage(Bitmap src, int type) {
		Matrix matrix = new Matrix();
		// Any type other than 1 mirrors top to bottom.
		if (type == 1) {
			matrix.preScale(-1, 1);
		} else {
			matrix.preScale(1, -1);
		}
		// No filtering, because mirroring maps pixels one to one.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}

	/**
	 * The picture framed inside its own size by a border, with a shadow along the right and
	 * bottom edges.
	 */
	public static Bitmap setBorderWithShadow(Bitmap bmp, int borderColor, int shadowColor) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// A fortieth of the shorter side, at least 2 px: 80 x 80 gives 2, and 400 x 300 gives 7.
		int border = Math.max(2, Math.min(width, height) / 40);
		Bitmap framed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(framed);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColor(shadowColor);
		// The shadow rectangle is offset down and right, and the border rectangle covers all of it
		// but a strip of border width along the right and bottom.
		canvas.drawRect(border, border, width, height, paint);
		paint.setColor(borderColor);
		canvas.drawRect(0, 0, width - border, height - border, paint);
		// At border 2 on 80 px, the picture fills 2..76, border colour 76..78 and shadow 78..80.
		canvas.drawBitmap(bmp, null, new Rect(border, border, width - 2 * border,
				height - 2 * border), paint);
		return framed;
	}

	/**
	 * Keeps the picture's pixels where both a rectangle with the given corner radius and the
	 * shape, scaled to the picture, are opaque; transparent elsewhere.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap picture, Bitmap shape, int radius) {
		int width = picture.getWidth();
		int height = picture.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// Order matters: the rounded rectangle sets the coverage, DST_IN cuts it to the shape's
		// opaque pixels, and SRC_IN then paints the picture only there.
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(shape, null, new Rect(0, 0, width, height), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Drawn at its own size, which is the output's size.
		canvas.drawBitmap(picture, 0, 0, paint);
		return output;
	}

	/**
	 * Crops the picture around the first face found, so that the eyes sit about 40% down, their
	 * midpoint 42% across and a quarter of the width apart, as FaceDetectView's markers expect.
	 * Without a face the picture is returned unchanged.
	 */
	public static Bitmap getFace(Bitmap bmp) {
		// FaceDetector takes RGB_565 pictures of even width only.
		int width = bmp.getWidth() & ~1;
		int height = bmp.getHeight();
		Bitmap rgb = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// RGB_565 drops alpha, and the canvas clips the odd column off.
		new Canvas(rgb).drawBitmap(bmp, 0, 0, null);
		FaceDetector.Face[] faces = new FaceDetector.Face[1];
		if (new FaceDetector(width, height, 1).findFaces(rgb, faces) == 0) {
			return bmp;
		}
		PointF eyes = new PointF();
		faces[0].getMidPoint(eyes);
		// Four eye distances wide, so the eyes are a quarter of the width apart: eyes 50 apart
		// give 200, capped at the picture's width.
		int cropWidth = Math.min(bmp.getWidth(), (int) (faces[0].eyesDistance() * 4));
		// Keeps the picture's aspect ratio: 200 wide on 400 x 600 gives 300 tall.
		int cropHeight = Math.min(height, cropWidth * height / bmp.getWidth());
		// Clamping keeps the crop inside the picture. Near an edge the eyes drift from the 42% and
		// 40% marks.
		int left = clamp((int) (eyes.x - cropWidth * 0.42f), bmp.getWidth() - cropWidth);
		int top = clamp((int) (eyes.y - cropHeight * 0.4f), height - cropHeight);
		return Bitmap.createBitmap(bmp, left, top, cropWidth, cropHeight);
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}
}
