/*
 * Robolectric tests for the save screen, for settings kept between runs and for sampled image
 * reading, sharing state through the GlobalData singleton. The first test puts a bitmap in
 * GlobalData, opens SaveActivity and saves it while MediaProvider, registered under the media
 * store's authority, records scan requests in its static list. It then forces a failed save,
 * follows the three continue buttons and presses Back. The second test saves settings, swaps the
 * singleton by reflection and starts the menu, which must reload them. The third checks the widths
 * readImageWithSampling returns.
 */
package com.pelranex.totoshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixronor.GlobalData;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	/** The media store, as far as the scanner uses it: it notes each file it is asked to scan. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so the test reads it without a provider instance; it collects the argument of
		 * every call, and the test expects the saved file's path among them.
		 */
		static final List<String> scanned = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Only call records anything; the other methods return fixed values so the provider
			// can be registered at all.
			scanned.add(arg);
			return null;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Taken when the test object is built; settingsSurviveARestart replaces the singleton, so it
	 * asks getInstance() again after the swap.
	 */
	private final GlobalData data = GlobalData.getInstance();

	/** Save shows the result, writes it as PhotoMaker/yyyyMMddHHmmss.jpg, goes on with it, and Back returns to the menu. */
	@Test
	public void saveWritesAJpegAndGoesOn() throws Exception {
		Bitmap result = Pictures.halves(40, 30);
		data.setBitmapSave(result);
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
		// assertSame demands the very bitmap object handed to GlobalData, not a copy or a
		// re-decoded image.
		assertSame(result, Pictures.shown((ImageView) save.findViewById(R.id.ivImage)));

		// Registered before the click so the scan request made after writing lands in
		// MediaProvider.call.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		save.findViewById(R.id.btSave).performClick();
		File folder = new File(Environment.getExternalStorageDirectory(), "PhotoMaker");
		final File[] files = folder.listFiles();
		assertEquals(1, files.length);
		// yyyyMMddHHmmss is 4+2+2+2+2+2 = 14 digits, so any timestamped name matches.
		assertTrue(files[0].getName().matches("\\d{14}\\.jpg"));
		assertEquals("PhotoMaker/" + files[0].getName() + "\n" + save.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		Bitmap written = BitmapFactory.decodeStream(new java.io.FileInputStream(files[0]));
		// JPEG is lossy, so the red channel is only required to be above 240 rather than exactly
		// 255.
		assertTrue(Color.red(written.getPixel(2, 2)) > 240);
		// The scan can arrive after the click returns, so the list is polled instead of checked
		// once.
		Pictures.waitFor(() -> MediaProvider.scanned.contains(files[0].getPath()));

		// Where the folder cannot be made, save fails.
		files[0].delete();
		// File.delete fails on a directory that still holds files, so the JPEG goes first; the
		// ordinary file then takes the folder's name so it cannot be made.
		folder.delete();
		folder.createNewFile();
		save.saveImage(null);
		assertEquals(save.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());

		// Tag 1 maps to next[0], so the array order must match the button tags 1 to 3.
		Class<?>[] next = { EffectActivity.class, MirrorActivity.class, TextActivity.class };
		for (int tag = 1; tag <= 3; tag++) {
			// findViewWithTag compares with equals, so the int is turned into the String tag the
			// layout holds.
			save.findViewById(R.id.btSave).getRootView().findViewWithTag("" + tag).performClick();
			Intent started = shadowOf(save).getNextStartedActivity();
			assertEquals(next[tag - 1].getName(), started.getComponent().getClassName());
			// The default false makes a missing extra fail too.
			assertTrue(started.getBooleanExtra("continue", false));
		}
		// Going on with text starts from the saved bitmap and opens the text screen at once.
		TextActivity text = Robolectric.buildActivity(TextActivity.class, new Intent().putExtra("continue", true)).setup().get();
		assertSame(result, Pictures.shown((ImageView) text.findViewById(R.id.ivImage)));
		assertEquals(InputTextActivity.class.getName(), shadowOf(text).getNextStartedActivityForResult().intent.getComponent().getClassName());

		save.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(save).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// CLEAR_TOP is tested as one bit, so other flags on the intent do not matter.
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(save.isFinishing());
	}

	/** The settings the screens save come back at the next start; the menu drops the held bitmaps. */
	@Test
	public void settingsSurviveARestart() throws Exception {
		GlobalData before = GlobalData.getInstance();
		before.frameSize = "1x1";
		// The values are set to be told apart from a fresh GlobalData; 0x80123456 has alpha 0x80,
		// which is 128.
		before.frame_size = 33;
		before.frame_color = Color.GREEN;
		before.showPopupImage = before.showPopupText = false;
		before.watermark_text = "kept";
		before.watermark_size = 44;
		before.watermark_font = 2;
		before.watermark_color = 0x80123456;
		// Stored before the swap below, so only what saveLocalData wrote can bring the values
		// back.
		before.saveLocalData(RuntimeEnvironment.getApplication());

		// A new process starts with a new GlobalData.
		Field instance = GlobalData.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The static field is private, so setAccessible is needed; null is the receiver for a
		// static field.
		instance.set(null, new GlobalData());
		// A held bitmap is set first so the assertNull below proves the menu dropped it.
		GlobalData.getInstance().setBitmapSave(Pictures.halves(2, 2));
		Robolectric.buildActivity(MenuActivity.class).setup();
		// getFields returns only public fields; the field's name is the assertion message, so a
		// setting that is not reloaded is named in the failure.
		for (Field field : GlobalData.class.getFields()) {
			assertEquals(field.getName(), field.get(before), field.get(GlobalData.getInstance()));
		}
		assertNull(GlobalData.getInstance().getBitmapSave());
	}

	/** A large photo is halved while it stays at least the screen's size; a small one is kept whole. */
	@Test
	public void readImageSamplesTowardTheRequestedSize() throws Exception {
		// With 320x470 asked for, 2000x1000 halves to 1000x500, both sides still at least the
		// request; halving again would give 500x250, and 250 is below 470, so width 1000 is
		// expected.
		Bitmap large = GlobalData.readImageWithSampling(RuntimeEnvironment.getApplication(),
				Pictures.file(Pictures.halves(2000, 1000), "large"), 320, 470, Bitmap.Config.RGB_565);
		assertEquals(1000, large.getWidth());
		// 100x60 is already smaller than 320x470, so it is read at full size whatever the config.
		Bitmap small = GlobalData.readImageWithSampling(RuntimeEnvironment.getApplication(),
				Pictures.file(Pictures.halves(100, 60), "small"), 320, 470, Bitmap.Config.ARGB_8888);
		assertEquals(100, small.getWidth());
	}
}
