/*
 * Stand-in for the device's camera under Robolectric, whose own camera reports no cameras and
 * hands takePicture an empty picture. This one reports a back camera 0 and a front camera 1,
 * fails to open any other id as a device does, and takes as its picture the JPEG encoding of the
 * image file named by the system property camera.scene: the scene in front of the lens. As on a
 * device, the picture reaches its callback later, through the main looper.
 */
package devicecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class SceneCamera extends ShadowCamera {
	private static final int CAMERAS = 2;

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open(int cameraId) {
		if (cameraId < 0 || cameraId >= CAMERAS) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open(cameraId);
	}

	@Implementation
	protected static int getNumberOfCameras() {
		return CAMERAS;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		Bitmap scene = BitmapFactory.decodeFile(System.getProperty("camera.scene"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
		new Handler(Looper.getMainLooper())
				.post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
	}
}
