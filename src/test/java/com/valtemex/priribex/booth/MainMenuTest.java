/*
 * Tests the main menu: the picture pager, the option buttons, rating, sharing the app, the exit
 * dialog, the ad banner and the start button. galleryOfSix writes six solid-colour pictures to the
 * baldPick folder before the menu opens, and pictures keeps their files so deletes can be checked.
 * shownColour reads a page's centre pixel to tell which picture it shows. The pager's child 0 is
 * an opening page with no picture, and the saved pictures follow it.
 */
package com.valtemex.priribex.booth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainMenuTest extends BoothTest {
	/**
	 * Each picture is one solid colour, so its centre pixel shows which picture a page holds.
	 */
	private static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
			Color.CYAN, Color.MAGENTA };
	/**
	 * Indexed like COLOURS: pictures[i] holds COLOURS[i].
	 */
	private final File[] pictures = new File[COLOURS.length];

	/** Six saved pictures, the last one the newest; the menu opened and two seconds gone. */
	private MainMenu galleryOfSix() throws Exception {
		for (int i = 0; i < COLOURS.length; i++) {
			// The names differ only in the final digit i, so the picture with index 5 is the
			// newest.
			pictures[i] = picture("Android/data/PririBex/baldPick/CombBald100000000000" + i
					+ ".jpg", 1600, 1200, COLOURS[i]);
		}
		MainMenu menu = mainMenu();
		idle(4);
		// What drawing the pager does at each frame.
		menu.hPager.computeScroll();
		return menu;
	}

	/**
	 * Reads the centre pixel of the bitmap shown by pager child page.
	 */
	private static int shownColour(MainMenu menu, int page) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) menu.hPager.getChildAt(page))
				.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Five moves 20 ms apart at mid-height, then the lift at 100 ms; from 600 to 100 the moves are
	 * at x 500, 400, 300, 200 and 100.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int step = 1; step <= 5; step++) {
			float x = fromX + (toX - fromX) * step / 5;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20,
					MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void opensWithTheFiveNewestPicturesAndSnapsToTheFirst() throws Exception {
		MainMenu menu = galleryOfSix();
		assertTrue(menu.findViewById(R.id.startbtn).isShown());
		assertTrue(menu.findViewById(R.id.ratebtn).isShown());
		assertTrue(menu.findViewById(R.id.sharelinkbtn).isShown());
		// The opening page plus the five newest pictures: red, the oldest, is left out.
		assertEquals(6, menu.hPager.getChildCount());
		// Newest first: magenta (index 5) at child 1 and green (index 1) at child 5.
		assertEquals(Color.MAGENTA, shownColour(menu, 1));
		assertEquals(Color.GREEN, shownColour(menu, 5));
		Bitmap first = ((BitmapDrawable) ((ImageView) menu.hPager.getChildAt(1)).getDrawable())
				.getBitmap();
		// 1600 x 1200 sampled by two still covers the fit in 95% x 35% of a 720 x 1280 screen.
		assertEquals(800, first.getWidth());
		// Scrolled by exactly one page width, the pager rests on child 1, the newest picture.
		assertEquals(menu.hPager.getWidth(), menu.hPager.getScrollX());
	}

	@Test
	public void galleryTapSwipeDeleteAndShare() throws Exception {
		MainMenu menu = galleryOfSix();
		View optionMenu = menu.findViewById(R.id.optionmenu);
		menu.hPager.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, optionMenu.getVisibility());
		// Tapping the same picture again hides the option menu.
		menu.hPager.getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, optionMenu.getVisibility());

		// A 500 px swipe to the left moves to the next page, child 2, which shows pictures[4].
		swipe(menu.hPager, 600, 100);
		menu.hPager.getChildAt(2).performClick();
		menu.findViewById(R.id.sharebtn).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Pictures are shared as image/png, even though they are saved as .jpg.
		assertEquals("image/png", share.getType());
		assertEquals(Uri.fromFile(pictures[4]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		menu.findViewById(R.id.deletebtn).performClick();
		assertFalse(pictures[4].exists());
		assertTrue(pictures[5].exists());
		// Only the selected picture's file is deleted, and its page leaves the pager.
		assertEquals(5, menu.hPager.getChildCount());
		assertEquals("Image has deleted successfully from sd card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateOpensTheStorePage() {
		MainMenu menu = mainMenu();
		menu.findViewById(R.id.ratebtn).performClick();
		Intent rate = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.valtemex.priribex.booth", rate.getDataString());
	}

	@Test
	public void shareAppSendsTheStoreLink() {
		MainMenu menu = mainMenu();
		menu.findViewById(R.id.sharelinkbtn).performClick();
		Intent share = shadowOf(menu).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("details?id=com.valtemex.priribex.booth"));
	}

	@Test
	public void backAsksBeforeExitAndTheAdsAreSetUp() {
		MainMenu menu = mainMenu();
		RelativeLayout adLayout = menu.findViewById(R.id.ad_layout);
		// Online, the ad layout holds an AdView as its first child.
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		menu.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Exit ?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// No keeps the menu open; Yes in the second dialog closes it.
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle(0);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void startOpensTheHelpScreen() {
		MainMenu menu = mainMenu();
		menu.findViewById(R.id.startbtn).performClick();
		assertTrue(next(menu, HelpMenu.class) != null);
		// Start opens the help screen and closes the menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void offlineAndOnTheOpeningPageNothingIsSentOrDeleted() throws Exception {
		online(false);
		File saved = picture("Android/data/PririBex/baldPick/CombBald1000000000000.jpg", 200,
				200, Color.RED);
		MainMenu menu = mainMenu();
		// Offline, no ad view is added.
		assertEquals(0, ((RelativeLayout) menu.findViewById(R.id.ad_layout)).getChildCount());
		menu.findViewById(R.id.ratebtn).performClick();
		assertEquals("Please enable wifi or data from settings", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.sharelinkbtn).performClick();
		// Offline, sharing the app starts nothing.
		assertNull(shadowOf(menu).getNextStartedActivity());

		// On the opening page Share and Delete have no picture.
		menu.findViewById(R.id.sharebtn).performClick();
		menu.findViewById(R.id.deletebtn).performClick();
		assertTrue(saved.exists());
		// Opening page plus the one saved picture; the share and delete clicks on the opening page
		// left both in place.
		assertEquals(2, menu.hPager.getChildCount());

		idle(3);
		// After the wait, tapping the picture selects it, so Share then reaches the network check.
		menu.hPager.getChildAt(1).performClick();
		menu.findViewById(R.id.sharebtn).performClick();
		assertEquals("No Internet Connection !", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
