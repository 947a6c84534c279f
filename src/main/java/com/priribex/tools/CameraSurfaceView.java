/*
 * Shows a live hardware camera preview on this view's own surface. The surface-created callback
 * opens the camera chosen by cameraID and binds it to the holder. The surface-changed callback
 * restarts the preview in 90-degree display orientation once connected, and the surface-destroyed
 * callback stops the camera and releases it. cameraOpen and cameraRelease share the view's lock,
 * and opening first drops any camera held before. takePicture, flash and getCamera act on the open
 * camera, so they need a successful open first; findFrontFacingCamera only looks up an index a
 * caller can store in cameraID before the next open.
 */
package com.priribex.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	Camera camera;
	SurfaceHolder holder;
	boolean isConnected = false;
	int x = 0;
	boolean front = false;
	boolean flash = false;
	int rotation = 90;
	/**
	 * Mirrors the flash state last set by flash(): 1 after the torch was switched on, 0 after it
	 * was switched off.
	 */
	int fl = 0;
	int wd, ht, height, width;
	/**
	 * Index handed to Camera.open on the next cameraOpen call; findFrontFacingCamera returns a
	 * value suitable for it.
	 */
	public byte cameraID = 0;
	Context ctx;

	public CameraSurfaceView(final Context context) {
		super(context);
		this.ctx = context;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Before the first successful open there is no camera to start, so size changes are
		// ignored until then.
		if (isConnected) {
			camera.setDisplayOrientation(90);
			camera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraOpen();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The body sets camera to null, so it runs at most once; it stops the preview, then
		// releases the device.
		while (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void takePicture(Camera.PictureCallback imageCallback) {
		// Passes no shutter or raw callback, so only imageCallback receives the picture data;
		// needs an open camera.
		camera.takePicture(null, null, imageCallback);
	}

	public Camera getCamera() {
		return camera;
	}

	@SuppressLint("NewApi")
	public boolean cameraOpen() {
		synchronized (this) {
			// Runs under the same lock as cameraRelease, and any camera opened earlier is let go
			// before the new one opens.
			cameraRelease();
			try {
				camera = Camera.open(cameraID);
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					Camera.Parameters param = camera.getParameters();

					param.set("orientation", "portrait");
					// Rotation is written into the parameters for captured pictures, while
					// setDisplayOrientation only turns the preview.
					param.setRotation(90);

					// Takes whichever size the driver lists first among the supported picture
					// sizes.
					Camera.Size selectedSize = param.getSupportedPictureSizes().get(0);
					param.setPictureSize(selectedSize.width, selectedSize.height);

					camera.setDisplayOrientation(90);
					camera.setParameters(param);
				}
				isConnected = true;
			} catch (Exception e) {
				// A camera that opened but could not be set up is let go for other apps.
				cameraRelease();
				// The dialog cannot be dismissed with back, and its OK ends the whole process
				// through System.exit.
				AlertDialog ad = new  AlertDialog.Builder(ctx).create();  
				ad.setCancelable(false); // This blocks the 'BACK' button  
				ad.setTitle("Camera Failed!");
				ad.setMessage("Sorry could not connect to camera service.Camera is in use by another application please restart your phone!");
				ad.setButton(AlertDialog.BUTTON_POSITIVE,"OK" , new DialogInterface.OnClickListener() {  
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {  
				        dialog.dismiss();                      
				      
				     System.exit(0);
				    }  
				});  
				ad.show(); 
				e.printStackTrace();
				isConnected = false;
				
			}
		}
		return isConnected;
	}

	public void cameraRelease() {
		synchronized (this) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@SuppressLint("NewApi")
	public int findFrontFacingCamera() {
		// Falls back to index 0 when no front-facing camera exists.
		int cameraId = 0;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Log.d("cam", "Camera found");
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	public int flash(int flashState) {
		Camera.Parameters parameters = camera.getParameters();
		// 0 turns the torch on and 1 turns it off; any other value leaves the mode alone,
		// reapplies the parameters and is returned unchanged.
		if (flashState == 0) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			flashState = 1;
			fl = 1;
		} else if (flashState == 1) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			flashState = 0;
			fl = 0;
		}
		camera.setParameters(parameters);
		return flashState;
	}

}
