/*
 * The take-photo button goes through HelpMenuPermissionsDispatcher, which asks for storage write
 * permission and may first show the rationale dialog. Only once the permission is held does it run
 * startCamera. That opens MyCamera for a result. On RESULT_OK, the path MyCamera left in imagePath
 * is passed to FaceDetectPage together with id 2.
 */
package com.valtemex.priribex.booth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import permissions.dispatcher.PermissionRequest;

/**
 * Tells how to take the photo, then opens the camera once storage may be written.
 */
public class HelpMenu extends Activity {

	/**
	 * MyCamera leaves the path of the shot here before it returns RESULT_OK.
	 */
	static String imagePath;
	/**
	 * Matches the camera's result in onActivityResult to this request.
	 */
	private static final int REQUEST_CAMERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_menu);

		findViewById(R.id.takephotobtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpMenuPermissionsDispatcher.startCameraWithCheck(HelpMenu.this);
			}
		});
	}

	void startCamera() {
		startActivityForResult(new Intent(this, MyCamera.class), REQUEST_CAMERA);
	}

	/**
	 * Allow makes the dispatcher ask for the permission again, and Cancel drops the attempt
	 * without a new request.
	 */
	void showRationaleForCamera(final PermissionRequest request) {
		new AlertDialog.Builder(this)
				.setMessage("The photo is saved to your storage before it is edited.")
				.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.proceed();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.cancel();
					}
				})
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets the dispatcher run startCamera on a grant, and nothing on a denial.
		HelpMenuPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed shot opens no further screen.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, FaceDetectPage.class);
			intent.putExtra("path", imagePath);
			intent.putExtra("id", 2);
			startActivity(intent);
		}
	}
}
