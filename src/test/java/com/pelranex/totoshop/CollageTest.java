/*
 * Drives the collage flow through the real screens under Robolectric: the form list picks a frame
 * size and starts the editor, and openForm builds the editor from exactly that started intent.
 * pick then answers the editor's gallery request. The tests check slot filling, deletion, the
 * capture handed to Rotate, Rotate's four turns, and the frame width and colour settings. All of
 * them read and write the one GlobalData instance, so settings one test changes reach the tests
 * after it unless reset clears them.
 */
package com.pelranex.totoshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixronor.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {
	/**
	 * Process-wide singleton, so it outlives each test; anything a test sets here stays for the
	 * next one.
	 */
	private final GlobalData data = GlobalData.getInstance();

	@Before
	public void reset() {
		// squareFrameWidthAndColour leaves the colour cyan, and slotPhotoFillsAndDrags turns the
		// popup off. Without this reset, the editor test's hint screen and colour checks would
		// depend on test order.
		data.frame_color = Color.WHITE;
		data.showPopupImage = true;
	}

	/** Opens the editor as the form list does, for the form at index of those with count photos. */
	private ImageHActivity openForm(String frameSize, int count, int index) {
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = list.getWindow().getDecorView();
		screen.findViewWithTag(frameSize).performClick();
		// Cell tags are count * 100 + index, so 4 photos at index 11 is "411".
		screen.findViewWithTag("" + (count * 100 + index)).performClick();
		// Building the editor from the list's own intent means the layout and photo count extras
		// are the ones the list chose.
		ImageHActivity editor = Robolectric.buildActivity(ImageHActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Lets the editor's posted layout work finish before slots are measured or tapped.
		Pictures.settle();
		return editor;
	}

	/** Taps the slot and hands back the picked photos as the gallery would. */
	private void pick(ImageHActivity activity, int slotId, Uri... uris) {
		activity.findViewById(slotId).performClick();
		Intent result = new Intent();
		// A single photo comes back as data; two or more come back as ClipData. Only the first two
		// uris are used.
		if (uris.length == 1) {
			result.setData(uris[0]);
		} else {
			result.setClipData(ClipData.newRawUri("", uris[0]));
			result.getClipData().addItem(new ClipData.Item(uris[1]));
		}
		// The result must match the pick intent the slot tap started, or the editor would not
		// route it to that slot.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		Pictures.settle();
	}

	private static int shownWidth(ImageHActivity activity, int slotId) {
		Bitmap shown = Pictures.shown((ImageView) ((ViewGroup) activity.findViewById(slotId)).getChildAt(0));
		// An empty slot reads as 0, so tests can assert "not filled" as a width.
		return shown == null ? 0 : shown.getWidth();
	}

	/** Each frame size lists the 30 forms in six headed groups of rows of four; a cell opens its form. */
	@Test
	public void formListShowsEveryFormAndOpensTheTappedOne() {
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout scroll = (LinearLayout) list.findViewById(R.id.llScrollView);
		// Forms per photo count, from 1 to 6, which sum to 30.
		int[] forms = { 1, 4, 4, 12, 8, 1 };
		for (String size : new String[] { "1x1", "full_h", "full_v" }) {
			list.getWindow().getDecorView().findViewWithTag(size).performClick();
			assertEquals(size, data.frameSize);
			int child = 0;
			for (int count = 1; count <= 6; count++) {
				assertEquals(count + " Photos", ((TextView) ((ViewGroup) scroll.getChildAt(child++)).getChildAt(0)).getText());
				// Cells are padded up to a multiple of four: 12 forms fill 3 rows, and 1 form
				// fills 1 row whose last three cells have a null tag.
				for (int index = 0; index < (forms[count - 1] + 3) / 4 * 4; index++) {
					ViewGroup line = (ViewGroup) scroll.getChildAt(child + index / 4);
					assertEquals(index < forms[count - 1] ? "" + (count * 100 + index) : null, line.getChildAt(index % 4).getTag());
				}
				// Skips the rows just checked, using ceiling division. The total comes to 6
				// headers plus 9 rows, which is 15 children.
				child += (forms[count - 1] + 3) / 4;
			}
			assertEquals(child, scroll.getChildCount());
		}

		scroll.findViewWithTag("411").performClick();
		Intent editor = shadowOf(list).getNextStartedActivity();
		assertEquals(ImageHActivity.class.getName(), editor.getComponent().getClassName());
		// Index 11 is the twelfth form, which is why it maps to form12.
		assertEquals(R.layout.layout_4_form12, editor.getIntExtra("layout", 0));
		assertEquals(4, editor.getIntExtra("countFormImage", 0));
	}

	/** One pick fills the tapped slot, several fill the empty ones in order, delete empties one; Next captures. */
	@Test
	public void editorFillsSlotsDeletesAndCapturesWithoutButtons() throws Exception {
		ImageHActivity activity = openForm("full_v", 3, 2);
		// A lone pick fills the tapped slot 2. With the popup on, a hint screen opens, and slot 1
		// stays empty.
		pick(activity, R.id.flSelect2, Pictures.file(Pictures.halves(40, 40), "one"));
		assertEquals(HintActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(40, shownWidth(activity, R.id.flSelect2));
		assertEquals(0, shownWidth(activity, R.id.flSelect1));

		// Two photos picked from slot 1 go to slot 1 and then to slot 3, skipping slot 2, which is
		// already filled.
		pick(activity, R.id.flSelect1, Pictures.file(Pictures.halves(30, 30), "a"), Pictures.file(Pictures.halves(20, 20), "b"));
		assertEquals(30, shownWidth(activity, R.id.flSelect1));
		assertEquals(40, shownWidth(activity, R.id.flSelect2));
		assertEquals(20, shownWidth(activity, R.id.flSelect3));

		ViewGroup slot = (ViewGroup) activity.findViewById(R.id.flSelect3);
		// Tag "2" is the delete control. Afterwards only the add placeholder remains in the slot.
		slot.findViewWithTag("2").performClick();
		assertEquals(1, slot.getChildCount());
		assertEquals(R.drawable.image_add, shadowOf(((ViewGroup) slot.getChildAt(0)).getChildAt(0).getBackground()).getCreatedFromResId());

		activity.nextMode(null);
		assertEquals(RotateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Bitmap capture = data.getBitmapCapture();
		assertEquals(activity.findViewById(R.id.flBase).getWidth(), capture.getWidth());
		// Pure blue from a photo's light half shows the photos are in the capture. Since no delete
		// red is present, the buttons were hidden while it was drawn.
		assertTrue(Pictures.hasColour(capture, 0xff0000ff));
		assertFalse(Pictures.hasColour(capture, Pictures.DELETE_RED));
		// The buttons are visible again once the capture is taken.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flSelect2).findViewWithTag("1").getVisibility());
	}

	/** Rotate shows the capture at 0, 180, 90 and 270 degrees; a tap hands that turn to Save. */
	@Test
	public void rotateShowsFourTurnsAndSavesTheTapped() {
		// 40 wide by 20 tall, so the 90 and 270 degree turns come out 20 wide and 40 tall.
		data.setBitmapCapture(Pictures.halves(40, 20));
		RotateActivity rotate = Robolectric.buildActivity(RotateActivity.class).setup().get();
		int[] views = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
		// Where the light red corner (top left of the capture) lands at each turn.
		int[][] corner = { { 0, 0 }, { 39, 19 }, { 19, 0 }, { 0, 39 } };
		for (int i = 0; i < 4; i++) {
			Bitmap turned = Pictures.shown((ImageView) rotate.findViewById(views[i]));
			assertEquals(i < 2 ? 40 : 20, turned.getWidth());
			assertEquals(0xffff0000, turned.getPixel(corner[i][0], corner[i][1]));
		}
		rotate.findViewById(R.id.imageView4).performClick();
		assertEquals(SaveActivity.class.getName(), shadowOf(rotate).getNextStartedActivity().getComponent().getClassName());
		// imageView4 holds the 270 degree turn, so the red corner sits at (0, 39) in the saved
		// bitmap too.
		assertEquals(0xffff0000, data.getBitmapSave().getPixel(0, 39));
	}

	/** 1x1 gives a square flBase; the frame width sets padding and margins; the colour dialog's OK sets the colour, cancel not. */
	@Test
	public void squareFrameWidthAndColour() {
		ImageHActivity activity = openForm("1x1", 2, 0);
		View base = activity.findViewById(R.id.flBase);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, base.getWidth());
		assertEquals(base.getWidth(), base.getHeight());

		((SeekBar) activity.findViewById(R.id.seekBarFrame)).setProgress(25);
		assertEquals(25, base.getPaddingLeft());
		LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) activity.findViewById(R.id.flSelect2).getLayoutParams();
		assertEquals(25, margins.topMargin);

		View swatch = activity.findViewById(R.id.frameColor);
		// swatch, red, green, blue: no alpha
		assertEquals(4, Pictures.pickColour(swatch, 1, 0, AlertDialog.BUTTON_NEGATIVE));
		assertEquals(Color.WHITE, data.frame_color);
		Pictures.pickColour(swatch, 1, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Color.CYAN, data.frame_color);
		assertEquals(Color.CYAN, ((ColorDrawable) base.getBackground()).getColor());
		assertEquals(Color.CYAN, ((ColorDrawable) swatch.getBackground()).getColor());
	}

	/** A photo in a slot fills it, then drags through its image matrix. */
	@Test
	public void slotPhotoFillsAndDrags() throws Exception {
		// With the popup off, no hint screen opens, so the next started intent names no component.
		data.showPopupImage = false;
		ImageHActivity activity = openForm("full_h", 1, 0);
		pick(activity, R.id.flSelect1, Pictures.file(Pictures.halves(40, 40), "zoom"));
		assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
		ImageView photo = (ImageView) ((ViewGroup) activity.findViewById(R.id.flSelect1)).getChildAt(0);
		float[] fitted = Pictures.matrix(photo);
		// A 40 px square photo is scaled by the slot's larger side, so it covers the slot. For
		// example, a 200 x 100 slot gives a scale of 5.
		assertEquals(Math.max(photo.getWidth(), photo.getHeight()) / 40f, fitted[Matrix.MSCALE_X], 0.01);

		Pictures.drag(photo, 50, 50, 20, 30);
		float[] dragged = Pictures.matrix(photo);
		// A drag of 20, 30 moves the matrix translation by exactly 20 in x, with no scaling.
		assertEquals(fitted[Matrix.MTRANS_X] + 20, dragged[Matrix.MTRANS_X], 0.01);
	}
}
