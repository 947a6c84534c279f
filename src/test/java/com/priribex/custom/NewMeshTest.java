package com.priribex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMeshTest {

	/** Pixels in the square of side 40 around (cx, cy) that differ from the stripes. */
	private static int changed(Bitmap warped, Bitmap stripes, int cx, int cy) {
		int changed = 0;
		// The square holds 1600 pixels, so over 600 is more than three eighths changed and under
		// 100 is about 6%.
		for (int x = cx - 20; x < cx + 20; x++) {
			for (int y = cy - 20; y < cy + 20; y++) {
				// Forcing full alpha counts colour changes only, not alpha differences from the
				// warp.
				if ((warped.getPixel(x, y) | 0xFF000000) != stripes.getPixel(x, y)) {
					changed++;
				}
			}
		}
		return changed;
	}

	@Test
	public void warpsTowardTwoPointsBesideTheCentre() {
		// Vertical stripes, 10 px each, alternating black and white.
		Bitmap stripes = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				stripes.setPixel(x, y, (x / 10) % 2 == 0 ? Color.BLACK : Color.WHITE);
			}
		}
		// The rectangle covers the whole picture.
		Bitmap warped = new NewMesh(stripes, new RectF(0, 0, 200, 200)).bitmap;
		assertEquals(200, warped.getWidth());
		assertEquals(200, warped.getHeight());
		// Around (50, 100) and (150, 100) the stripes are pulled out of line; far from them, and at
		// the edges, they stay where they were.
		assertTrue(changed(warped, stripes, 50, 100) > 600);
		assertTrue(changed(warped, stripes, 150, 100) > 600);
		// This square sits near the bottom edge, away from both points.
		assertTrue(changed(warped, stripes, 100, 175) < 100);
		assertTrue(changed(warped, stripes, 20, 20) < 100);
	}
}
