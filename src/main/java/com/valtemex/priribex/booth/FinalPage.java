/*
 * Shows the final image and lets the user save it, share it, or go back to the main menu. onCreate
 * rescales the two shared bitmaps in StaticItems to the screen width and 90% of its height, then
 * shows baldBitmap. The SaveImage task writes two files: resultBitmap and baldBitmap side by side,
 * and baldBitmap alone. It then sets saved and shareFile, the fields the save and share buttons
 * check. The retry button and the back key both go through ConfirmAlert, and both save and confirm
 * try to show an interstitial ad.
 */
package com.valtemex.priribex.booth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.priribex.tools.StaticItems;
import com.priribex.utils.BitmapUtils;
import com.priribex.utils.ImageWork;
import com.priribex.utils.ScalingUtilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class FinalPage extends Activity {

	ImageView img2;
	Bitmap bothPick;
	/**
	 * Set to true only at the end of the background save, after both files are written; while it
	 * is false, the save button starts a new save.
	 */
	boolean saved = false;
	/**
	 * Holds the single image from the last save; while it is null, the share button only shows a
	 * toast.
	 */
	File shareFile = null;
	Button retryBtn, saveBtn, shareBtn;
	private InterstitialAd interstitial;// admob Ad
	private final String INTERESTIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	/**
	 * Shows the interstitial if a load has finished, otherwise starts a new load so that a later
	 * call can show it.
	 */
	public void showOrLoadInterstital() {
		try {
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (interstitial.isLoaded()) {
						interstitial.show();
					} else {
						AdRequest interstitialRequest = new AdRequest.Builder()
								.build();
						interstitial.loadAd(interstitialRequest);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the interstitial and starts its first load from onCreate, so an ad may be ready by
	 * the first tap.
	 */
	private void admobInterestialAds() {
		interstitial = new InterstitialAd(this);
		// Set Ad Unit id
		interstitial.setAdUnitId(INTERESTIAL_AD_UNIT_ID);
		// Set an ad listener.
		interstitial.setAdListener(new AdListener() {
		});
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a save the static bitmaps are recycled once this screen closes for good; while it
		// shows, or is rebuilt as on rotation, it still draws and scales them.
		if (saved && isFinishing()) {
			StaticItems.resultBitmap.recycle();
			StaticItems.baldBitmap.recycle();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_page);

		admobInterestialAds();

		// E.g. a 1080×1920 screen gives 1080×1728 for both bitmaps; getBothPic sizes its canvas
		// from baldBitmap and draws resultBitmap beside it, so the two need this shared size.
		StaticItems.resultBitmap = ScalingUtilities.createScaledBitmap(
				StaticItems.resultBitmap, StaticItems.screenWidth,
				(int) (StaticItems.screenHeight * 0.9F), ScalingUtilities.ScalingLogic.CROP);
		StaticItems.baldBitmap = ScalingUtilities.createScaledBitmap(
				StaticItems.baldBitmap, StaticItems.screenWidth,
				(int) (StaticItems.screenHeight * 0.9F), ScalingUtilities.ScalingLogic.CROP);

		img2 = findViewById(R.id.image1);
		img2.setImageBitmap(StaticItems.baldBitmap);
		retryBtn = findViewById(R.id.retrybtn);
		retryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmAlert();

			}
		});
		saveBtn = findViewById(R.id.savebtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ad attempt runs on every tap, before the saved check.
				showOrLoadInterstital();
				if (!saved)
					saveImage();
				else
					Toast.makeText(getBaseContext(), "File already Saved",
							Toast.LENGTH_SHORT).show();
			}
		});

		shareBtn = findViewById(R.id.shareimgbtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs a saved file first, then a connection as reported by
				// MainMenu.isNetConnected.
				if (shareFile != null) {
					if (MainMenu.isNetConnected(getBaseContext()))
						shareImage(shareFile);
					else
						Toast.makeText(getBaseContext(),
								"No Internet Connection !", Toast.LENGTH_SHORT)
								.show();
				} else {
					Toast.makeText(getBaseContext(), "First Save File",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * If BitmapUtils reports no available storage, only a toast is shown and nothing is written.
	 */
	protected void saveImage() {
		if (BitmapUtils.isStorageAvailable(getBaseContext())) {
			(new SaveImage(getBaseContext())).execute();
		} else {
			Toast.makeText(getBaseContext(), "No enough space to save file",
					Toast.LENGTH_SHORT).show();
		}
	}

	public class SaveImage extends AsyncTask<Void, Void, Void> {

		ProgressDialog progress;

		public SaveImage(Context baseContext) {
			// Replaced in onPreExecute by a non-cancelable dialog on the activity, which is the
			// one onPostExecute dismisses.
			progress = new ProgressDialog(baseContext);
		}

		protected void onPreExecute() {
			progress = ProgressDialog.show(FinalPage.this, "", "Saving Image....", true, false,
					null);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Bitmap finalBitmap = Bitmap.createBitmap(StaticItems.baldBitmap);
			// E.g. a time of 12345 names the files CombBald12345 and PririBex12345.
			Long time = System.currentTimeMillis();

			String fileName;
			bothPick = getBothPic();
			fileName = "CombBald" + time;

			// The pair image goes under Android/data/PririBex/baldPick, the folder the main menu
			// lists for its gallery, so each save adds one entry there.
			BitmapUtils.saveBitmap(bothPick, "Android/data/PririBex/baldPick",
					fileName, FinalPage.this, ".jpg", Bitmap.CompressFormat.PNG,
					90, false);

			fileName = "PririBex" + time;
			// Both files share one timestamp, so a pair and its single image can be matched by
			// name. This one is shared as a JPEG, so it is written as one.
			shareFile = BitmapUtils.saveBitmap(finalBitmap, "PririBex",
					fileName, FinalPage.this, ".jpg", Bitmap.CompressFormat.JPEG,
					90, true);
			saved = true;

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progress.dismiss();

		}

	}

	/**
	 * The canvas is twice baldBitmap's width and has its height, e.g. 2160×1728 for 1080×1728
	 * inputs; the bordered baldBitmap starts at the bordered resultBitmap's width, right after it.
	 */
	private Bitmap getBothPic() {
		Bitmap bothBit = Bitmap.createBitmap(
				StaticItems.baldBitmap.getWidth() * 2,
				StaticItems.baldBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(bothBit);
		Bitmap img = ImageWork.setBorderWithShadow(StaticItems.resultBitmap,
				Color.WHITE, Color.BLACK);

		Bitmap bald = ImageWork.setBorderWithShadow(StaticItems.baldBitmap,
				Color.WHITE, Color.BLACK);

		can.drawBitmap(img, 0, 0, null);
		can.drawBitmap(bald, img.getWidth(), 0, null);

		return bothBit;
	}

	/**
	 * Offers the file as a JPEG stream through an app chooser.
	 */
	public void shareImage(File file) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	public void onBackPressed() {
		ConfirmAlert();
	}

	/**
	 * Yes finishes this screen and starts MainMenu with the scale animations; No only closes the
	 * dialog.
	 */
	public void ConfirmAlert() {
		// showing interstitial ad
		showOrLoadInterstital();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert !!!!!!!!");
		builder.setMessage("Do you want to Restart ?");

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						Intent intent = new Intent(FinalPage.this, MainMenu.class);
						overridePendingTransition(R.anim.scale_out_anim,
								R.anim.scale_in_anim);
						startActivity(intent);
						// Calls Activity's own back handling, since this class's onBackPressed
						// would reopen the dialog.
						FinalPage.super.onBackPressed();
					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}
}
