/*
 * Takes a source bitmap, builds three mirrored copies on a worker thread, and shows all four. The
 * source comes from GlobalData when "continue" is true; otherwise it is picked from the gallery
 * and read in onActivityResult. Either way, makeMirrorImage posts the list to the handler, which
 * assigns alBitMap and fills the views. A tap stores the chosen bitmap in GlobalData and opens
 * SaveActivity.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixronor.GlobalData;

import java.util.ArrayList;

public class MirrorActivity extends Activity {
	/**
	 * Passed with the gallery request and checked again in onActivityResult.
	 */
	int REQUEST_CODE_IMAGE = 9913;
	Handler handler;
	ProgressBar progressbar;
	ArrayList<Bitmap> alBitMap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mirror);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		
		// Created in onCreate, so messages are handled on the main thread and the worker can
		// trigger view updates. Message 0 carries the list of all four bitmaps, which becomes
		// alBitMap only here, so a tap or onDestroy never meets a list still being filled.
		handler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg){
				progressbar.setVisibility(View.GONE);
				
				switch(msg.what){
				case 0:
					alBitMap = (ArrayList<Bitmap>) msg.obj;
					addImage();
					break;
				}
			}
		};
		
		// MenuActivity sends false here, so starting from the menu always leads to a gallery pick.
		if(getIntent().getExtras().getBoolean("continue", false)){
			progressbar.setVisibility(View.VISIBLE);
			makeMirrorImage(GlobalData.getInstance().getBitmapSave());
		}
		else{
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the three flipped bitmaps; the source at index 0 was handed in and may still be shown.
		if(alBitMap != null){
			for(int i=1; i<alBitMap.size(); i++){
				Bitmap bitmap = alBitMap.get(i);
				bitmap.recycle();
			}
			alBitMap.clear();
			alBitMap = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a different request, or missing data closes the screen, so it is never
		// left without an image.
		if (requestCode == REQUEST_CODE_IMAGE
				&& resultCode == Activity.RESULT_OK && data != null) {
			Uri datauri = data.getData();
			
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			// The screen's pixel size and RGB_565 are passed to the reader. RGB_565 uses 2 bytes
			// per pixel instead of the 4 used by ARGB_8888.
			Bitmap bitmap = GlobalData.readImageWithSampling(this, datauri, width, height, Bitmap.Config.RGB_565);
			
			progressbar.setVisibility(View.VISIBLE);
			makeMirrorImage(bitmap);
		}
		else{
			finish();
		}
	}
	
	/**
	 * The list order is 0 for the source, 1 for the horizontal flip, 2 for the vertical flip and 3
	 * for both flips. That order matches imageView0 to imageView3, and buttonPressed uses it as
	 * its index.
	 */
	public void makeMirrorImage(final Bitmap bitmap){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				bitmaps.add(bitmap);
				
				Matrix matrix = new Matrix();
				// A negative x scale mirrors left to right. createBitmap moves the result back
				// into positive coordinates, so the copy keeps the source's size.
				matrix.setScale(-1, 1);
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				bitmaps.add(newBitmap);
			
				matrix = new Matrix();
				matrix.setScale(1, -1);
				newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				bitmaps.add(newBitmap);
				
				matrix = new Matrix();
				// Flipping both axes gives the same picture as a 180 degree rotation.
				matrix.setScale(-1, -1);
				newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				bitmaps.add(newBitmap);
				
				// The list is handed over only once all four bitmaps exist.
				handler.obtainMessage(0, bitmaps).sendToTarget();
			}
		});
		thread.start();
	}

	public void addImage(){
		ImageView imageView0 = (ImageView) findViewById(R.id.imageView0);
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
		ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
		
		imageView0.setImageBitmap(alBitMap.get(0));
		imageView1.setImageBitmap(alBitMap.get(1));
		imageView2.setImageBitmap(alBitMap.get(2));
		imageView3.setImageBitmap(alBitMap.get(3));
	}
	
	public void buttonPressed(View v){
		// Before the four bitmaps show, a tap has nothing to hand on.
		if(alBitMap == null) return;
		String tagString = v.getTag().toString();
		int tag = Integer.parseInt(tagString);
		
		// The tag must be "0" to "3", matching the list order built in makeMirrorImage.
		GlobalData.getInstance().setBitmapSave(alBitMap.get(tag));
		
		Intent intent = new Intent(this, SaveActivity.class);
		startActivity(intent);
	}
}
