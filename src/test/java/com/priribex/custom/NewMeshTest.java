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

	/** Pixels in the square of side 40 around (cx, cy) that differ from the stripes moved 30 right. */
	private static int changed(Bitmap warped, Bitmap stripes, int cx, int cy) {
		int changed = 0;
		for (int x = cx - 20; x < cx + 20; x++) {
			for (int y = cy - 20; y < cy + 20; y++) {
				if ((warped.getPixel(x, y) | 0xFF000000) != stripes.getPixel(x - 30, y)) {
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
		Bitmap warped = new NewMesh(stripes, new RectF(0, 0, 200, 200)).bitmap;
		assertEquals(200, warped.getWidth());
		assertEquals(200, warped.getHeight());
		// The second pass draws the first one's result 20 px further than the first's 10: the point
		// (50, 100) ends up at (80, 130), the point (150, 100) at (170, 120). Around both the
		// stripes are pulled out of line; far from them they are only moved.
		assertTrue(changed(warped, stripes, 80, 130) > 600);
		assertTrue(changed(warped, stripes, 170, 120) > 600);
		assertTrue(changed(warped, stripes, 120, 175) < 100);
	}
}
