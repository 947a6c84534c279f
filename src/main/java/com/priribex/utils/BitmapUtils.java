package com.priribex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Storage checks, saving to external storage, and EXIF rotation.
 */
public class BitmapUtils {

	public static boolean isStorageAvailable(Context context) {
		// Needs the storage mounted and more than zero usable bytes.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().getUsableSpace() > 0;
	}

	/**
	 * Writes external storage/folder/name+extension, making the folders; with scan the media
	 * scanner is told of the file so that the phone's gallery lists it. Returns null when the
	 * file can't be written.
	 */
	public static File saveBitmap(Bitmap bitmap, String folder, String name, Context context,
			String extension, Bitmap.CompressFormat format, int quality, boolean scan) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		// If the folders can't be made, opening the file fails with an IOException and null is
		// returned.
		dir.mkdirs();
		File file = new File(dir, name + extension);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			Log.e("saveBitmap", "cannot write " + file, e);
			return null;
		}
		if (scan) {
			// The scan runs in the background with no callback, so the file may be returned before
			// the gallery lists it.
			MediaScannerConnection.scanFile(context,
					new String[] { file.getAbsolutePath() }, null, null);
		}
		return file;
	}

	/**
	 * Turns the bitmap by the EXIF orientation of the file at path; unchanged when there is none.
	 */
	public static Bitmap setRotation(Bitmap bitmap, String path) {
		int orientation;
		try {
			// A missing tag reads as ORIENTATION_NORMAL. An unreadable file returns the bitmap
			// untouched.
			orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return bitmap;
		}
		int degrees;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		// Normal, mirrored and transposed orientations return the same bitmap instance.
		default:
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// 90 and 270 swap the sides: 40 x 30 becomes 30 x 40.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
	}
}
