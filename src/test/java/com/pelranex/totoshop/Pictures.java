package com.pelranex.totoshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/** Test helpers: pictures handed to the screens, screenshots, touches, and waiting for worker threads. */
final class Pictures {
	/** The delete button's red. */
	static final int DELETE_RED = 0xffc62828;

	private Pictures() {
	}

	/** A bitmap whose left half is red and right half blue, the top half light (255) and the bottom dark (155). */
	static Bitmap halves(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int shade = y < height / 2 ? 255 : 155;
				bitmap.setPixel(x, y, 0xff000000 | (x < width / 2 ? shade << 16 : shade));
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

	static Bitmap shown(ImageView view) {
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static boolean hasColour(Bitmap bitmap, int colour) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int pixel : pixels) {
			if (pixel == colour) {
				return true;
			}
		}
		return false;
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

	/** A finger down at x, y and moved by dx, dy; answers whether the view took the touch. */
	static boolean drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		return taken;
	}

	static float[] matrix(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	/** Opens the colour dialog from swatch, sets its slider at index (0 is the swatch) to value, and presses button. */
	static int pickColour(View swatch, int index, int value, int button) {
		swatch.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup sliders = (ViewGroup) shadowOf(dialog).getView();
		((SeekBar) sliders.getChildAt(index)).setProgress(value);
		dialog.getButton(button).performClick();
		settle();
		return sliders.getChildCount();
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits, not running the main looper, until a worker queues message what on handler. */
	static void queued(Handler handler, int what) throws InterruptedException {
		for (int i = 0; i < 500 && !handler.hasMessages(what); i++) {
			Thread.sleep(10);
		}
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
