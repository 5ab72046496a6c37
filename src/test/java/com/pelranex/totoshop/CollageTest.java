package com.pelranex.totoshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ixronor.GlobalData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
	private final GlobalData data = GlobalData.getInstance();

	@Before
	public void reset() {
		data.frameSize = "full_v";
		data.frame_size = 10;
		data.frame_color = Color.WHITE;
		data.showPopupImage = true;
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Opens the editor as the form list does, for the form at index of those with count photos. */
	private ImageHActivity openForm(String frameSize, int count, int index) {
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		list.findViewById(R.id.llScrollView).getRootView().findViewWithTag(frameSize).performClick();
		list.findViewById(R.id.llScrollView).findViewWithTag("" + (count * 100 + index)).performClick();
		Intent editor = shadowOf(list).getNextStartedActivity();
		ImageHActivity activity = Robolectric.buildActivity(ImageHActivity.class, editor).setup().get();
		settle();
		return activity;
	}

	/** Taps the slot and hands back the picked photos as the gallery would. */
	private void pick(ImageHActivity activity, int slotId, Uri... uris) {
		activity.findViewById(slotId).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent result = new Intent();
		if (uris.length == 1) {
			result.setData(uris[0]);
		} else {
			ClipData clip = ClipData.newRawUri("", uris[0]);
			for (int i = 1; i < uris.length; i++) {
				clip.addItem(new ClipData.Item(uris[i]));
			}
			result.setClipData(clip);
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		settle();
	}

	private static Bitmap shown(ImageHActivity activity, int slotId) {
		View child = ((ViewGroup) activity.findViewById(slotId)).getChildAt(0);
		return child instanceof ImageView && ((ImageView) child).getDrawable() != null
				? ((android.graphics.drawable.BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap() : null;
	}

	/** Each frame size lists the 30 forms in six headed groups of rows of four; a cell opens its form. */
	@Test
	public void formListShowsEveryFormAndOpensTheTappedOne() {
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout scroll = (LinearLayout) list.findViewById(R.id.llScrollView);
		int[] forms = { 1, 4, 4, 12, 8, 1 };
		for (String size : new String[] { "1x1", "full_h", "full_v" }) {
			list.findViewById(R.id.ivFrameSize0).getRootView().findViewWithTag(size).performClick();
			assertEquals(size, data.frameSize);
			int child = 0;
			for (int count = 1; count <= 6; count++) {
				assertEquals(count + " Photos", ((android.widget.TextView) ((ViewGroup) scroll.getChildAt(child++)).getChildAt(0)).getText());
				for (int row = 0; row < (forms[count - 1] + 3) / 4; row++) {
					ViewGroup line = (ViewGroup) scroll.getChildAt(child++);
					assertEquals(4, line.getChildCount());
					for (int cell = 0; cell < 4; cell++) {
						int index = row * 4 + cell;
						assertEquals(index < forms[count - 1] ? "" + (count * 100 + index) : null, line.getChildAt(cell).getTag());
					}
				}
			}
			assertEquals(child, scroll.getChildCount());
		}

		scroll.findViewWithTag("411").performClick();
		Intent editor = shadowOf(list).getNextStartedActivity();
		assertEquals(ImageHActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(R.layout.layout_4_form12, editor.getIntExtra("layout", 0));
		assertEquals(4, editor.getIntExtra("countFormImage", 0));
	}

	/** A single pick fills the tapped slot, several fill the empty ones in order, delete empties one. */
	@Test
	public void editorFillsSlotsDeletesAndCapturesWithoutButtons() throws Exception {
		ImageHActivity activity = openForm("full_v", 3, 2);
		pick(activity, R.id.flSelect2, Pictures.file(Pictures.halves(40, 40), "one"));
		assertEquals(HintActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(40, shown(activity, R.id.flSelect2).getWidth());
		assertEquals(null, shown(activity, R.id.flSelect1));

		pick(activity, R.id.flSelect1, Pictures.file(Pictures.halves(30, 30), "a"), Pictures.file(Pictures.halves(20, 20), "b"));
		assertEquals(30, shown(activity, R.id.flSelect1).getWidth());
		assertEquals(40, shown(activity, R.id.flSelect2).getWidth());
		assertEquals(20, shown(activity, R.id.flSelect3).getWidth());

		FrameLayout slot = (FrameLayout) activity.findViewById(R.id.flSelect3);
		View delete = slot.findViewWithTag("2");
		delete.performClick();
		assertEquals(null, shown(activity, R.id.flSelect3));
		assertEquals(1, slot.getChildCount());

		settle();
		Pictures.screenshot(activity.getWindow().getDecorView(), "collage");
		activity.nextMode(null);
		Intent rotate = shadowOf(activity).getNextStartedActivity();
		assertEquals(RotateActivity.class.getName(), rotate.getComponent().getClassName());
		Bitmap capture = data.getBitmapCapture();
		View base = activity.findViewById(R.id.flBase);
		assertEquals(base.getWidth(), capture.getWidth());
		// Slot 2's delete button sat in its top right corner: the capture shows the photo's blue there.
		View slot2 = activity.findViewById(R.id.flSelect2);
		int[] at = new int[2];
		slot2.getLocationInWindow(at);
		int[] baseAt = new int[2];
		base.getLocationInWindow(baseAt);
		int corner = capture.getPixel(at[0] - baseAt[0] + slot2.getWidth() - 20, at[1] - baseAt[1] + 20);
		assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 50);
		assertEquals(View.VISIBLE, ((ViewGroup) slot2).findViewWithTag("1").getVisibility());
	}

	/** Rotate shows the capture at 0, 180, 90 and 270 degrees; a tap hands that turn to Save. */
	@Test
	public void rotateShowsFourTurnsAndSavesTheTapped() {
		data.setBitmapCapture(Pictures.halves(40, 20));
		RotateActivity rotate = Robolectric.buildActivity(RotateActivity.class).setup().get();
		int[] views = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
		// Where the light red corner (top left of the capture) lands at each turn.
		int[][] corner = { { 0, 0 }, { 39, 19 }, { 19, 0 }, { 0, 39 } };
		for (int i = 0; i < 4; i++) {
			Bitmap turned = ((android.graphics.drawable.BitmapDrawable) ((ImageView) rotate.findViewById(views[i])).getDrawable()).getBitmap();
			assertEquals(i < 2 ? 40 : 20, turned.getWidth());
			assertEquals(0xffff0000, turned.getPixel(corner[i][0], corner[i][1]));
		}
		rotate.findViewById(R.id.imageView4).performClick();
		assertEquals(SaveActivity.class.getName(), shadowOf(rotate).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0xffff0000, data.getBitmapSave().getPixel(0, 39));
	}

	/** 1x1 uses a square flBase; the frame width sets padding and margins; the colour dialog's OK sets it, cancel not. */
	@Test
	public void squareFrameWidthAndColour() {
		ImageHActivity activity = openForm("1x1", 2, 0);
		View base = activity.findViewById(R.id.flBase);
		assertEquals(base.getWidth(), base.getHeight());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, base.getWidth());

		((SeekBar) activity.findViewById(R.id.seekBarFrame)).setProgress(25);
		assertEquals(25, data.frame_size);
		assertEquals(25, base.getPaddingLeft());
		LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) activity.findViewById(R.id.flSelect2).getLayoutParams();
		assertEquals(25, margins.topMargin);
		assertEquals(25, margins.rightMargin);

		activity.findViewById(R.id.frameColor).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup sliders = (ViewGroup) shadowOf(dialog).getView();
		assertEquals(4, sliders.getChildCount()); // swatch, red, green, blue: no alpha
		((SeekBar) sliders.getChildAt(1)).setProgress(0);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(Color.WHITE, data.frame_color);

		activity.findViewById(R.id.frameColor).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		sliders = (ViewGroup) shadowOf(dialog).getView();
		((SeekBar) sliders.getChildAt(1)).setProgress(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Color.CYAN, data.frame_color);
		assertEquals(Color.CYAN, ((android.graphics.drawable.ColorDrawable) base.getBackground()).getColor());
		assertEquals(Color.CYAN, ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.frameColor).getBackground()).getColor());
	}

	/** A photo in a slot fills it, then drags and pinch-zooms through its image matrix. */
	@Test
	public void slotPhotoDragsAndZooms() throws Exception {
		data.showPopupImage = false;
		ImageHActivity activity = openForm("full_h", 1, 0);
		pick(activity, R.id.flSelect1, Pictures.file(Pictures.halves(40, 40), "zoom"));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		ImageView photo = (ImageView) ((ViewGroup) activity.findViewById(R.id.flSelect1)).getChildAt(0);
		float[] fitted = values(photo);
		assertEquals(Math.max(photo.getWidth(), photo.getHeight()) / 40f, fitted[Matrix.MSCALE_X], 0.01);

		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 70, 80, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 70, 80, 0));
		float[] dragged = values(photo);
		assertEquals(fitted[Matrix.MTRANS_X] + 20, dragged[Matrix.MTRANS_X], 0.01);
		assertEquals(fitted[Matrix.MTRANS_Y] + 30, dragged[Matrix.MTRANS_Y], 0.01);

		pinch(photo, 180, 300);
		assertTrue(values(photo)[Matrix.MSCALE_X] > dragged[Matrix.MSCALE_X] * 1.2);
	}

	static float[] values(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	/** Two fingers on a horizontal line through the view's middle, from gap apart to spread apart. */
	static void pinch(View view, float gap, float spread) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f, x = view.getWidth() / 2f;
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - gap / 2, y, 0));
		for (int i = 0; i <= 10; i++) {
			float half = (gap + (spread - gap) * Math.max(0, i - 1) / 9) / 2;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = x - half;
			at[1].x = x + half;
			at[0].y = at[1].y = y;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}
}
