/*
 * Lets the user pick a gallery image, or reuse the last saved result when the "continue" extra is
 * true. It builds one thumbnail per effect and previews the chosen effect on a half-size copy, and
 * the button saves that effect into GlobalData and opens SaveActivity. Background threads report
 * to the handler with codes: 2 means thumbnails are ready, 1 means the save is done, 0 means a
 * preview is shown, and -1 means failure. EffectMode caching is off while thumbnails are built, on
 * for previews, and off again while saving.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronor.EffectMode;
import com.ixronor.GlobalData;

import java.util.ArrayList;

public class EffectActivity extends Activity {
	/**
	 * Matched in onActivityResult to recognise the gallery pick.
	 */
	int REQUEST_CODE_IMAGE = 9911;
	Bitmap effectBitmap;
	ImageView ivImage;

	Handler handler = null;
	ProgressBar progressbar;
	/**
	 * Indexed by effect tag; it is filled on a worker thread, read in addImage and recycled in
	 * onDestroy.
	 */
	ArrayList<Bitmap> alSmallEffect;
	/**
	 * The last tag picked in selectEffect, which buttonPressed saves; 0 keeps the image unchanged.
	 */
	int effectTag = 0;

	/**
	 * The length sets how many thumbnails are built, and each index is the tag passed to
	 * EffectMode.effect.
	 */
	private final int effectName[] = { R.string.effect0, R.string.effect1,
			R.string.effect2, R.string.effect3, R.string.effect4,
			R.string.effect5, R.string.effect6, R.string.effect7,
			R.string.effect8, R.string.effect9, R.string.effect10,
			R.string.effect11, R.string.effect12 };

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effect);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);

		EffectMode.startCache();

		// Created on the UI thread, so handleMessage runs there; every code hides the progress
		// bar, including 0, which has no case.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressbar.setVisibility(View.GONE);
				switch (msg.what) {
				// a thumbnail, effect or save job failed; said unless the screen is closing
				case -1:
					if (!isFinishing()) {
						Toast.makeText(EffectActivity.this, R.string.effect_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				// add image, unless onDestroy has already dropped the thumbnails
				case 2:
					if (alSmallEffect != null) {
						addImage(GlobalData.getInstance().getBitmapCapture());
					}
					break;
				// Caching was turned off by saveEffect and is turned back on here.
				case 1:
					startSaveActivity();
					EffectMode.bCache = true;
					break;
				}
			}
		};

		// When true, the last saved result becomes the new capture and the gallery is skipped.
		if (getIntent().getExtras().getBoolean("continue", false)) {
			GlobalData.getInstance().setBitmapCapture(GlobalData.getInstance().getBitmapSave());
			progressbar.setVisibility(View.VISIBLE);
			delayImageAdd(GlobalData.getInstance().getBitmapSave());
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
		}
	}

	@Override
	protected void onDestroy() {
		// The cached results belong to this screen's image, so an effect screen below must not get them.
		EffectMode.startCache();
		if (alSmallEffect != null) {
			while (!alSmallEffect.isEmpty()) {
				Bitmap bm = alSmallEffect.remove(0);
				bm.recycle();
			}
			alSmallEffect = null;
		}
		super.onDestroy();
	}

	public void startSaveActivity() {
		Intent intent = new Intent(this, SaveActivity.class);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent closes the screen.
		if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK
				&& data != null) {
			Uri uri = data.getData();

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int reqsw = metrics.widthPixels;
			int reqsh = metrics.heightPixels;

			// Requested at the screen's pixel size in RGB_565.
			Bitmap b = GlobalData.readImageWithSampling(this, uri, reqsw,
					reqsh, Bitmap.Config.RGB_565);

			GlobalData.getInstance().setBitmapCapture(b);
			progressbar.setVisibility(View.VISIBLE);

			delayImageAdd(b);
		} else {
			Log.v("100", "image not selected");
			finish();
		}
	}

	/**
	 * Any exception becomes code -1, so the UI thread hides the progress bar and shows a toast.
	 */
	public void delayImageAdd(final Bitmap bmp) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					makeSmallEffectImage(bmp);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();
	}

	public void makeSmallEffectImage(Bitmap bitMap) {
		int h = bitMap.getHeight();
		int w = bitMap.getWidth();

		// Each side is one sixth of the original by integer division, for example 1080x1920 gives
		// 180x320.
		alSmallEffect = new ArrayList<Bitmap>();

		Bitmap smallBitMap = Bitmap.createScaledBitmap(bitMap, w / 6, h / 6,
				true);
		for (int i = 0; i < effectName.length; i++) {
			// bCache is still false here, so thumbnails are never cached; tag 0 returns
			// smallBitMap itself.
			Bitmap bm = EffectMode.effect(smallBitMap, i);
			alSmallEffect.add(bm);
		}
	}

	public void addImage(Bitmap bitMap) {
		int h = bitMap.getHeight();
		int w = bitMap.getWidth();

		// Half size, for example 1080x1920 gives 540x960; every preview and the save work from
		// this bitmap.
		effectBitmap = Bitmap.createScaledBitmap(bitMap, w / 2, h / 2, true);
		ivImage.setImageBitmap(effectBitmap);

		LinearLayout llScrollEffect = (LinearLayout) findViewById(R.id.llScrollEffect);

		for (int i = 0; i < effectName.length; i++) {

			LinearLayout llScrollForm = (LinearLayout) View.inflate(this,
					R.layout.effect_scroll_cell, null);
			ImageView listImage = (ImageView) llScrollForm
					.findViewById(R.id.ivListImage);
			TextView tvName = (TextView) llScrollForm.findViewById(R.id.tvName);

			listImage.setImageBitmap(alSmallEffect.get(i));
			tvName.setText(effectName[i]);

			LinearLayout llEventLayout = (LinearLayout) llScrollForm
					.findViewById(R.id.llEventLayout);
			// Stored as text and parsed back to an int in selectEffect.
			llEventLayout.setTag("" + i);

			llScrollEffect.addView(llScrollForm);
		}
		// From here on, full-size preview results are cached by tag, so picking the same effect
		// again reuses them.
		EffectMode.bCache = true;
	}

	public void selectEffect(View view) {
		final int tag = Integer.parseInt(view.getTag().toString());
		effectTag = tag;

		progressbar.setVisibility(View.VISIBLE);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					final Bitmap result;
					// Tag 0 shows the half-size base without calling EffectMode.
					if (tag == 0) {
						result = effectBitmap;
					} else {
						result = EffectMode.effect(effectBitmap, tag);
					}

					// views may only be touched on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							ivImage.setImageBitmap(result);
						}
					});

					// Code 0 only hides the progress bar.
					handler.sendEmptyMessage(0);

				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();
	}

	public void buttonPressed(View view) {
		saveEffect(effectTag);
	}

	public void saveEffect(final int tag) {
		progressbar.setVisibility(View.VISIBLE);
		// Turning caching off makes effect recompute from effectBitmap instead of returning a
		// cached preview.
		EffectMode.bCache = false;
		Toast.makeText(this, R.string.save_loading, Toast.LENGTH_SHORT).show();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// 편집후 저장
					GlobalData.getInstance().setBitmapSave(
							EffectMode.effect(effectBitmap, tag));

					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		});
		thread.start();
	}

}
