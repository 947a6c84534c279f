/*
 * Tests the face-marking screen and the result screen it opens. facePage calls mainMenu, writes a
 * 600 x 600 blue picture, and opens FaceDetectPage with its path and id 2. The tests drag the
 * marks in smallRect by touch events, walk the eye, brow and ear steps (modes 1 to 3) with the
 * step buttons, and check the bitmaps left in StaticItems. appliedPage presses Apply, and
 * FinalPage is built from the intent it starts, so the save, share and retry tests depend on the
 * face steps running first.
 */
package com.valtemex.priribex.booth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.priribex.custom.FaceDetectView;
import com.priribex.tools.StaticItems;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The face screen, opened as the help screen opens it, and the result screen after it. */
public class FaceDetectPageTest extends BoothTest {
	/**
	 * Set by facePage so a test can check that the screen deleted the shot after loading it.
	 */
	File photo;

	/**
	 * The picture goes under the external-storage path the screen reads, and id 2 is passed with
	 * it.
	 */
	FaceDetectPage facePage() throws Exception {
		mainMenu();
		photo = picture("Android/data/PririBex/click/Face.jpg", 600, 600, Color.BLUE);
		Intent intent = new Intent().putExtra("path", photo.getPath()).putExtra("id", 2);
		return Robolectric.buildActivity(FaceDetectPage.class, intent).setup().get();
	}

	/**
	 * Sends a single-pointer event whose down time and event time are both now, with meta state 0.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Draws the view into a fixed 420 x 480 bitmap, so anything the view draws outside that area
	 * is cut off.
	 */
	static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(420, 480, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void loadsTheScaledPictureAndDeletesTheShot() throws Exception {
		FaceDetectPage page = facePage();
		// 600 x 600 fitted into 80% x 60% of a 720 x 1280 screen; no face is found here.
		assertEquals(576, StaticItems.resultBitmap.getWidth());
		assertEquals(576, StaticItems.resultBitmap.getHeight());
		// Loading the picture also removes the file it came from.
		assertFalse(photo.exists());
		Bitmap shown = drawn(page.faceImg);
		// The pixel 20 px from the top is white, so the picture is not drawn there; the pixel at
		// height 300 falls inside the blue picture.
		assertTrue(isWhite(shown.getPixel(200, 20)));
		assertEquals(Color.BLUE, shown.getPixel(200, 300));
	}

	@Test
	public void marksMoveWithTheirLoupeAndFollowTheSteps() throws Exception {
		FaceDetectPage page = facePage();
		FaceDetectView face = page.faceImg;
		// Copied because the drag changes smallRect[0] in place and the old centre is needed
		// afterwards.
		RectF eye = new RectF(face.smallRect[0]);
		touch(face, MotionEvent.ACTION_DOWN, eye.centerX(), eye.centerY());
		touch(face, MotionEvent.ACTION_MOVE, eye.centerX(), 142);
		// The finger at y 142 puts the mark's top at 130, 12 px above the finger.
		assertEquals(130, face.smallRect[0].top, 0.01);
		// The loupe shows the area around the mark, 72 px higher up: blue over the white top.
		int loupeX = (int) eye.centerX();
		assertFalse(isWhite(drawn(face).getPixel(loupeX, 70)));
		touch(face, MotionEvent.ACTION_UP, eye.centerX(), 142);
		// After the finger lifts, the loupe is gone and the same pixel is white again.
		assertTrue(isWhite(drawn(face).getPixel(loupeX, 70)));

		page.nextBtn.performClick();
		// Next moves from eyes (mode 1) to brows (mode 2), shows that step's text and hides the
		// button of the step now shown.
		assertEquals(2, face.mode);
		assertEquals(View.VISIBLE, page.eyebrowText.getVisibility());
		assertEquals(View.INVISIBLE, page.eyebrowsBtn.getVisibility());
		page.nextBtn.performClick();
		assertEquals(View.VISIBLE, page.earText.getVisibility());
		page.nextBtn.performClick();
		// At the third step, Next gives way to Apply.
		assertEquals(View.VISIBLE, page.applyBtn.getVisibility());
		assertEquals(View.GONE, page.nextBtn.getVisibility());
		page.eyesBtn.performClick();
		assertEquals(1, face.mode);
		assertEquals(View.VISIBLE, page.eyeText.getVisibility());
		// Going back to the eyes keeps the eye mark where it was dragged, so each step keeps its
		// own marks.
		assertEquals(130, face.smallRect[0].top, 0.01);
		page.earsBtn.performClick();
		assertEquals(3, face.mode);
		page.eyebrowsBtn.performClick();
		assertEquals(2, face.mode);
	}

	@Test
	public void marksStayInsideThePictureAndEachStepHasItsOwnPair() throws Exception {
		FaceDetectView face = facePage().faceImg;
		RectF eye = new RectF(face.smallRect[0]);
		touch(face, MotionEvent.ACTION_DOWN, eye.centerX(), eye.centerY());
		// A drag to x 10 leaves the mark exactly as it was; the copy compares equal to it even
		// after the finger lifts.
		touch(face, MotionEvent.ACTION_MOVE, 10, eye.centerY());
		touch(face, MotionEvent.ACTION_UP, 10, eye.centerY());
		assertEquals(eye, face.smallRect[0]);
		// A touch beside the marks moves none of them.
		touch(face, MotionEvent.ACTION_DOWN, 400, 20);
		touch(face, MotionEvent.ACTION_MOVE, 300, 300);
		assertEquals(eye, face.smallRect[0]);

		// Setting mode and calling createRects builds that step's pair at once, without the
		// buttons.
		face.mode = 2;
		face.createRects();
		// Brows are 60 px wide, level with each other, and sit wholly above the eye mark.
		assertEquals(60, face.smallRect[0].width(), 0.01);
		assertEquals(face.smallRect[0].top, face.smallRect[1].top, 0.01);
		assertTrue(face.smallRect[0].bottom < eye.top);
		face.mode = 3;
		face.createRects();
		// Ears are 72 px high, and the first ear lies wholly left of the first eye.
		assertEquals(72, face.smallRect[1].height(), 0.01);
		assertTrue(face.smallRect[0].right < eye.left);
	}

	/** Marks kept where they are set, Apply pressed. */
	FaceDetectPage appliedPage() throws Exception {
		FaceDetectPage page = facePage();
		page.earsBtn.performClick();
		// The Ears button jumps straight to step 3, where one Next brings up Apply.
		page.nextBtn.performClick();
		page.applyBtn.performClick();
		return page;
	}

	FinalPage applied() throws Exception {
		// Follows the activity that the applied page started, as a FinalPage.
		return next(appliedPage(), FinalPage.class);
	}

	@Test
	public void applyPaintsTheBaldTopAndOpensTheResult() throws Exception {
		FaceDetectPage page = appliedPage();
		Bitmap bald = StaticItems.baldBitmap;
		// The strip reaches from the brows' top (172) up by their distance / 1.2 (83): 480 - 89.
		assertEquals(420, bald.getWidth());
		assertEquals(391, bald.getHeight());
		// Where the photo was white, the top now has the colour sampled above the brows.
		assertFalse(isWhite(bald.getPixel(174, 15)));
		// Only part of the white top is repainted: near the right edge, at x 410, it stays white.
		assertTrue(isWhite(bald.getPixel(410, 15)));
		assertTrue(page.isFinishing());
		assertEquals(FinalPage.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applyWorksWithTheBrowsNearTheTop() throws Exception {
		FaceDetectPage page = facePage();
		FaceDetectView face = page.faceImg;
		page.eyebrowsBtn.performClick();
		// Both brows are dragged up to a finger at y 28, which leaves their tops at 20.
		for (int i = 0; i < 2; i++) {
			RectF brow = new RectF(face.smallRect[i]);
			touch(face, MotionEvent.ACTION_DOWN, brow.centerX(), brow.centerY());
			touch(face, MotionEvent.ACTION_MOVE, brow.centerX(), 28);
			touch(face, MotionEvent.ACTION_UP, brow.centerX(), 28);
		}
		assertEquals(20, face.smallRect[0].top, 0.01);
		// Two Nexts go from brows to ears and then to Apply.
		page.nextBtn.performClick();
		page.nextBtn.performClick();
		page.applyBtn.performClick();
		// The strip would start above the picture, so the result keeps its whole height.
		assertEquals(480, StaticItems.baldBitmap.getHeight());
		assertTrue(page.isFinishing());
	}

	/** Answers Yes to the restart question: the screen closes and the main menu opens. */
	static void restartConfirmed(Activity screen) {
		assertEquals("Do you want to Restart ?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// The dialog's effects are checked only after idle(0).
		idle(0);
		assertTrue(screen.isFinishing());
		next(screen, MainMenu.class);
	}

	@Test
	public void backAsksToRestart() throws Exception {
		FaceDetectPage page = facePage();
		page.onBackPressed();
		restartConfirmed(page);
	}

	@Test
	public void resultShowsTheBaldPictureCroppedToTheScreen() throws Exception {
		FinalPage result = applied();
		Bitmap shown = ((BitmapDrawable) result.img2.getDrawable()).getBitmap();
		assertEquals(720, shown.getWidth());
		// The result is the full screen width, 720, and 1152 px high.
		assertEquals(1152, shown.getHeight());
	}

	@Test
	public void saveWritesThePairAndTheBaldPictureOnce() throws Exception {
		// Kept as a controller, not just the activity, so the screen can be recreated at the end.
		ActivityController<FinalPage> screen = Robolectric.buildActivity(FinalPage.class,
				shadowOf(appliedPage()).getNextStartedActivity()).setup();
		FinalPage result = screen.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		result.saveBtn.performClick();
		// With storage unmounted, Save only shows this toast; the count of one file below shows
		// that nothing was written by that click.
		assertEquals("No enough space to save file", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		result.saveBtn.performClick();
		idle(0);
		File[] pairs = new File(Environment.getExternalStorageDirectory(),
				"Android/data/PririBex/baldPick").listFiles();
		assertEquals(1, pairs.length);
		assertTrue(pairs[0].getName().matches("CombBald\\d+\\.jpg"));
		Bitmap pair = BitmapFactory.decodeFile(pairs[0].getPath());
		// The pair is two 720 px pictures side by side: x 725 lies 5 px into the right half.
		assertEquals(1440, pair.getWidth());
		assertEquals(1152, pair.getHeight());
		assertEquals(Color.WHITE, pair.getPixel(725, 5));
		assertEquals(Color.BLACK, pair.getPixel(1438, 1150));
		// Besides the pair, a single 720 px wide picture is written to a PririBex folder and
		// handed to the media scanner.
		assertTrue(result.shareFile.getName().matches("PririBex\\d+\\.jpg"));
		assertEquals("PririBex", result.shareFile.getParentFile().getName());
		assertEquals(720, BitmapFactory.decodeFile(result.shareFile.getPath()).getWidth());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths()
				.contains(result.shareFile.getAbsolutePath()));

		result.saveBtn.performClick();
		// A second Save writes nothing more and only shows this toast.
		assertEquals("File already Saved", ShadowToast.getTextOfLatestToast());
		// The saved picture still draws, and the screen can be rebuilt, as on rotation.
		drawn(result.img2);
		screen.recreate();
		drawn(screen.get().img2);
	}

	@Test
	public void shareSendsTheSavedPictureOnline() throws Exception {
		FinalPage result = applied();
		result.shareBtn.performClick();
		// Share before any save only shows this toast.
		assertEquals("First Save File", ShadowToast.getTextOfLatestToast());
		result.saveBtn.performClick();
		idle(0);
		online(false);
		result.shareBtn.performClick();
		assertEquals("No Internet Connection !", ShadowToast.getTextOfLatestToast());
		// Offline, Share starts nothing.
		assertNull(shadowOf(result).getNextStartedActivity());
		online(true);
		result.shareBtn.performClick();
		Intent share = shadowOf(result).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(result.shareFile), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void retryAsksThenRestarts() throws Exception {
		FinalPage result = applied();
		result.retryBtn.performClick();
		restartConfirmed(result);
	}
}
