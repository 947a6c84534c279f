/*
 * Runs a capture screen with a live camera preview, a shutter, a camera switch and retake/OK
 * buttons. The shutter passes mPicture to the view's takePicture, and that callback later stores
 * the picture bytes in imgByte and halts the preview. Retake drops those bytes and restarts the
 * preview. OK, once bytes exist, runs createImage to decode, flip or rotate and save them,
 * publishes the saved path in HelpMenu.imagePath and finishes with RESULT_OK. The shutter, retake
 * and OK buttons swap visibility so only the choices for the current step are shown.
 */
package com.valtemex.priribex.booth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.priribex.tools.CameraSurfaceView;
import com.priribex.tools.StaticItems;
import com.priribex.utils.BitmapUtils;
import com.priribex.utils.ImageWork;

import java.io.File;

public class MyCamera extends Activity {

	CameraSurfaceView mCamView;
	Button camBtn;
	Button camSwitchBtn;
	Button retakeBtn;
	Button okBtn;
	/**
	 * Holds the last captured shot; null until onPictureTaken fills it and set back to null by
	 * Retake, which is what the OK handler checks.
	 */
	byte[] imgByte;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_page);

		mCamView = new CameraSurfaceView(this);

		RelativeLayout preview = findViewById(R.id.camera_area);
		preview.addView(mCamView, 0);

		// Preview height is 80% of the screen height, truncated to int; a 1920-pixel screen gives
		// 1536.
		mCamView.getLayoutParams().height = (int) (StaticItems.screenHeight * 0.8F);
		camBtn = findViewById(R.id.cambtn);
		camBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picture arrives later through mPicture, so OK becomes visible before imgByte
				// may be set.
				mCamView.takePicture(mPicture);
				camBtn.setVisibility(View.GONE);
				retakeBtn.setVisibility(View.VISIBLE);
				okBtn.setVisibility(View.VISIBLE);

			}

		});

		camSwitchBtn = findViewById(R.id.camswitch);
		camSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animScale;
				animScale = AnimationUtils.loadAnimation(MyCamera.this,
						R.anim.scale_in_anim);
				v.startAnimation(animScale);

				// cameraID 1 is treated as the front camera here and in createImage; from 1 it
				// goes back to 0, otherwise to the id the view reports for the front camera, then
				// that camera is reopened and its preview restarted.
				if (mCamView.cameraID == 1)
					mCamView.cameraID = 0;
				else
					mCamView.cameraID = (byte) mCamView.findFrontFacingCamera();
				mCamView.cameraOpen();

				mCamView.getCamera().startPreview();

			}

		});
		retakeBtn = findViewById(R.id.retakebtn);
		retakeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				camBtn.setVisibility(View.VISIBLE);
				retakeBtn.setVisibility(View.GONE);
				okBtn.setVisibility(View.GONE);
				// The shot is discarded, so OK waits for the next one.
				imgByte = null;
				// Needed because onPictureTaken stops the preview after each shot.
				mCamView.getCamera().startPreview();

			}
		});
		okBtn = findViewById(R.id.okbtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the picture callback has delivered the shot there is nothing to save.
				if (imgByte == null)
					return;
				createImage();
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	protected void createImage() {

		// imgByte is set only by the picture callback; OK calls this only once it has.
		Bitmap bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

		// Front camera images are mirrored; Samsung devices also need an extra rotation
		Matrix mat = new Matrix();
		// Front shots are flipped first; rotation is added only on the matching brand, 270 degrees
		// for front and 90 for back, otherwise the matrix stays identity and orientation is
		// unchanged.
		if (mCamView.cameraID == 1) {
			bmp = ImageWork.getFlipImage(bmp, 0);
			if ("samsung".equalsIgnoreCase(Build.BRAND)) {
				mat.postRotate(270);
			}
		} else {
			if ("samsung".equalsIgnoreCase(Build.BRAND)) {
				mat.postRotate(90);
			}
		}

		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				mat, false);

		String fileName = "Face";
		File pictureFile = BitmapUtils.saveBitmap(bmp,
				"Android/data/PririBex/click", fileName, this, ".jpg",
				Bitmap.CompressFormat.PNG, 90, false);
		// Other screens read the saved file's location through this static field.
		HelpMenu.imagePath = pictureFile.getAbsolutePath();
	}

	Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			imgByte = data;

			Log.e("size", data.length + "");

			Log.e("imgsize", imgByte.length + "");
			// Stopping the preview holds the shot on screen until Retake restarts it or OK
			// finishes.
			mCamView.getCamera().stopPreview();
		}
	};

}
