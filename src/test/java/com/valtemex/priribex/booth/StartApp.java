package com.valtemex.priribex.booth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: README's start command runs this alone. It opens the launcher activity with the
 * storage mounted and a network connected, lets the gallery load and writes its screen to a PNG.
 */
public class StartApp extends BoothTest {

	@Test
	public void start() throws Exception {
		MainMenu menu = mainMenu();
		idle(5);
		View screen = menu.getWindow().getDecorView();
		// createBitmap throws on a zero size, so the window must be laid out by now.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is resolved against the working directory. Printing it in absolute form shows
		// where the PNG went.
		File png = new File("target/main-menu.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main menu screen: " + png);
	}
}
