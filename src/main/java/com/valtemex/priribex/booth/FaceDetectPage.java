/*
 * Lets the user place eye, eyebrow and ear markers on a face photo and builds a bald-headed
 * version of that face. LoadImage decodes the photo named in the intent extras off the main thread
 * and passes it through ImageWork.getFace. It keeps the result in StaticItems.resultBitmap and
 * hands it to the FaceDetectView. The mode field, mirrored into faceImg.mode, steps through EYE,
 * EYEBROW, EAR and APPLY, and setMenu matches the buttons and hints to it. Apply reads each
 * feature's rect pair, tints a bald drawable with skin sampled above the brows, lays it over the
 * face and stores the crop in StaticItems.baldBitmap before FinalPage opens.
 */
package com.valtemex.priribex.booth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priribex.custom.FaceDetectView;
import com.priribex.tools.StaticItems;
import com.priribex.utils.BitmapUtils;
import com.priribex.utils.ImageWork;
import com.priribex.utils.ScalingUtilities;

import java.io.File;

public class FaceDetectPage extends Activity {

	LinearLayout menuLayout;
	FaceDetectView faceImg;
	Button nextBtn, applyBtn, earsBtn, eyebrowsBtn, eyesBtn;
	ImageView earText, eyebrowText, eyeText, applyText;
	RectF leftEar, rightEar, leftEye, rightEye, leftBrow, rightBrow;
	/**
	 * Mode codes shared with FaceDetectView.mode; the next button walks them in ascending order
	 * EYE, EYEBROW, EAR, APPLY.
	 */
	final byte EAR = 3, EYEBROW = 2, EYE = 1, APPLY = 4;
	byte mode = EYE;
	int[] baldImage = {R.drawable.bald_1,R.drawable.bald_2,R.drawable.bald_3,R.drawable.bald_4,R.drawable.bald};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_detect_page);
		// Starts the background load before the views are looked up; onPostExecute runs later on
		// the main thread, after onCreate has set faceImg.
		getBitmap();
		
		faceImg = findViewById(R.id.detectface);
		menuLayout = findViewById(R.id.adjustmenu);
		faceImg.mode=EYE;
		
		earText = findViewById(R.id.earhint);
		eyebrowText = findViewById(R.id.eyebrowhint);
		eyeText = findViewById(R.id.eyehint);
		applyText = findViewById(R.id.applyhint);

		nextBtn = findViewById(R.id.nextbtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation scale = AnimationUtils.loadAnimation(
						FaceDetectPage.this, R.anim.scale_in_anim);
				v.startAnimation(scale);
				// From EYE (1) each press steps to EYEBROW (2), EAR (3), then APPLY (4), where
				// setMenu hides this button; the reset branch takes any value above APPLY back to
				// EYE.
				if (mode > APPLY) {
					mode = EYE;
					faceImg.mode = mode;
					faceImg.createRects();
					faceImg.invalidate();
				} else {
					mode++;
					faceImg.mode = mode;
					faceImg.createRects();
					faceImg.invalidate();
				}
				setMenu();
			}
		});

		applyBtn = findViewById(R.id.applybtn);
		applyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation scale = AnimationUtils.loadAnimation(
						FaceDetectPage.this, R.anim.scale_in_anim);
				v.startAnimation(scale);
				
				// getMarkRect must run first because getBaldFace, topImage and getColorBald read
				// the rect fields it fills.
				getMarkRect();
				getBaldFace();
				finish();
				Intent i = new Intent(FaceDetectPage.this, FinalPage.class);
				overridePendingTransition(R.anim.scale_out_anim,
						R.anim.scale_in_anim);
				startActivity(i);
			}
		});

		earsBtn = findViewById(R.id.earbtn);
		earsBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mode = EAR;
				faceImg.mode = mode;
				faceImg.createRects();
				faceImg.invalidate();
				setMenu();
			}
		});
		eyebrowsBtn = findViewById(R.id.eyebrowbtn);
		eyebrowsBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mode = EYEBROW;
				faceImg.mode = mode;
				faceImg.createRects();
				faceImg.invalidate();
				setMenu();
			}
		});
		eyesBtn = findViewById(R.id.eyebtn);
		eyesBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mode = EYE;
				faceImg.mode = mode;
				faceImg.createRects();
				faceImg.invalidate();
				setMenu();
			}
		});
		
		setPosition();
	}

	private void getBitmap() {
		Bundle bun = getIntent().getExtras();
		// path names the photo file to decode; an id of 2 makes LoadImage delete that file after
		// loading.
		String path=bun.getString("path");
		int id=bun.getInt("id");
		new LoadImage(getBaseContext(),id).execute(path);
	}

	protected void getMarkRect() {
		// For each feature the mode is set and createRects is called before the pair is read,
		// index 0 as left and 1 as right; faceImg is left in EAR mode afterwards.
		faceImg.mode = EYE;
		faceImg.createRects();
		leftEye = faceImg.smallRect[0];
		rightEye = faceImg.smallRect[1];

		faceImg.mode = EYEBROW;
		faceImg.createRects();
		leftBrow = faceImg.smallRect[0];
		rightBrow = faceImg.smallRect[1];

		faceImg.mode = EAR;
		faceImg.createRects();
		leftEar = faceImg.smallRect[0];
		rightEar = faceImg.smallRect[1];
	}

	protected void getBaldFace() {
		Paint p = new Paint();
		Bitmap topBitmap = topImage();
		// Strip height is the brow-centre distance divided by 1.2, so 120 px gives 100 px; it must
		// fit inside topBitmap for Bitmap.createBitmap.
		float height = (getDistance(new PointF(leftBrow.centerX(), leftBrow
				.centerY()), new PointF(rightBrow.centerX(), rightBrow
				.centerY())))/1.2f;

		// RGB_565 has no alpha channel, so the composed face is opaque.
		Bitmap baldFaceBit = Bitmap.createBitmap(topBitmap.getWidth(),
				topBitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas can = new Canvas(baldFaceBit);
		Bitmap bald = Bitmap.createBitmap(topBitmap, 0, 0, topBitmap.getWidth(),
				(int) height);

		Bitmap imgBitmap = ScalingUtilities.createScaledBitmap(
				StaticItems.resultBitmap, topBitmap.getWidth(),
				topBitmap.getHeight(), ScalingUtilities.ScalingLogic.CROP);
		
		// The plain face is drawn first so the blurred strip below blends over it.
		can.drawBitmap(imgBitmap, 0, 0, null);
		
		p.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
		// Places the strip so its bottom edge meets the top of the left brow: a brow top of 150
		// and a strip of 100 put it at y 50, which can be negative near the image top.
		float top = leftBrow.top - bald.getHeight();
		can.drawBitmap(bald, 0, top, p);
		
		// Crops from the top of the strip down to the bottom of the image, so the result height is
		// the full height minus top; a strip that starts above the image keeps the whole image.
		top = Math.max(0, top);
		StaticItems.baldBitmap = Bitmap.createBitmap(baldFaceBit, 0, (int) (top),
				baldFaceBit.getWidth(), (int) (baldFaceBit.getHeight() - top));

	}

	private Bitmap makeSkin(Bitmap skinBitmap, int w, int h) {
		// Fills a w by h ARGB canvas by repeating skinBitmap in both directions; a 300 by 100 tile
		// on a 300 by 250 canvas repeats two and a half times downward.
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();

		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);

		paint.setShader(new BitmapShader(skinBitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT));

		canvas.drawPaint(paint);
		return result;
	}

	private void setPosition() {
		Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.imagearea);

		// Sizes the menu to the decoded imagearea drawable's width, the same bitmap whose size
		// topImage uses for the working face.
		menuLayout.getLayoutParams().width = imgBitmap.getWidth();
	}

	protected Bitmap topImage() {
		Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.imagearea);
		// The drawable only supplies the target size; the face bitmap is cropped to fill it.
		imgBitmap = ScalingUtilities.createScaledBitmap(StaticItems.resultBitmap, imgBitmap.getWidth(),
				imgBitmap.getHeight(),ScalingUtilities.ScalingLogic.CROP);
		Bitmap baldBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bald);

		float eyebrowDistance = getDistance(new PointF(leftBrow.centerX(),
				leftBrow.centerY()), new PointF(rightBrow.centerX(),
				rightBrow.centerY()));
		// Sample band above the brows, with a height of eyebrow distance divided by 2.5. For
		// example, 100 px gives a 40 px band, which is used as the skin colour source. Near the
		// image top the band starts at the top.
		RectF sampleRect = new RectF(leftEar.left, Math.max(0, leftBrow.top
				- (eyebrowDistance / 2.5f)), rightEar.right, leftBrow.top);
		// Tints the bald shape with skin sampled above the brows before it is laid over the face.
		baldBitmap = getColorBald(baldBitmap, imgBitmap, sampleRect);

		Bitmap canBitmap = Bitmap.createBitmap(imgBitmap.getWidth(),
				imgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(canBitmap);

		can.drawBitmap(imgBitmap, 0, 0, null);
		// The tinted shape is placed at the left ear's outer edge and at the very top of the
		// canvas.
		can.drawBitmap(baldBitmap, leftEar.left, 0, null);
		return canBitmap;
	}

	private Bitmap getColorBald(Bitmap baldBitmap, Bitmap imgBitmap, RectF rect) {
		// earDistance runs from the left ear's top-right corner to the right ear's top-left corner
		// and becomes the bald shape's height; its width spans both ears' outer edges.
		float earDistance = getDistance(new PointF(leftEar.right,
				leftEar.top), new PointF(rightEar.left, rightEar.top));
		RectF baldRect = new RectF(leftEar.left, leftBrow.top - earDistance,
				rightEar.right, leftBrow.top);

		Bitmap scaledBald = Bitmap.createScaledBitmap(baldBitmap,
				(int) baldRect.width(), (int) baldRect.height(), false);
		Bitmap skinSample = Bitmap.createBitmap(imgBitmap, (int) rect.left,
				(int) rect.top, (int) rect.width(), (int) rect.height());

		float height = (getDistance(new PointF(leftBrow.centerX(), leftBrow
				.centerY()), new PointF(rightBrow.centerX(), rightBrow
				.centerY())))/1.2f;

		// The sample is stretched to the bald width and to a band as high as the brow distance
		// over 1.2, then tiled to cover the whole shape.
		Bitmap skin = Bitmap.createScaledBitmap(skinSample, scaledBald.getWidth(),
				(int) height, false);
		skin = makeSkin(skin, scaledBald.getWidth(), scaledBald.getHeight());

		Bitmap drawBit = Bitmap.createBitmap(scaledBald.getWidth(),
				scaledBald.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(drawBit);
		Paint p = new Paint();
		p.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
		p.setDither(true);
		p.setFilterBitmap(true);
		p.setAntiAlias(true);
		// The bald shape is drawn first so its coverage decides where the SRC_ATOP passes below
		// may paint.
		can.drawBitmap(scaledBald, 0, 0, p);

		p.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
		// SRC_ATOP keeps the skin only over pixels the bald shape already covers, and the tiled
		// skin is drawn five times with this paint.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		for (int i = 1; i <= 5; i++)
			can.drawBitmap(skin, 0, 0, p);

		return drawBit;
	}

	private float getDistance(PointF p1, PointF p2) {
		// Euclidean distance, so (0,0) to (3,4) gives 5.
		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		return (float) Math.sqrt((x * x) + (y * y));
	}

	protected void setMenu() {
		// Each mode hides its own shortcut button as INVISIBLE so the row keeps its spacing, and
		// shows only its own hint. Next stays visible except in APPLY, where the apply button
		// replaces it; mode values outside the four codes change nothing.
		switch (mode) {
		case EYE:
			earsBtn.setVisibility(View.VISIBLE);
			eyesBtn.setVisibility(View.INVISIBLE);
			eyebrowsBtn.setVisibility(View.VISIBLE);

			earText.setVisibility(View.GONE);
			eyeText.setVisibility(View.VISIBLE);
			applyText.setVisibility(View.GONE);
			eyebrowText.setVisibility(View.GONE);

			nextBtn.setVisibility(View.VISIBLE);
			applyBtn.setVisibility(View.GONE);
			break;
		case EYEBROW:
			earsBtn.setVisibility(View.VISIBLE);
			eyesBtn.setVisibility(View.VISIBLE);
			eyebrowsBtn.setVisibility(View.INVISIBLE);

			earText.setVisibility(View.GONE);
			eyeText.setVisibility(View.GONE);
			applyText.setVisibility(View.GONE);
			eyebrowText.setVisibility(View.VISIBLE);

			nextBtn.setVisibility(View.VISIBLE);
			applyBtn.setVisibility(View.GONE);
			break;
		case EAR:
			earsBtn.setVisibility(View.INVISIBLE);
			eyesBtn.setVisibility(View.VISIBLE);
			eyebrowsBtn.setVisibility(View.VISIBLE);

			earText.setVisibility(View.VISIBLE);
			eyeText.setVisibility(View.GONE);
			applyText.setVisibility(View.GONE);
			eyebrowText.setVisibility(View.GONE);

			nextBtn.setVisibility(View.VISIBLE);
			applyBtn.setVisibility(View.GONE);
			break;
		case APPLY:
			earsBtn.setVisibility(View.VISIBLE);
			eyesBtn.setVisibility(View.VISIBLE);
			eyebrowsBtn.setVisibility(View.VISIBLE);

			earText.setVisibility(View.GONE);
			eyeText.setVisibility(View.GONE);
			applyText.setVisibility(View.VISIBLE);
			eyebrowText.setVisibility(View.GONE);

			nextBtn.setVisibility(View.GONE);
			applyBtn.setVisibility(View.VISIBLE);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		
	// Back asks for confirmation instead of leaving at once.
	ConfirmAlert();
		
	}
	public void ConfirmAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert !!!!!!!!");
		builder.setMessage("Do you want to Restart ?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes finishes this page, opens MainMenu, then runs the default back
						// handling.
						finish();
						Intent i = new Intent(FaceDetectPage.this,
								MainMenu.class);
						overridePendingTransition(R.anim.scale_out_anim,
								R.anim.scale_in_anim);
						startActivity(i);
						FaceDetectPage.super.onBackPressed();

					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// No only closes the dialog and stays on the page.
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public class LoadImage extends AsyncTask<String, Void, Bitmap> {
		ProgressDialog progress;
		String path;
		int fno;

		public LoadImage(Context baseContext, int fileNo) {
			// onPreExecute replaces this dialog with one shown on the activity, and that one is
			// dismissed in onPostExecute.
			progress = new ProgressDialog(baseContext);
			fno=fileNo;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until the load finishes.
			progress = ProgressDialog.show(FaceDetectPage.this, "",
					"Wait....", true, false, null);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			path=params[0];
			// Decodes within a square of half the screen height, applies setRotation using the
			// file path, fits the result into 80% of screen width by 60% of its height, then
			// passes it to ImageWork.getFace; a 1080 by 1920 screen gives a 960 square, then an
			// 864 by 1152 box.
			Bitmap bmp=ScalingUtilities.decodeResource(params[0], StaticItems.screenHeight/2, StaticItems.screenHeight/2, ScalingUtilities.ScalingLogic.FIT);
			bmp=BitmapUtils.setRotation(bmp, params[0]);
			return ImageWork.getFace(ScalingUtilities.createScaledBitmap(bmp, (int) (StaticItems.screenWidth * .8f), (int) (StaticItems.screenHeight * .6f), ScalingUtilities.ScalingLogic.FIT));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			progress.dismiss();
			// Stored statically so topImage and getBaldFace can later build scaled copies from it.
			StaticItems.resultBitmap = result;
			faceImg.setBitmap(StaticItems.resultBitmap);
			// Only loads with id 2 delete their source file, after it has been decoded.
			if (fno==2) {
				new File(path).delete();
			}
		}
	}
}
