/*
 * Robolectric tests of the scaling, flipping, EXIF, saving, framing and masking rules in
 * ScalingUtilities, ImageWork and BitmapUtils. Each test uses a marked picture whose white top row
 * and blue left column show where the edges went. saved writes temporary files for the paths that
 * decode from disk.
 */
package com.priribex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;

import com.priribex.utils.ScalingUtilities.ScalingLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

/** The picture rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PictureRulesTest {

	/** Red, with a white top row and a blue left column. */
	private static Bitmap marked(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The column loop starts at y=1, so the corner (0,0) stays white.
		bitmap.eraseColor(Color.RED);
		for (int x = 0; x < width; x++) {
			bitmap.setPixel(x, 0, Color.WHITE);
		}
		for (int y = 1; y < height; y++) {
			bitmap.setPixel(0, y, Color.BLUE);
		}
		return bitmap;
	}

	private static File saved(Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
		// The extension only names the file, and decoding goes by its content.
		File file = File.createTempFile("picture", ".img");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
		return file;
	}

	@Test
	public void fitKeepsTheWholePictureAndCropFillsFromTheCentre() throws Exception {
		Bitmap tall = marked(100, 400);
		Bitmap fit = ScalingUtilities.createScaledBitmap(tall, 200, 200, ScalingLogic.FIT);
		// FIT of 100x400 into 200x200: the source is not wider, so the width is 200*100/400 = 50.
		assertEquals(50, fit.getWidth());
		assertEquals(200, fit.getHeight());
		Bitmap crop = ScalingUtilities.createScaledBitmap(tall, 100, 100, ScalingLogic.CROP);
		assertEquals(100, crop.getWidth());
		assertEquals(100, crop.getHeight());
		// CROP of 100x400 to 100x100 takes source rows 150..250 from the centre, so the white top
		// row is cut away.
		assertEquals(Color.RED, crop.getPixel(50, 0));

		// Sampling stops while the result still covers the size: the short side for FIT's
		// fitted height, the long side for CROP's width.
		String path = saved(Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888),
				Bitmap.CompressFormat.PNG).getPath();
		// The source is not wider than 500x200, so FIT samples by height. 1200/4 = 300 still
		// covers 200, but 1200/8 does not, so the sample size is 4 and the width 400.
		assertEquals(400, ScalingUtilities.decodeResource(path, 500, 200, ScalingLogic.FIT)
				.getWidth());
		// CROP samples by width. 1600/2 = 800 covers 500, while 1600/4 = 400 does not, so the
		// sample size is 2 and the width 800.
		assertEquals(800, ScalingUtilities.decodeResource(path, 500, 200, ScalingLogic.CROP)
				.getWidth());
	}

	@Test
	public void flipsMirrorAlongTheirAxis() {
		Bitmap picture = marked(40, 30);
		Bitmap sideways = ImageWork.getFlipImage(picture, 1);
		// Type 1 moves the blue column from x=0 to x=39, and the white row stays on top.
		assertEquals(Color.BLUE, sideways.getPixel(39, 15));
		assertEquals(Color.WHITE, sideways.getPixel(20, 0));
		Bitmap upsideDown = ImageWork.getFlipImage(picture, 0);
		// Type 0 moves the white row to the bottom, and the blue column stays at x=0.
		assertEquals(Color.WHITE, upsideDown.getPixel(20, 29));
		assertEquals(Color.BLUE, upsideDown.getPixel(0, 15));
	}

	@Test
	public void exifOrientationTurnsThePicture() throws Exception {
		Bitmap picture = marked(40, 30);
		File plain = saved(picture, Bitmap.CompressFormat.JPEG);
		// A JPEG without an orientation tag reads as normal, so the same instance comes back.
		assertSame(picture, BitmapUtils.setRotation(picture, plain.getPath()));
		ExifInterface exif = new ExifInterface(plain.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION,
				String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Bitmap turned = BitmapUtils.setRotation(picture, plain.getPath());
		// A 90 degree turn swaps 40x30 to 30x40.
		assertEquals(30, turned.getWidth());
		assertEquals(40, turned.getHeight());
		// Turned clockwise, the white top row is now the right column.
		assertEquals(Color.WHITE, turned.getPixel(29, 20));
	}

	@Test
	public void savedPicturesGoUnderExternalStorageAndOnlyScannedOnesAreAnnounced() {
		Bitmap picture = marked(40, 30);
		// The bytes follow the PNG format given, even though the name ends in .jpg.
		File kept = BitmapUtils.saveBitmap(picture, "PririBex", "Kept", RuntimeEnvironment.getApplication(),
				".jpg", Bitmap.CompressFormat.PNG, 90, true);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "PririBex/Kept.jpg"), kept);
		assertTrue(kept.length() > 0);
		File quiet = BitmapUtils.saveBitmap(picture, "Android/data/PririBex/click", "Face",
				RuntimeEnvironment.getApplication(), ".jpg", Bitmap.CompressFormat.PNG, 90, false);
		assertTrue(quiet.exists());
		// Robolectric's scanner shadow records every path passed to scanFile.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(kept.getAbsolutePath()));
		assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(quiet.getAbsolutePath()));
	}

	@Test
	public void frameAndLoupeMaskKeepTheSize() {
		Bitmap picture = marked(80, 80);
		// The border is max(2, 80/40) = 2. The border rectangle covers 0..78, the picture is drawn
		// into 2..76, and the shadow alone reaches pixel (79,79).
		Bitmap framed = ImageWork.setBorderWithShadow(picture, Color.WHITE, Color.BLACK);
		assertEquals(80, framed.getWidth());
		assertEquals(Color.WHITE, framed.getPixel(1, 40));
		assertEquals(Color.BLACK, framed.getPixel(79, 79));
		assertEquals(Color.RED, framed.getPixel(40, 40));

		Bitmap shape = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// The left half of the shape is opaque and the right half is transparent.
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 10; y++) {
				shape.setPixel(x, y, Color.BLACK);
			}
		}
		Bitmap masked = ImageWork.getRoundedCornerBitmap(picture, shape, 20);
		// (20,40) lies in the opaque half and inside the rounded rectangle. (60,40) lies in the
		// transparent half. (0,0) lies outside the corner of radius 20.
		assertEquals(Color.RED, masked.getPixel(20, 40));
		assertEquals(0, Color.alpha(masked.getPixel(60, 40)));
		assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
	}
}
