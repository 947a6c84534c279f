package com.valtemex.priribex.booth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * The device's state and the app's own ways between its screens, shared by the screen tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoothTest {

	@Before
	public void device() {
		// Saving needs mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		online(true);
		// Background work runs at once; its results still reach the screen through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void online(boolean connected) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** Writes a picture of one colour with a white top quarter under the external storage. */
	static File picture(String path, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The top height / 4 rows, e.g. rows 0 to 99 of a 300 x 400 picture. width * height / 4
		// pixels always cover them.
		bitmap.setPixels(white(width * height / 4), 0, width, 0, 0, width, height / 4);
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static int[] white(int count) {
		int[] pixels = new int[count];
		Arrays.fill(pixels, Color.WHITE);
		return pixels;
	}

	static boolean isWhite(int pixel) {
		// Above 240 per channel, so scaled or JPEG-compressed white still counts.
		return Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240;
	}

	/** Starts the launcher activity as the launcher does. */
	static MainMenu mainMenu() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		// Started with the launcher's own intent, so the activity sees what a real launch gives
		// it.
		return (MainMenu) Robolectric.buildActivity(MainMenu.class, launch).setup().get();
	}

	/** Starts the screen that the activity opened last, checking which one it is. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call takes the next started intent off the queue.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle(int seconds) {
		// Runs main-looper tasks due within that many seconds. 0 runs those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
