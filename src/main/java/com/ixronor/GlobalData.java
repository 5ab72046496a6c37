package com.ixronor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide settings and the bitmaps handed from one screen to the next.
 */
public class GlobalData {
	static private GlobalData instance = new GlobalData();

	static public GlobalData getInstance() {
		return instance;
	}

	/** "1x1", "full_v" or "full_h". */
	public String frameSize = "full_v";
	/** Frame width in px: flBase's padding and each slot's margin. */
	public int frame_size = 10;
	public int frame_color = Color.WHITE;
	public boolean showPopupImage = true;
	public boolean showPopupText = true;
	public String watermark_text = "Text";
	/** 5 or more: the size seek bar adds 5 to its progress. */
	public int watermark_size = 30;
	/** Index into assets/font.json. */
	public int watermark_font = 0;
	public int watermark_color = Color.WHITE;

	private Bitmap bitmapCapture;
	private Bitmap bitmapSave;
	private Bitmap bitmapText;

	public Bitmap getBitmapCapture() {
		return bitmapCapture;
	}

	public void setBitmapCapture(Bitmap bitmap) {
		bitmapCapture = bitmap;
	}

	public Bitmap getBitmapSave() {
		return bitmapSave;
	}

	public void setBitmapSave(Bitmap bitmap) {
		bitmapSave = bitmap;
	}

	public Bitmap getBitmapText() {
		return bitmapText;
	}

	public void setBitmapText(Bitmap bitmap) {
		bitmapText = bitmap;
	}

	/**
	 * Drops the references only: a screen still on the back stack may be showing one of them.
	 */
	public void clearBitmap() {
		bitmapCapture = null;
		bitmapSave = null;
		bitmapText = null;
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("GlobalData", Context.MODE_PRIVATE);
	}

	public void saveLocalData(Context context) {
		getPreferences(context).edit()
				.putString("frameSize", frameSize)
				.putInt("frame_size", frame_size)
				.putInt("frame_color", frame_color)
				.putBoolean("showPopupImage", showPopupImage)
				.putBoolean("showPopupText", showPopupText)
				.putString("watermark_text", watermark_text)
				.putInt("watermark_size", watermark_size)
				.putInt("watermark_font", watermark_font)
				.putInt("watermark_color", watermark_color)
				.apply();
	}

	/**
	 * A setting never saved keeps its current value.
	 */
	public void loadLocalData(Context context) {
		SharedPreferences pref = getPreferences(context);
		frameSize = pref.getString("frameSize", frameSize);
		frame_size = pref.getInt("frame_size", frame_size);
		frame_color = pref.getInt("frame_color", frame_color);
		showPopupImage = pref.getBoolean("showPopupImage", showPopupImage);
		showPopupText = pref.getBoolean("showPopupText", showPopupText);
		watermark_text = pref.getString("watermark_text", watermark_text);
		watermark_size = pref.getInt("watermark_size", watermark_size);
		watermark_font = pref.getInt("watermark_font", watermark_font);
		watermark_color = pref.getInt("watermark_color", watermark_color);
	}

	public int getDppx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Decodes the image at uri, halving it while both sides stay at least the requested size, so
	 * a small image is kept whole. Returns null where the image cannot be read.
	 */
	static public Bitmap readImageWithSampling(Context context, Uri uri, int reqWidth, int reqHeight,
			Bitmap.Config config) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();

			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= reqWidth
					&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			options.inPreferredConfig = config;
			is = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes bitmap as a JPEG named fileName in folder, making the folder first. Returns false
	 * where the folder cannot be made or the file cannot be written.
	 */
	public boolean saveBitmapToFileCache(Bitmap bitmap, String folder, String fileName) {
		File dir = new File(folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return written;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
