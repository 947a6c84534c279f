/*
 * Tests reach HelpMenu from MainMenu's start button, then drive MyCamera under Robolectric's
 * camera shadow. openHelp writes a 300x400 blue picture with a white top quarter and sets the
 * camera.scene property to its path. Later checks expect the saved shot to have that width and
 * white top. camera() grants storage and calls the surface callbacks by hand before any test uses
 * the preview.
 */
package com.valtemex.priribex.booth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.priribex.tools.CameraSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/** The help screen's permission flow and the camera screen that it opens. */
public class CameraTest extends BoothTest {
	/**
	 * The one permission the dispatcher asks for before the camera opens.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private HelpMenu help;

	@Before
	public void openHelp() throws Exception {
		MainMenu menu = mainMenu();
		menu.findViewById(R.id.startbtn).performClick();
		help = next(menu, HelpMenu.class);
		File scene = picture("scene.png", 300, 400, Color.BLUE);
		System.setProperty("camera.scene", scene.getPath());
	}

	private Intent takePhoto() {
		help.findViewById(R.id.takephotobtn).performClick();
		return openedCamera();
	}

	/** The camera screen's intent, if it was opened since the last look. */
	private Intent openedCamera() {
		ShadowActivity.IntentForResult started;
		// Drains the queued results-requests and returns the first that targets MyCamera. Others
		// are dropped, and null means none was started.
		while ((started = shadowOf(help).getNextStartedActivityForResult()) != null) {
			if (new ComponentName(help, MyCamera.class).equals(started.intent.getComponent())) {
				return started.intent;
			}
		}
		return null;
	}

	/** The camera screen with its surface made, as the host does. */
	private MyCamera camera() {
		// Granted before the click, so the dispatcher opens the camera without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		MyCamera camera = Robolectric.buildActivity(MyCamera.class, takePhoto()).setup().get();
		// Calls the surface callbacks itself, with a 720x1024 surface.
		camera.mCamView.surfaceCreated(camera.mCamView.getHolder());
		camera.mCamView.surfaceChanged(camera.mCamView.getHolder(), 0, 720, 1024);
		return camera;
	}

	private static ShadowCamera shadow(MyCamera camera) {
		return shadowOf(camera.mCamView.getCamera());
	}

	@Test
	public void takePhotoAsksForStorageFirst() {
		// Without the permission the click makes a request, with code 0, instead of opening the
		// camera.
		assertNull(takePhoto());
		ShadowActivity.PermissionsRequest request = shadowOf(help).getLastRequestedPermission();
		assertEquals(0, request.requestCode);
		assertEquals(STORAGE, request.requestedPermissions[0]);
		help.onRequestPermissionsResult(0, new String[] { STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		// A denial opens nothing; a grant then opens the camera.
		assertNull(openedCamera());
		help.onRequestPermissionsResult(0, new String[] { STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertNotNull(openedCamera());

		// With a rationale due, the click shows the dialog first and makes no request.
		shadowOf(help.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		assertNull(takePhoto());
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// Cancel makes no new request, so the last one is still the earlier object.
		assertSame(request, shadowOf(help).getLastRequestedPermission());
		assertNull(takePhoto());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle(0);
		// Allow makes a fresh request with the same code 0.
		assertNotSame(request, shadowOf(help).getLastRequestedPermission());
		assertEquals(0, shadowOf(help).getLastRequestedPermission().requestCode);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		assertNotNull(takePhoto());
	}

	@Test
	public void previewOpensTheBackCameraInPortrait() {
		MyCamera camera = camera();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadow(camera).isPreviewing());
		// The back camera, id 0, previews at display orientation 90 with the first supported
		// picture size.
		assertEquals(90, shadow(camera).getDisplayOrientation());
		Camera.Parameters parameters = camera.mCamView.getCamera().getParameters();
		assertEquals("portrait", parameters.get("orientation"));
		assertEquals(parameters.getSupportedPictureSizes().get(0), parameters.getPictureSize());
		// The view's height is the 1024 given to surfaceChanged.
		assertEquals(1024, camera.mCamView.getLayoutParams().height);

		camera.mCamView.cameraID = 5;
		// With cameraID 5 the open fails, returns false and shows the failure alert.
		assertFalse(camera.mCamView.cameraOpen());
		assertEquals("Camera Failed!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void shootRetakeAndSwitch() {
		MyCamera camera = camera();
		camera.findViewById(R.id.cambtn).performClick();
		// Idling lets the posted shot arrive. After that the preview is stopped, retake and OK are
		// shown, and the shoot button is gone.
		idle(0);
		assertFalse(shadow(camera).isPreviewing());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.retakebtn).getVisibility());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.okbtn).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.cambtn).getVisibility());
		camera.findViewById(R.id.retakebtn).performClick();
		assertTrue(shadow(camera).isPreviewing());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.cambtn).getVisibility());
		// The retaken shot has not come yet: OK neither saves the old one nor closes.
		camera.findViewById(R.id.cambtn).performClick();
		camera.findViewById(R.id.okbtn).performClick();
		assertFalse(camera.isFinishing());
		idle(0);
		// Retake restarts the preview before the switch is tried.
		camera.findViewById(R.id.retakebtn).performClick();

		camera.findViewById(R.id.camswitch).performClick();
		// Each switch press alternates between camera ids 0 and 1 and previews again.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadow(camera).isPreviewing());
		camera.findViewById(R.id.camswitch).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	/** Shoots with the given camera and presses OK; returns the saved picture. */
	private Bitmap shootAndSave(MyCamera camera) {
		camera.findViewById(R.id.cambtn).performClick();
		// OK before the picture has come does nothing.
		camera.findViewById(R.id.okbtn).performClick();
		assertFalse(camera.isFinishing());
		idle(0);
		camera.findViewById(R.id.okbtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertTrue(camera.isFinishing());
		// Both shots are saved to the same path under external storage.
		assertTrue(HelpMenu.imagePath.endsWith("Android/data/PririBex/click/Face.jpg"));
		return BitmapFactory.decodeFile(HelpMenu.imagePath);
	}

	@Test
	public void okSavesTheShotAndFlipsTheFrontCamerasOne() {
		Bitmap back = shootAndSave(camera());
		// The back camera's shot keeps the scene's width of 300 and its white top.
		assertEquals(300, back.getWidth());
		assertTrue(isWhite(back.getPixel(150, 10)));
		MyCamera front = camera();
		front.findViewById(R.id.camswitch).performClick();
		Bitmap flipped = shootAndSave(front);
		// The front camera's shot comes out top to bottom mirrored, so the white quarter sits at
		// the bottom.
		assertTrue(isWhite(flipped.getPixel(150, 390)));
		assertFalse(isWhite(flipped.getPixel(150, 10)));
	}

	@Test
	public void theShotGoesToTheFaceScreen() {
		MyCamera camera = camera();
		shootAndSave(camera);
		// Returning RESULT_OK to the help screen opens FaceDetectPage with the saved path and id
		// 2.
		shadowOf(help).receiveResult(camera.getIntent(), Activity.RESULT_OK, null);
		Intent face = shadowOf(help).getNextStartedActivity();
		assertEquals(FaceDetectPage.class.getName(), face.getComponent().getClassName());
		assertEquals(HelpMenu.imagePath, face.getStringExtra("path"));
		assertEquals(2, face.getIntExtra("id", 0));
	}

	@Test
	public void flashTogglesTheTorch() {
		CameraSurfaceView view = camera().mCamView;
		// flash(0) turns the torch on and returns 1, and flash(1) turns it off and returns 0. The
		// returned value is the one to pass on the next call.
		assertEquals(1, view.flash(0));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, view.getCamera().getParameters().getFlashMode());
		assertEquals(0, view.flash(1));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, view.getCamera().getParameters().getFlashMode());
	}
}
