/*
 * Applies two bulge warps to a bitmap once, in the constructor, and leaves the result in the
 * public bitmap field. A 21 by 21 grid of vertices spans the image; warp moves each vertex toward
 * a centre point, and drawBitmapMesh redraws a snapshot of the current result through the moved
 * grid. The two centres lie a quarter of the rectangle's width left and right of its centre, and
 * the second pass works on the output of the first.
 */
package com.priribex.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

public class NewMesh extends Activity{
	
	public Bitmap mBitmap;
	private static final int WIDTH = 20;
	private static final int HEIGHT = 20;
	/**
	 * 441 vertices for a 20 by 20 cell grid; each takes two floats in mVerts and mOrig.
	 */
	private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1);
	private final float[] mVerts = new float[COUNT*2];
	/**
	 * Undistorted grid; warp always starts from it, so the two passes do not compound in the
	 * vertex positions.
	 */
	private final float[] mOrig = new float[COUNT*2];
	private final Matrix mMatrix = new Matrix();
	private final Matrix mInverse = new Matrix();

	private int mLastWarpX = -9999;
	private int mLastWarpY;
	Canvas canvas;
	public Bitmap bitmap;
	
	public NewMesh(Bitmap bit,RectF rect) {
		 mBitmap=bit;
		 // The working copy is RGB_565, so any alpha in the source is dropped.
		 bitmap=Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Config.RGB_565);
		 canvas=new Canvas(bitmap);
		 
		final float bitmapWidth = mBitmap.getWidth();
        final float bitmapHeight = mBitmap.getHeight();
        int index = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            // fy runs from 0 to the full height in 20 steps, so the last row lies on the bottom
            // edge.
            float fy = bitmapHeight * y / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
                float fx = bitmapWidth * x / WIDTH;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                index += 1;
            }
        }
        // The mesh is drawn in the bitmap's own coordinates, so the canvas is not moved: each
        // warped pass lies exactly over the picture.
        mMatrix.setTranslate(0, 0);
        mMatrix.invert(mInverse);
        setMeshBitmap(rect);
	}
	
	private void setMeshBitmap(RectF rectf) {
		
		canvas.drawBitmap(mBitmap, 0, 0,
				new Paint());
		Paint p=new Paint();
		p.setStyle(Style.STROKE);
		p.setColor(Color.GREEN); 
		// Snapshot of the current result, because the mesh draws onto the same canvas that holds
		// its source.
		Bitmap bit=Bitmap.createBitmap(bitmap);
		warp(rectf.centerX() - (rectf.width() / 4), rectf.centerY());
		canvas.concat(mMatrix);
		
		canvas.drawBitmapMesh(bit, WIDTH, HEIGHT, mVerts, 0, null, 0,
				null);
		 bit=Bitmap.createBitmap(bitmap);
		warp(rectf.centerX() + (rectf.width() / 4), rectf.centerY());
		canvas.concat(mMatrix);
		canvas.drawBitmapMesh(bit, WIDTH, HEIGHT, mVerts, 0, null, 0,
				null);

		
	}

	 private static void setXY(float[] array, int index, float x, float y) {
	        array[index*2 + 0] = x;
	        array[index*2 + 1] = y;
	    }


	private void warp(float cx, float cy) {
        // pull works out to about k divided by the distance cubed. Example: a vertex 30 px from
        // the centre gets 9900 / 900 / 30, about 0.37, and moves that share of the way in; at 20
        // px pull is about 1.24, so the vertex lands on the centre. All vertices within about 21.5
        // px collapse onto it.
        final float k = 9900.0f;

        float[] src = mOrig;
        float[] dst = mVerts;

        for (int i = 0; i < COUNT*2; i += 2) {
            float x = src[i+0];
            float y = src[i+1];
            float dx = cx - x;
            float dy = cy - y;
            float dd = dx*dx + dy*dy;
            float d = (float)Math.sqrt(dd);
            // The small constant keeps a vertex lying exactly on the centre from dividing by zero.
            float pull = k / (dd + 0.0001f);

            pull /= (d + 0.0001f);

            if (pull >= 1.0f) {
                dst[i+0] = cx;
                dst[i+1] = cy;
            } else {
                dst[i+0] = x + dx * pull;
                dst[i+1] = y + dy * pull;
            }
        }
    }
	 
}
