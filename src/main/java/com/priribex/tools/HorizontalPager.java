/*
 * A ViewGroup that lays its children side by side, each as wide as itself, and scrolls between
 * them one page at a time. onInterceptTouchEvent takes the gesture only once a move passes the
 * touch slop and is more horizontal than vertical, or when a down lands during a running snap.
 * onTouchEvent then drags scrollX, kept between the first and last page. On up or cancel it picks
 * a page from the position and the fling speed. snapToScreen starts the Scroller, and
 * computeScroll steps it each frame. setActivity must come before the first snap, because
 * snapToScreen calls onScreenChange on the activity.
 */
package com.priribex.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.valtemex.priribex.booth.MainMenu;

/**
 * Pages as wide as the pager, laid side by side and shown one at a time. A horizontal drag
 * moves them; on release they snap to the nearest page, or to the next or previous one after a
 * fling. Taps and vertical moves reach the pages.
 */
public class HorizontalPager extends ViewGroup {
	/**
	 * Pixels per second, since the tracker is read with computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Milliseconds for each snap after a release.
	 */
	private static final int SNAP_DURATION = 400;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	/**
	 * downX and downY hold the down point for the slop test, and lastX holds the previous x for
	 * each move's scroll step.
	 */
	private float downX, downY, lastX;
	private boolean dragging;
	private MainMenu activity;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The activity hears of each page change through onScreenChange.
	 */
	public void setActivity(MainMenu activity) {
		this.activity = activity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured at exactly the pager's size, so every page is one pager width
		// wide, as onLayout and the page arithmetic assume.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width. With width 720, page 2 sits at 1440..2160 and
			// is shown when scrollX is 1440.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset turns false once the animation ends. Until then, postInvalidate asks
		// for another draw, which calls computeScroll again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Scrolls to the page over duration milliseconds and tells the activity.
	 */
	public void snapToScreen(int page, int duration) {
		// With no children the upper bound is -1, and max then yields page 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, duration);
		invalidate();
		// The activity is told as the animation starts, not when it ends.
		activity.onScreenChange(page);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A down during a snap is taken, so the finger catches the moving pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// A tap or a vertical move never sets dragging, so those events stay with the
			// children.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is made lazily and released on up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int maxScroll = (getChildCount() - 1) * getWidth();
			// Moving the finger left lowers x and raises scrollX, toward the next page.
			float x = getScrollX() + lastX - ev.getX();
			scrollTo((int) Math.max(0, Math.min(maxScroll, x)), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// With scrollX 900 and width 720, position is 1.25 and rounds to page 1. A fling over
			// 600 (finger moving right) gives floor, page 1. A fling under -600 gives ceil, page
			// 2.
			float position = (float) getScrollX() / getWidth();
			int page = Math.round(position);
			if (velocity > SNAP_VELOCITY) {
				page = (int) Math.floor(position);
			} else if (velocity < -SNAP_VELOCITY) {
				page = (int) Math.ceil(position);
			}
			snapToScreen(page, SNAP_DURATION);
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		// Every event is consumed once the pager has the gesture.
		return true;
	}
}
