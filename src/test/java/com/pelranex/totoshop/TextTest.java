/*
 * Robolectric tests for adding text over a photo, for the text settings screen and for the hint
 * screen, all sharing the GlobalData singleton. addText drives the InputTextActivity request that
 * TextActivity queued and feeds its result back as the system would. The first test picks a photo,
 * adds two layers, drags, deletes and saves; the second drives the size, font and colour controls;
 * the third checks the hint's "don't show again" choice.
 */
package com.pelranex.totoshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixronor.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
	private final GlobalData data = GlobalData.getInstance();

	/** Writes text in the text screen that activity opened, and hands its answer back. */
	private void addText(TextActivity activity, String text, int font) {
		// Taking the request removes it from the queue, so each addText must be matched by one
		// request started before it.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		InputTextActivity input = Robolectric.buildActivity(InputTextActivity.class, request).setup().get();
		((EditText) input.findViewById(R.id.etText)).setText(text);
		((SeekBar) input.findViewById(R.id.seekBarFont)).setProgress(font);
		Pictures.settle();
		// Called as the button's click handler with a null view, which sets the result read back
		// on the next line.
		input.textMakeComplete(null);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());
	}

	/** A picked photo fills the screen, each text done adds a layer that drags, delete hides one, save captures. */
	@Test
	public void textLayersOverAPickedPhoto() throws Exception {
		// With the text hint on, the first finished text must start HintActivity with tag "text",
		// checked after addText below.
		data.showPopupText = true;
		data.watermark_color = Color.YELLOW;
		data.watermark_size = 20;
		// continue false means no saved bitmap is reused; the photo request is answered with a
		// 100x50 picture.
		TextActivity activity = Robolectric.buildActivity(TextActivity.class, new Intent().putExtra("continue", false)).setup().get();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Pictures.file(Pictures.halves(100, 50), "text")));
		ImageView photo = (ImageView) activity.findViewById(R.id.ivImage);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, photo.getLayoutParams().width);
		// The photo is scaled to screen width with its 2:1 aspect, so a 480-wide screen would give
		// 480x240.
		assertEquals(photo.getLayoutParams().width / 2, photo.getLayoutParams().height);

		// peek leaves the request queued; cancelling the text input must keep the text screen
		// open.
		shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		activity.inputText(null);
		addText(activity, "Hi", 0);
		Bitmap text = data.getBitmapText();
		// The text bitmap must carry watermark_color, set to yellow above.
		assertTrue(Pictures.hasColour(text, Color.YELLOW));
		assertEquals("text", shadowOf(activity).getNextStartedActivity().getStringExtra("tag"));
		activity.inputText(null);
		addText(activity, "Two", 2);
		Pictures.settle();

		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.flImage);
		// Two text layers give five children in the frame, with the layers at indexes 1 and 3.
		assertEquals(5, frame.getChildCount());
		ImageView first = (ImageView) frame.getChildAt(1), second = (ImageView) frame.getChildAt(3);
		assertEquals(text.getWidth(), first.getDrawable().getIntrinsicWidth());
		// A touch beside the second layer's text passes it by; one on the first layer's text drags it.
		assertFalse(Pictures.drag(second, data.getBitmapText().getWidth() + 5, 5, 0, 0));
		assertTrue(Pictures.drag(first, 5, 5, 40, 20));
		// A text layer starts at the view's top left with no scaling, so the 40 px drag shows as a
		// translation of exactly 40.
		assertEquals(40, Pictures.matrix(first)[Matrix.MTRANS_X], 0.01);

		// The view tagged "1" belongs to the second layer, which is hidden while the first stays.
		frame.findViewWithTag("1").performClick();
		assertEquals(View.GONE, second.getVisibility());
		activity.saveImage(null);
		assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Bitmap saved = data.getBitmapSave();
		// The capture covers the whole frame, hidden layer excluded.
		assertEquals(frame.getWidth(), saved.getWidth());
		assertTrue(Pictures.hasColour(saved, Color.YELLOW));
		// The delete marks' colour must not reach the saved picture, yet the view tagged "0" is
		// visible again afterwards.
		assertFalse(Pictures.hasColour(saved, Pictures.DELETE_RED));
		assertEquals(View.VISIBLE, frame.findViewWithTag("0").getVisibility());
	}

	/** Size from 5, each font loads and changes the preview, colour with alpha: all kept in GlobalData. */
	@Test
	public void textSettingsShowInThePreview() {
		InputTextActivity input = Robolectric.buildActivity(InputTextActivity.class).setup().get();
		TextView preview = (TextView) input.findViewById(R.id.tvPreview);
		((EditText) input.findViewById(R.id.etText)).setText("Wide");
		assertEquals("Wide", data.watermark_text);
		SeekBar size = (SeekBar) input.findViewById(R.id.seekBarSize);
		// Size is progress plus 5, so 95 gives 100, shown both as text and as a preview size of
		// 100 px.
		size.setProgress(95);
		assertEquals(100, data.watermark_size);
		assertEquals("100", ((TextView) input.findViewById(R.id.tvFontSize)).getText());
		assertEquals(100, preview.getTextSize(), 0.1);
		SeekBar fonts = (SeekBar) input.findViewById(R.id.seekBarFont);
		float[] widths = new float[3];
		// Counting down ends on 0 after 1, so font 0 is reached by a real change and its name,
		// Sans, is shown.
		for (int i = 2; i >= 0; i--) {
			fonts.setProgress(i);
			assertEquals(i, data.watermark_font);
			widths[i] = preview.getPaint().measureText("Wide");
		}
		// Fonts 1 and 2 must each measure "Wide" at a different width from font 0.
		assertNotEquals(widths[0], widths[1], 0.1);
		assertNotEquals(widths[0], widths[2], 0.1);
		assertEquals("Sans", ((TextView) input.findViewById(R.id.tvFontName)).getText());

		// swatch, alpha, red, green, blue
		assertEquals(5, Pictures.pickColour(input.findViewById(R.id.llColor), 1, 128, AlertDialog.BUTTON_POSITIVE));
		assertEquals(128, Color.alpha(data.watermark_color));
		assertEquals(data.watermark_color, preview.getCurrentTextColor());
	}

	/** "Don't show again" switches off the hint of its own kind only, and is kept across starts. */
	@Test
	public void hintChoiceIsKeptApartAndAcrossStarts() {
		data.showPopupImage = true;
		data.showPopupText = true;
		HintActivity hint = Robolectric.buildActivity(HintActivity.class, new Intent().putExtra("tag", "image")).setup().get();
		((CheckBox) hint.findViewById(R.id.checkBox1)).setChecked(true);
		// Only the hint of the tag's kind is switched off, and at once, before the hint is closed.
		assertFalse(data.showPopupImage);
		assertTrue(data.showPopupText);
		hint.hiddenHint(null);
		assertTrue(hint.isFinishing());

		// Set back in memory only, so the menu's start must reload the false that the checkbox
		// stored.
		data.showPopupImage = true;
		Robolectric.buildActivity(MenuActivity.class).setup();
		assertFalse(data.showPopupImage);
	}
}
