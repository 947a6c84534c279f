/*
 * Shares the working face bitmaps and the screen size through static fields only.
 */
package com.priribex.tools;

import android.graphics.Bitmap;

public class StaticItems {

	public static Bitmap resultBitmap;
	public static Bitmap baldBitmap;
	public static int screenWidth;
	public static int screenHeight;

}
