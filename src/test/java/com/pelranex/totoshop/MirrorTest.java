package com.pelranex.totoshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.ixronor.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

	/** A picked photo shows as itself, flipped left-right, upside down and both; a tap hands one to Save. */
	@Test
	public void pickedPhotoShowsFourMirrorsAndSavesTheTapped() throws Exception {
		Intent start = new Intent().putExtra("continue", false);
		MirrorActivity cancelled = Robolectric.buildActivity(MirrorActivity.class, start).setup().get();
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		final MirrorActivity activity = Robolectric.buildActivity(MirrorActivity.class, start).setup().get();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Pictures.file(Pictures.halves(20, 10), "mirror")));
		final ImageView[] views = { activity.findViewById(R.id.imageView0), activity.findViewById(R.id.imageView1),
				activity.findViewById(R.id.imageView2), activity.findViewById(R.id.imageView3) };
		Pictures.waitFor(() -> views[3].getDrawable() != null);

		// Top left of each: light red, light blue, dark red, dark blue.
		int[] topLeft = { 0xffff0000, 0xff0000ff, 0xff9b0000, 0xff00009b };
		for (int i = 0; i < 4; i++) {
			assertEquals(topLeft[i], Pictures.shown(views[i]).getPixel(0, 0));
		}
		views[2].performClick();
		assertEquals(SaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertSame(Pictures.shown(views[2]), GlobalData.getInstance().getBitmapSave());

		// Opened from Save: a tap before the copies show keeps the saved bitmap; closed, only the flipped copies are recycled.
		ActivityController<MirrorActivity> again = Robolectric.buildActivity(MirrorActivity.class, start.putExtra("continue", true)).create();
		Pictures.queued(again.get().handler, 0);
		again.get().findViewById(R.id.imageView1).performClick();
		ImageView flipped = again.get().findViewById(R.id.imageView3);
		Pictures.waitFor(() -> flipped.getDrawable() != null);
		again.destroy();
		assertTrue(Pictures.shown(flipped).isRecycled());
		assertFalse(GlobalData.getInstance().getBitmapSave().isRecycled());

		// Closed while its copies are on the way: they arrive without a crash.
		ActivityController<MirrorActivity> closed = Robolectric.buildActivity(MirrorActivity.class, start).create();
		Pictures.queued(closed.get().handler, 0);
		closed.destroy();
		Pictures.settle();
	}
}
