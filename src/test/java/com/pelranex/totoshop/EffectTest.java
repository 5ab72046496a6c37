/*
 * Covers the effect screen and the effect code behind it. A photo picked on the screen becomes a
 * working copy, 13 thumbnails are built off the main thread, a tapped tag previews its effect, and
 * save hands a separate bitmap to Save. Other tests check ImageEffect's pixel rules on small solid
 * bitmaps, and EffectMode's result cache, which is static and keyed only by tag. Worker results
 * arrive through each activity's handler, so the tests wait with Pictures.waitFor or
 * Pictures.queued rather than assuming they are done.
 */
package com.pelranex.totoshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronor.EffectMode;
import com.ixronor.GlobalData;
import com.ixronor.ImageEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {

	/** A cancelled pick closes the screen. A picked photo gives 13 named thumbnails; a tap previews its effect; save hands it to Save. */
	@Test
	public void pickedPhotoPreviewsAndSavesAnEffect() throws Exception {
		// With continue false the screen asks for a photo first, and a cancelled pick closes it.
		EffectActivity cancelled = Robolectric.buildActivity(EffectActivity.class, new Intent().putExtra("continue", false)).setup().get();
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		final EffectActivity activity = Robolectric.buildActivity(EffectActivity.class,
				new Intent().putExtra("continue", false)).setup().get();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Pictures.file(Pictures.halves(120, 120), "effect")));
		final LinearLayout list = (LinearLayout) activity.findViewById(R.id.llScrollEffect);
		// Thumbnails arrive from a worker, so the main looper is idled until all 13 are in.
		Pictures.waitFor(() -> list.getChildCount() == 13);

		for (int i = 0; i < 13; i++) {
			// Each name is looked up by reflection as R.string.effect0 through effect12.
			assertEquals(activity.getString(R.string.class.getField("effect" + i).getInt(null)),
					((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText());
		}
		int grey = thumbnail(list, 1);
		// Tag 1 is greyscale, so the thumbnail's red equals its blue.
		assertEquals(Color.red(grey), Color.blue(grey));

		final ImageView preview = (ImageView) activity.findViewById(R.id.ivImage);
		final Bitmap working = Pictures.shown(preview);
		assertEquals(60, working.getWidth());
		list.findViewWithTag("12").performClick();
		Pictures.waitFor(() -> Pictures.shown(preview) != working);
		// The light red corner 0xffff0000 becomes 0xff00ffff, so tag 12 inverts (255 - 255 = 0).
		assertEquals(0xff00ffff, Pictures.shown(preview).getPixel(2, 2));
		list.findViewWithTag("0").performClick();
		// Tag 0 brings back the very same working bitmap, not a copy.
		Pictures.waitFor(() -> Pictures.shown(preview) == working);

		list.findViewWithTag("3").performClick();
		Pictures.waitFor(() -> Pictures.shown(preview) != working);
		activity.buttonPressed(null);
		Pictures.waitFor(() -> shadowOf(activity).peekNextStartedActivity().getComponent() != null);
		assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Bitmap saved = GlobalData.getInstance().getBitmapSave();
		// Save gets its own bitmap rather than the one on screen.
		assertNotSame(Pictures.shown(preview), saved);
		// (2, 58) lies in the dark bottom half, whose source red is 155.
		assertTrue(Color.red(saved.getPixel(2, 58)) < 150);

		// An effect screen on the saved result, closed: its cached results stay out of this one.
		Intent more = new Intent().putExtra("continue", true);
		// A second screen started on the saved result fills the static cache for tag 12 and is
		// then destroyed.
		ActivityController<EffectActivity> next = Robolectric.buildActivity(EffectActivity.class, more).setup();
		Pictures.waitFor(() -> next.get().effectBitmap != null);
		next.get().selectEffect(list.findViewWithTag("12"));
		Pictures.waitFor(() -> EffectMode.getCache(12) != null);
		next.destroy();
		list.findViewWithTag("12").performClick();
		// The first screen still shows its own inverted 60 px copy, not the other screen's cached
		// result.
		Pictures.waitFor(() -> Pictures.shown(preview).getPixel(2, 2) == 0xff00ffff);
		assertEquals(60, Pictures.shown(preview).getWidth());

		// Closed while its thumbnails are on the way: they arrive without a crash.
		ActivityController<EffectActivity> closed = Robolectric.buildActivity(EffectActivity.class, more).create();
		// Only created, then closed once the worker has queued message 2. Settling afterwards
		// delivers it to a destroyed screen.
		Pictures.queued(closed.get().handler, 2);
		closed.destroy();
		Pictures.settle();
	}

	private static int thumbnail(LinearLayout list, int tag) {
		return Pictures.shown((ImageView) list.getChildAt(tag).findViewById(R.id.ivListImage)).getPixel(2, 2);
	}

	private static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Each effect's pixel rule, and that none of them changes its source. */
	@Test
	public void effectsDoTheirPixelWorkOnACopy() {
		Bitmap source = solid(Color.rgb(200, 100, 50));
		int grey = ImageEffect.doGreyscale(source).getPixel(1, 1);
		assertEquals(Color.red(grey), Color.green(grey));
		assertTrue(Color.green(ImageEffect.doGamma(source, 1.3, 1.3, 1.3).getPixel(1, 1)) > 100);
		// 200 + 60 clamps to 255, 100 + 60 gives 160, and 50 + 60 gives 110.
		assertEquals(Color.rgb(255, 160, 110), ImageEffect.doBrightness(source, 60).getPixel(1, 1));
		// Each channel becomes 255 minus its value: 55, 155, 205.
		assertEquals(Color.rgb(55, 155, 205), ImageEffect.doInvert(source).getPixel(1, 1));
		Bitmap dark = solid(Color.rgb(40, 40, 40));
		// After startCache, results are not stored, as the cache test shows, so a bCache left on
		// by that test cannot answer tags 9 to 11 here.
		EffectMode.startCache();
		int red = EffectMode.effect(dark, 9).getPixel(1, 1), blue = EffectMode.effect(dark, 10).getPixel(1, 1);
		int green = EffectMode.effect(dark, 11).getPixel(1, 1);
		assertTrue(Color.red(red) > Math.max(Color.green(red), Color.blue(red)));
		assertTrue(Color.blue(blue) > Math.max(Color.red(blue), Color.green(blue)));
		assertTrue(Color.green(green) > Math.max(Color.red(green), Color.blue(green)));
		Bitmap edge = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
		edge.setPixels(new int[] { Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE }, 0, 4, 0, 0, 4, 1);
		// On one row the kernel's column weights are 4, 8, 4. Pixel 1 gives 4 * 255 / 16 = 63, and
		// pixel 2 gives (8 + 4) * 255 / 16 = 191.
		Bitmap blurred = ImageEffect.applyGaussianBlur(edge);
		assertEquals(Color.rgb(63, 63, 63), blurred.getPixel(1, 0));
		assertEquals(Color.rgb(191, 191, 191), blurred.getPixel(2, 0));
		assertEquals(Color.rgb(200, 100, 50), source.getPixel(1, 1));
		assertEquals(Color.WHITE, edge.getPixel(2, 0));
	}

	/** Off: nothing stored. On: one result per tag, whatever the source; tag 0 never; unknown tags null. */
	@Test
	public void effectCacheFollowsItsSwitch() {
		Bitmap first = solid(Color.RED);
		EffectMode.startCache();
		EffectMode.effect(first, 1);
		assertNull(EffectMode.getCache(1));
		EffectMode.bCache = true;
		Bitmap grey = EffectMode.effect(first, 1);
		// The cache is keyed by tag alone, so a blue source gets the red source's stored result.
		assertSame(grey, EffectMode.effect(solid(Color.BLUE), 1));
		// Tag 0 returns its source unchanged and is never stored.
		assertSame(first, EffectMode.effect(first, 0));
		assertNull(EffectMode.getCache(0));
		// Tag 13 is past the 13 effects, so the result is null.
		assertNull(EffectMode.effect(first, 13));
	}
}
