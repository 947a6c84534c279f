/*
 * Shows a photo cropped to a fixed frame and lets the user drag a pair of feature overlays over
 * it, with mode choosing eyes (1), eyebrows (2) or ears (3). setBitmap must run first: it builds
 * the square backing bitmap canBitmap, loads the overlay images and places both overlays at fixed
 * offsets around mid. A touch picks one of the two smallRect boxes, moves it within boundary and
 * sets touchRect. While touchRect is set, onDraw copies the photo area around that box into a
 * masked preview drawn in bigRect above it, and on release the box's corner is written back to
 * rectPoints.
 */
package com.priribex.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.priribex.utils.ImageWork;
import com.priribex.utils.ScalingUtilities;
import com.priribex.utils.ScalingUtilities.ScalingLogic;
import com.valtemex.priribex.booth.R;

public class FaceDetectView extends ImageView {

	/**
	 * Top-left corners of the overlays: indices 0 and 1 for eyes, 2 and 3 for ears, 4 and 5 for
	 * eyebrows; createRects reads them and setRectPoints writes them back after a drag.
	 */
	public PointF[] rectPoints = new PointF[6];
	public PointF mid;
	/**
	 * Current on-screen boxes of the left (0) and right (1) overlay for the active mode; touchRect
	 * indexes them.
	 */
	public RectF[] smallRect = new RectF[2];
	/**
	 * Per overlay, where the preview is drawn (bigRect) and which part of canBitmap it copies
	 * (transRect); createBigRect rebuilds both.
	 */
	RectF[] bigRect = new RectF[2];
	RectF[] transRect = new RectF[2];
	Paint sPaint, bPaint;
	RectF boundary;
	public byte mode;
	float left, top, right, botom;
	int width, height;
	Bitmap sEye, sEarLeft, sEarRight, sEyebrowLeft, sEyebrowRight;
	Bitmap imgBitmap;
	/**
	 * Index of the overlay being dragged, or -1 when none; it also indexes bigRect and transRect.
	 */
	byte touchRect = -1;
	Bitmap canBitmap;

	public FaceDetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceDetectView(Context context) {
		super(context);
	}

	public void setBitmap(Bitmap bit) {
		// The drawable only supplies the target frame size; the next statement replaces the
		// decoded image with the cropped photo.
		imgBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.imagearea);
		width = imgBitmap.getWidth();
		height = imgBitmap.getHeight();

		imgBitmap = ScalingUtilities.createScaledBitmap(bit, 
				imgBitmap.getWidth(), imgBitmap.getHeight(), ScalingLogic.CROP);

		// Square of side height with a black fill; the photo is drawn at the top-left, so any
		// width beyond height is cut off and any shortfall stays black.
		canBitmap = Bitmap.createBitmap(height, height, Config.ARGB_8888);
		canBitmap.eraseColor(Color.BLACK);
		Canvas can = new Canvas(canBitmap);
		can.drawBitmap(imgBitmap, 0, 0, new Paint());

		sPaint = new Paint();
		sPaint.setColor(Color.GREEN);
		sPaint.setAntiAlias(true);
		sPaint.setStyle(Paint.Style.STROKE);
		sPaint.setStrokeWidth(5);

		bPaint = new Paint();
		bPaint.setAntiAlias(true);
		// The preview paint starts fully transparent, and its alpha also applies to the bitmap
		// drawn with it, so the preview is hidden until a touch turns it green.
		bPaint.setColor(Color.TRANSPARENT);
		bPaint.setStyle(Paint.Style.STROKE);
		bPaint.setStrokeWidth(5);

		// Inset 5 px from the photo edges; a move that would push an overlay past it is ignored.
		boundary = new RectF(5, 5, imgBitmap.getWidth()-5,
				imgBitmap.getHeight()-5);
		mid = new PointF(width * 0.42f, height * 0.4f);
		sEye = BitmapFactory.decodeResource(getResources(), R.drawable.seye);
		sEarLeft = ImageWork.getFlipImage(BitmapFactory.decodeResource(
				getResources(), R.drawable.sear), 1);
		sEarRight = BitmapFactory.decodeResource(getResources(), R.drawable.sear);
		sEyebrowLeft = ImageWork.getFlipImage(BitmapFactory.decodeResource(
				getResources(), R.drawable.seyebrow), 1);
		sEyebrowRight = BitmapFactory.decodeResource(getResources(),
				R.drawable.seyebrow);
		setPoints();
		createRects();
		invalidate();
	}

	private void setPoints() {
		// Eye
		rectPoints[0] = new PointF(mid.x - (width / 6), mid.y);
		rectPoints[1] = new PointF(mid.x + (width / 14), mid.y);

		// Ear
		rectPoints[2] = new PointF(rectPoints[0].x - 100, mid.y + 50);
		rectPoints[3] = new PointF(rectPoints[1].x + 100, mid.y + 50);

		// Eyebrow
		rectPoints[4] = new PointF(rectPoints[0].x - 10, mid.y - 20);
		rectPoints[5] = new PointF(rectPoints[1].x - 10, mid.y - 20);

	}

	public void createRects() {
		// Boxes take the overlay bitmap's own pixel size; a mode other than 1 to 3 leaves
		// smallRect as it was.
		if (mode == 1) {

			smallRect[0] = new RectF(rectPoints[0].x, rectPoints[0].y,
					rectPoints[0].x + sEye.getWidth(), rectPoints[0].y
							+ sEye.getHeight());
			smallRect[1] = new RectF(rectPoints[1].x, rectPoints[1].y,
					rectPoints[1].x + sEye.getWidth(), rectPoints[1].y
							+ sEye.getHeight());
		}

		if (mode == 2) {

			smallRect[0] = new RectF(rectPoints[4].x, rectPoints[4].y,
					rectPoints[4].x + sEyebrowLeft.getWidth(), rectPoints[4].y
							+ sEyebrowLeft.getHeight());
			smallRect[1] = new RectF(rectPoints[5].x, rectPoints[5].y,
					rectPoints[5].x + sEyebrowRight.getWidth(), rectPoints[5].y
							+ sEyebrowRight.getHeight());
		}
		if (mode == 3) {

			smallRect[0] = new RectF(rectPoints[2].x, rectPoints[2].y,
					rectPoints[2].x + sEarLeft.getWidth(), rectPoints[2].y
							+ sEarLeft.getHeight());
			smallRect[1] = new RectF(rectPoints[3].x, rectPoints[3].y,
					rectPoints[3].x + sEarRight.getWidth(), rectPoints[3].y
							+ sEarRight.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != imgBitmap) {

			canvas.drawBitmap(canBitmap, 0, 0, new Paint());

			if (mode == 1) {
				canvas.drawBitmap(sEye, null, smallRect[0], sPaint);
				canvas.drawBitmap(sEye, null, smallRect[1], sPaint);
			}
			if (mode == 2) {
				canvas.drawBitmap(sEyebrowLeft, null, smallRect[0], sPaint);
				canvas.drawBitmap(sEyebrowRight, null, smallRect[1], sPaint);
			}
			if (mode == 3) {
				canvas.drawBitmap(sEarLeft, null, smallRect[0], sPaint);
				canvas.drawBitmap(sEarRight, null, smallRect[1], sPaint);
			}

			// With no overlay touched, touchRect is -1, so the indexing throws and the empty catch
			// skips the preview; the same catch absorbs a crop that falls outside canBitmap.
			try {
				Bitmap temp = Bitmap.createBitmap(canBitmap,
						(int) transRect[touchRect].left,
						(int) transRect[touchRect].top,
						(int) transRect[touchRect].width(),
						(int) transRect[touchRect].height());

				// A crop clamped at the left edge is narrower than bigRect, so it is padded to
				// keep the feature in the same place.
				if (transRect[touchRect].left == 0) {
					temp = getNewBitmap(touchRect, temp);
				}
				temp = getBigImage(temp);
				canvas.drawBitmap(temp, null, bigRect[touchRect], bPaint);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Passes the crop, the active overlay image and an integer scaled from the preview width to
	 * ImageWork.getRoundedCornerBitmap: half the width for eyes, 10 percent for eyebrows and 27
	 * percent for ears, with touchRect choosing the left or right image.
	 */
	private Bitmap getBigImage(Bitmap temp) {

		if (mode == 1) {
			temp = ImageWork.getRoundedCornerBitmap(temp, sEye,
					(int) bigRect[touchRect].width() / 2);
		}
		if (mode == 2) {
			if (touchRect == 0)
				temp = ImageWork.getRoundedCornerBitmap(temp, sEyebrowLeft,
						(int) (bigRect[touchRect].width() * 0.1f));
			else
				temp = ImageWork.getRoundedCornerBitmap(temp, sEyebrowRight,
						(int) (bigRect[touchRect].width() * 0.1f));
		}
		if (mode == 3) {
			if (touchRect == 0)
				temp = ImageWork.getRoundedCornerBitmap(temp, sEarLeft,
						(int) (bigRect[touchRect].width() * 0.27f));
			else
				temp = ImageWork.getRoundedCornerBitmap(temp, sEarRight,
						(int) (bigRect[touchRect].width() * 0.27f));

		}

		return temp;

	}

	/**
	 * Builds a bigRect-sized blue bitmap and draws the clamped crop right-aligned on it. Example:
	 * a box at left 20 and width 50 gives a crop from 0 to 120 against a 150-wide preview, so the
	 * crop is drawn at x 30.
	 */
	private Bitmap getNewBitmap(byte index, Bitmap source) {

		Bitmap temp = Bitmap.createBitmap(
				(int) (bigRect[index].width()), (int) (bigRect[index]
						.height()), Config.ARGB_8888);
		temp.eraseColor(Color.BLUE);
		Canvas can = new Canvas(temp);
		int l = (int) (bigRect[index].width() - transRect[index].width());

		can.drawBitmap(source, l, 0, new Paint());
		return temp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Each event first makes the preview paint opaque green; ACTION_UP turns it transparent
		// again.
		bPaint.setColor(Color.TRANSPARENT);
		bPaint.setColor(Color.GREEN);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			// Only the first box under the finger is taken, so the left overlay wins where the two
			// overlap.
			for (byte i = 0; i < 2; i++)
				if (smallRect[i].contains(event.getX(), event.getY())) {

					touchRect = i;
					createBigRect(event.getY());

					Log.e("touch", "here");
					break;
				}
			bPaint.setColor(Color.GREEN);
			break;
			
		case MotionEvent.ACTION_UP:
			bPaint.setColor(Color.TRANSPARENT);
			// The final corner is stored only if the gesture began on an overlay.
			if (touchRect >= 0)
				setRectPoints(event.getX(), event.getY());
			touchRect = -1;
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves made with more than one finger are ignored.
			if(event.getPointerCount()==1){
			if (touchRect >= 0) {

				// Centres the box on the finger, but if any edge would reach boundary the old
				// coordinates are kept, so the box stops instead of sliding along the edge.
				float l = event.getX() - smallRect[touchRect].width() / 2;
				float t = event.getY() - smallRect[touchRect].height() / 2;
				float le = smallRect[touchRect].left;
				float to = smallRect[touchRect].top;
				float ri = smallRect[touchRect].right;
				float bo = smallRect[touchRect].bottom;

				if (l > boundary.left && t > boundary.top
						&& (l + smallRect[touchRect].width()) < boundary.right
						&& (t + smallRect[touchRect].height()) < boundary.bottom) {
					le = l;
					to = t;
					ri = l + smallRect[touchRect].width();
					bo = t + smallRect[touchRect].height();
				}
				smallRect[touchRect].set(le, to, ri, bo);

				// The preview follows the box on every move.
				createBigRect(event.getY());
			}
			}
			break;
		}
		// Redraws after every event and returns true so the view keeps receiving the rest of the
		// gesture.
		invalidate();
		return true;
	}

	/**
	 * The preview area is three box widths wide, from one width left of the box to one width right
	 * of it, and three heights tall, ending one height above the box. The copied region has the
	 * same horizontal span but runs from one height above the box to one height below it and is
	 * clamped to canBitmap. Clamping at the top or right shrinks the copy without padding; only a
	 * clamped left edge is padded, by getNewBitmap.
	 */
	private void createBigRect(float y) {
		float l = smallRect[touchRect].left - smallRect[touchRect].width();
		float t = smallRect[touchRect].top - (smallRect[touchRect].height() * 4);
		float r = smallRect[touchRect].right + smallRect[touchRect].width();
		float b = smallRect[touchRect].top - (smallRect[touchRect].height());

		bigRect[touchRect] = new RectF(l, t, r, b);

		l = smallRect[touchRect].left - smallRect[touchRect].width();
		if (l < 0)
			l = 0;
		t = smallRect[touchRect].top - (smallRect[touchRect].height());
		if (t < 0)
			t = 0;
		r = smallRect[touchRect].right + smallRect[touchRect].width();
		if (r > canBitmap.getWidth())
			r = canBitmap.getWidth();

		 botom = smallRect[touchRect].top
				+ (smallRect[touchRect].height() * 2);
		if (botom > canBitmap.getHeight())
			botom = canBitmap.getHeight();

		transRect[touchRect] = new RectF(l, t, r, botom);
	}

	/**
	 * Copies the dragged box's corner into the rectPoints slot for the active mode: offset 0 for
	 * eyes, 4 for eyebrows and 2 for ears.
	 */
	private void setRectPoints(float x, float y) {
		if (mode == 1)
			rectPoints[touchRect].set(smallRect[touchRect].left,
					smallRect[touchRect].top);
		if (mode == 2)
			rectPoints[touchRect + 4].set(smallRect[touchRect].left,
					smallRect[touchRect].top);
		if (mode == 3)
			rectPoints[touchRect + 2].set(smallRect[touchRect].left,
					smallRect[touchRect].top);
	}
}
