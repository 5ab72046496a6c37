package com.pelranex.totoshop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Test helpers: pictures handed to the screens, screenshots, and waiting for worker threads. */
final class Pictures {
	private Pictures() {
	}

	/** A bitmap whose left half is red and right half blue, top rows lighter than the bottom. */
	static Bitmap halves(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int shade = y < height / 2 ? 0 : 100;
				bitmap.setPixel(x, y, x < width / 2 ? 0xff000000 | (255 - shade) << 16 : 0xff000000 | (255 - shade));
			}
		}
		return bitmap;
	}

	/** Writes bitmap as a PNG file, as a gallery would hand it over. */
	static Uri file(Bitmap bitmap, String name) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Draws view as the phone shows it and writes it under target/. */
	static void screenshot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Runs the main looper until done answers true, for up to ten seconds. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
