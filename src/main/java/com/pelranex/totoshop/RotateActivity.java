/*
 * Shows GlobalData's captured bitmap at 0, 180, 90 and 270 degrees. A tap builds a fresh rotation
 * by the angle in the view's tag, stores it as the bitmap to save, and opens SaveActivity. Back
 * returns to the menu.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixronor.GlobalData;

public class RotateActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rotate);
		
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
		ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
		ImageView imageView4 = (ImageView) findViewById(R.id.imageView4);
		
		imageView1.setImageBitmap(imageRotate(0));
		imageView2.setImageBitmap(imageRotate(180));
		imageView3.setImageBitmap(imageRotate(90));
		imageView4.setImageBitmap(imageRotate(270));
	}

	/**
	 * Each call makes a new bitmap from the capture. At 90 and 270 degrees, width and height swap.
	 * The last argument turns on filtering while transforming.
	 */
	public Bitmap imageRotate(int rotate){
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap bitmap = Bitmap.createBitmap(GlobalData.getInstance().getBitmapCapture(), 0, 0, 
				GlobalData.getInstance().getBitmapCapture().getWidth(), GlobalData.getInstance().getBitmapCapture().getHeight(), matrix, true);
		return bitmap;
	}
	
	public void buttonPressed(View v){
		// The tag is read as degrees. The rotation is built again here instead of reusing the
		// bitmap already shown.
		int tag = Integer.parseInt(v.getTag().toString());
		GlobalData.getInstance().setBitmapSave(imageRotate(tag));
		
		Intent intent = new Intent(this, SaveActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, MenuActivity.class);
			// With both flags, an existing MenuActivity in the task comes to the front, and the
			// screens above it are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		}
		// Returning true for every key means keys other than Back are also consumed and never
		// reach the default handling.
		return true;
	}
}
