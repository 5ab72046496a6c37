// A small replacement for the colour picker library's dialog, written for this app from its
// callers: sliders for red, green, blue and, only where supportsAlpha, alpha, over a swatch of the
// colour they make.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AmbilWarnaDialog {
	public interface OnAmbilWarnaListener {
		void onOk(AmbilWarnaDialog dialog, int color);

		void onCancel(AmbilWarnaDialog dialog);
	}

	/** Alpha, red, green and blue: each slider's bit shift in the colour, and its tint. */
	private static final int[] SHIFTS = { 24, 16, 8, 0 };
	private static final int[] TINTS = { Color.GRAY, Color.RED, Color.GREEN, Color.BLUE };

	private final SeekBar[] seekBars = new SeekBar[4];
	private final View swatch;
	private final AlertDialog dialog;

	public AmbilWarnaDialog(Context context, int color, boolean supportsAlpha,
			final OnAmbilWarnaListener listener) {
		if (!supportsAlpha) {
			color |= 0xff000000;
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(context);
		layout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * context.getResources().getDisplayMetrics().density)));

		SeekBar.OnSeekBarChangeListener showColor = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				swatch.setBackgroundColor(getColor());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		// Each channel gets a plain 0 to 255 slider in this stub, unlike the library's dialog,
		// which picks hue on a bar and saturation and value on a square; without supportsAlpha the
		// alpha slider is still made but left out of the layout, so getColor keeps alpha at 255.
		for (int i = 0; i < seekBars.length; i++) {
			seekBars[i] = new SeekBar(context);
			seekBars[i].setMax(255);
			seekBars[i].setProgress((color >>> SHIFTS[i]) & 0xff);
			seekBars[i].setProgressTintList(ColorStateList.valueOf(TINTS[i]));
			seekBars[i].setOnSeekBarChangeListener(showColor);
			if (i > 0 || supportsAlpha) {
				layout.addView(seekBars[i]);
			}
		}
		swatch.setBackgroundColor(getColor());

		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	private int getColor() {
		int color = 0;
		for (int i = 0; i < seekBars.length; i++) {
			color |= seekBars[i].getProgress() << SHIFTS[i];
		}
		return color;
	}

	public void show() {
		dialog.show();
	}
}
