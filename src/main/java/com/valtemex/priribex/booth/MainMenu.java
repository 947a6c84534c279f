/*
 * Runs the home screen. It stores the screen size in StaticItems, lists the newest saved pair
 * images, and shows each one in a HorizontalPager after its first screen, with an option menu to
 * delete or share the image in view. imageIndex holds the current pager screen, set by
 * onScreenChange and by a runnable two seconds after start; screen n maps to imageList entry n-1.
 * Banner and interstitial ads are set up only when the network is connected at creation. Start
 * opens HelpMenu, rate and share-link point to the store, and back asks before exiting.
 */
package com.valtemex.priribex.booth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priribex.tools.HorizontalPager;
import com.priribex.tools.StaticItems;
import com.priribex.utils.BitmapUtils;
import com.priribex.utils.ScalingUtilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MainMenu extends Activity {
	Button startBtn, rateBtn, shareBtn;
	HorizontalPager hPager;
	/**
	 * Paths of the saved pair images shown in the pager, newest first; entry i is pager child i+1.
	 */
	ArrayList<String> imageList;
	public Animation slideUp, slideDown;
	public LinearLayout optionMenu;
	boolean isClick;
	private final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	private final String INTERESTIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Stays null unless the network was connected in onCreate, which ConfirmAlert checks before
	 * showing it.
	 */
	private InterstitialAd interstitial;// admob Ad
	AdView adView;// admob Ad

	public void showOrLoadInterstital() {
		try {
			this.runOnUiThread(new Runnable() {
				public void run() {

					AdRequest interstitialRequest = new AdRequest.Builder()
							.build();
					interstitial.loadAd(interstitialRequest);

				}
			});
		} catch (Exception e) {
		}
	}

	private void admobInterestialAds() {
		interstitial = new InterstitialAd(this);
		// Set Ad Unit id
		interstitial.setAdUnitId(INTERESTIAL_AD_UNIT_ID);
		// Set an ad listener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
		});
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}

	private void setupAds() {
		admobInterestialAds();
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(BANNER_AD_UNIT_ID);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Returns true only when an active network exists, is available and is connected; FinalPage
	 * also uses it before sharing.
	 */
	static boolean isNetConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		// The screen size is stored first, because LoadImage scales to it and FinalPage later
		// scales its bitmaps to it.
		setDisplay();
		imageList = new ArrayList<String>();
		loadImage();

		// If offline at start, no banner is added and the interstitial is never created.
		if (isNetConnected(this)) {
			setupAds();
			// Add the AdView to the view hierarchy.
			RelativeLayout layout = findViewById(R.id.ad_layout);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout.addView(adView, adParams);
		}

		optionMenu = findViewById(R.id.optionmenu);
		slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);

		startBtn = findViewById(R.id.startbtn);
		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation scale = AnimationUtils.loadAnimation(MainMenu.this, R.anim.scale_in_anim);
				v.startAnimation(scale);
				finish();
				Intent intent = new Intent(MainMenu.this, HelpMenu.class);
				overridePendingTransition(R.anim.scale_out_anim,
						R.anim.scale_in_anim);
				startActivity(intent);
				finish();
			}
		});

		rateBtn = findViewById(R.id.ratebtn);
		rateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation scale = AnimationUtils.loadAnimation(MainMenu.this, R.anim.scale_in_anim);
				v.startAnimation(scale);
				 rate();
			}
		});
		
		shareBtn = findViewById(R.id.sharelinkbtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation scale = AnimationUtils.loadAnimation(MainMenu.this, R.anim.scale_in_anim);
				v.startAnimation(scale);
				shareApp();
			}
		});

		hPager = findViewById(R.id.scrollImage);
		hPager.setActivity(this);

		RelativeLayout lay = findViewById(R.id.lay);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lay
				.getLayoutParams();
		// E.g. a 1920-pixel-high screen gives a 729-pixel top margin and a 57-pixel bottom margin,
		// after truncation.
		param.topMargin = (int) (StaticItems.screenHeight * .38);
		param.bottomMargin = (int) (StaticItems.screenHeight * .03);

		// Starts one background decode per listed image; each adds its view at index+1 when done.
		for (int i = 0; i < imageList.size(); i++) {
			(new LoadImage(getBaseContext(), i)).execute();
		}
		// After two seconds the pager moves from its first screen to the first image, if there is
		// one.
		handler.postDelayed(runnable, 2000);

	}
	public void shareApp() {
		
		// Offline, nothing happens and no message is shown; online, a plain-text chooser shares
		// this package's store link under the app name.
		if(isNetConnected(this)){
			System.out.println("internet connected");
			String appname = this.getResources().getString(R.string.app_name);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appname);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ getPackageName());
			Intent i =Intent.createChooser(sharingIntent, "Share using");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(i);
		}
	}
	/**
	 * Opens this package's store page with a market: URI, or tells the user to enable a
	 * connection.
	 */
	public void rate() {
		if (isNetConnected(this)) {
			System.out.println("Load Interstitial");
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName()))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			Toast.makeText(this, "Please enable wifi or data from settings",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Appends to imageList without clearing it, and does nothing if BitmapUtils reports no
	 * storage. The folder is created when missing, so a first run lists nothing.
	 */
	private void loadImage() {
		if (BitmapUtils.isStorageAvailable(getBaseContext())) {

			String root_sd = Environment.getExternalStorageDirectory()
					.toString();
			File file = new File(root_sd + "/Android/data/PririBex/baldPick");
			if (!file.exists())
				file.mkdir();
			File[] list = file.listFiles();
			// The names carry the save time, so the sorted listing ends with the newest entries.
			if (list != null)
				Arrays.sort(list);

			// newest five entries, last in the listing first
			if (list != null)
				for (int i = list.length - 1; i > (list.length - 6) && i >= 0; i--) {
					imageList.add(file.getPath() + "/" + list[i].getName());
				}
		}
	}

	/**
	 * Rebinds delete and share each time the menu opens; both act on imageList entry imageIndex-1.
	 */
	protected void setOptionBtn() {
		Log.e("imgindx", "" + imageIndex);
		findViewById(R.id.deletebtn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteFile();
					}
				});

		findViewById(R.id.sharebtn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						File shareFile = null;
						int index = imageIndex - 1;
						// On the pager's first screen imageIndex is 0 and the index is -1, so
						// nothing is shared; e.g. imageIndex 2 shares imageList entry 1.
						if (index >= 0) {
							shareFile = new File(imageList.get(index));
						}

						if (shareFile != null) {
							if (isNetConnected(getBaseContext()))
								shareImage(shareFile);
							else
								Toast.makeText(getBaseContext(),
										"No Internet Connection !",
										Toast.LENGTH_SHORT).show();

						}
						Log.e("shr", "" + index);
					}
				});
	}

	/**
	 * Deletes the file for the image in view. The list entry and pager child index+1 are removed
	 * whatever delete returns, while the scroll back to the first screen, the reload and the toast
	 * follow only a successful delete.
	 */
	protected void deleteFile() {
		File deletedFile = null;
		boolean isDeleted = false;
		int index = imageIndex - 1;
		if (index >= 0) {
			deletedFile = new File(imageList.get(index));
		}

		if (deletedFile != null) {
			isDeleted = deletedFile.delete();
			imageList.remove(index);
			hPager.removeViewAt(index + 1);
			if (optionMenu.isShown()) {
				optionMenu.setVisibility(View.INVISIBLE);
				optionMenu.startAnimation(slideDown);
			}
		}

		if (isDeleted) {
			hPager.invalidate();
			hPager.scrollTo(0, 0);
			loadImage();
			Toast.makeText(getBaseContext(),
					"Image has deleted successfully from sd card",
					Toast.LENGTH_SHORT).show();
		}

		Log.e("dele", "" + index);
	}

	public void shareImage(File file) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Offered as a PNG stream, since FinalPage writes the pair images in PNG format.
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	/**
	 * Decodes imageList entry index off the UI thread, then adds it to the pager on the UI thread.
	 */
	public class LoadImage extends AsyncTask<Void, Bitmap, Bitmap> {
		int index;

		public LoadImage(Context baseContext, int index) {
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Fitted within 95% of the screen width and 35% of its height, e.g. 1026×672 on a
			// 1080×1920 screen.
			return ScalingUtilities.decodeResource(
					imageList.get(index),
					(int) (StaticItems.screenWidth * .95F),
					(int) (StaticItems.screenHeight * .35F), ScalingUtilities.ScalingLogic.FIT);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			ImageView image = new ImageView(getBaseContext());
			image.setAdjustViewBounds(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			image.setLayoutParams(params);
			image.setImageBitmap(result);
			// position 0 of the pager holds the first screen, images follow it
			hPager.addView(image, index + 1);
			image.setOnClickListener(click);

		}
	}

	/**
	 * Toggles the option menu with the slide animations; the buttons are rebound only when it
	 * opens.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			if (optionMenu.isShown()) {
				optionMenu.setVisibility(View.INVISIBLE);
				optionMenu.startAnimation(slideDown);
			} else {
				optionMenu.setVisibility(View.VISIBLE);
				optionMenu.startAnimation(slideUp);
				setOptionBtn();
			}
		};
	};

	/**
	 * Stays 0 until the pager reports a screen or the delayed runnable sets it to 1.
	 */
	private int imageIndex;

	private void setDisplay() {
		StaticItems.screenWidth = getResources().getDisplayMetrics().widthPixels;
		StaticItems.screenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Records the new screen and hides an open option menu, so the menu does not stay open over
	 * another image.
	 */
	public void onScreenChange(int i) {
		imageIndex = i;
		Log.e("change", "" + imageIndex);
		if (optionMenu.isShown()) {
			optionMenu.setVisibility(View.INVISIBLE);
			optionMenu.startAnimation(slideDown);
		}
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// With no images, the pager stays on its first screen and imageIndex keeps its value.
			if (imageList.size() > 0) {
				hPager.snapToScreen(1, 2000);
				imageIndex = 1;
			}
			handler.removeCallbacks(runnable);
		}
	};

	public void onBackPressed() {
		ConfirmAlert();
	}

	/**
	 * Shows the interstitial only if it was created, then asks before exiting; Yes runs Activity's
	 * default back handling, since this class's own would reopen the dialog.
	 */
	public void ConfirmAlert() {
		// showing interstitial ad
		if (interstitial != null)
			interstitial.show();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert !!!!!!!!");
		builder.setMessage("Do you want to Exit ?");

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainMenu.super.onBackPressed();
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
