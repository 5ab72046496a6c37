/*
 * Places text bitmaps over a photo and captures the combined view for saving. onCreate either
 * reuses GlobalData's save bitmap, when launched with "continue", or opens the gallery picker.
 * Either way the base image is sized to fit the screen and InputTextActivity is started. Each OK
 * text result adds a movable overlay, built from GlobalData's text bitmap, plus its delete button,
 * and records them in hmImageData. saveImage hides those buttons, captures flImage into
 * GlobalData, opens SaveActivity and then shows the buttons again.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixronor.GlobalData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class TextActivity extends Activity {

	final int REQUEST_CODE_IMAGE = 9901;
	final int REQUEST_CODE_TEXT = 9999;

	FrameLayout flImage;
	int imageWidth;
	int imageHeight;

	/**
	 * This is the key for the next overlay in hmImageData and the tag of its delete button. It is
	 * only ever incremented, so keys stay unique after deletions.
	 */
	int buttonCount = 0;
	
	/**
	 * Each entry holds one overlay's "ImageView", "Layout" and "Button", so the delete handler and
	 * setButtonVisible can reach them by key.
	 */
	HashMap<Integer, HashMap<String, Object>> hmImageData = new HashMap<Integer, HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);

		flImage = (FrameLayout) findViewById(R.id.flImage);
		
		// "continue" is set by SaveActivity.buttonPressed, which means the image to edit is
		// already in GlobalData.
		if(getIntent().getExtras().getBoolean("continue", false)){
			addImage(GlobalData.getInstance().getBitmapSave());
			inputText(null);
		}else{
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_IMAGE);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked gallery image is decoded with sampling bounded by the screen size, using
		// RGB_565.
		if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();

			DisplayMetrics dm = getResources().getDisplayMetrics();

			int nImageWidth = dm.widthPixels;
			int nImageHeight = dm.heightPixels;

			Bitmap bitmap = GlobalData.readImageWithSampling(this, uri, nImageWidth, nImageHeight, Bitmap.Config.RGB_565);

			addImage(bitmap);
			inputText(null);
		} else 	if (requestCode == REQUEST_CODE_TEXT) {
			// A cancelled or false text result leaves the screen unchanged and adds no overlay.
			if (resultCode == Activity.RESULT_OK) {

				boolean result = data.getBooleanExtra("result", false);
				
				if (result) {
					addTextImage();
					showHint();
				}
				
			}
		} else {
			// Any other outcome, such as a cancelled or empty image pick, closes the screen.
			finish();
		}
	}

	/**
	 * The overlay uses imageWidth and imageHeight, so addImage must run first. MATRIX scaling lets
	 * PhotoViewAttacher move and scale the text.
	 */
	public void addTextImage() {
		
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageBitmap(GlobalData.getInstance().getBitmapText());
		flImage.addView(imageView);
			  
		PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
		mAttacher.setTextMode(true);
		mAttacher.update();

		
		// The row spans the image width, with the delete button aligned right. It is added after
		// the overlay, so it is drawn above it in the FrameLayout.
		LinearLayout linear = new LinearLayout(this);
		linear.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		linear.setGravity(Gravity.RIGHT);
		linear.setPadding(10,10,10,10);
		
		Button button = new Button(this);
		button.setLayoutParams(new ViewGroup.LayoutParams(GlobalData.getInstance().getDppx(this, 30.0F), GlobalData.getInstance().getDppx(this, 30.0F)));
		button.setTag("" + buttonCount);
		button.setBackgroundResource(R.drawable.bt_list_delete);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete only hides the overlay and its row. The entry stays in hmImageData, and
				// the views stay in flImage.
				Integer nDeleteTag = Integer.parseInt(v.getTag().toString());
				
				ImageView imageView = (ImageView)hmImageData.get(nDeleteTag).get("ImageView");
				imageView.setVisibility(View.GONE);

				LinearLayout linear = (LinearLayout)hmImageData.get(nDeleteTag).get("Layout");
				linear.setVisibility(View.GONE);
			}
		});
		
		linear.addView(button);
		flImage.addView(linear);

		HashMap<String, Object> hmData = new HashMap<String, Object>();
		hmData.put("ImageView", imageView);
		hmData.put("Layout", linear);
		hmData.put("Button", button);
		
		hmImageData.put(buttonCount, hmData);

		buttonCount++;
	}
	
	/**
	 * The bitmap is fitted, keeping its aspect ratio, into the screen width and into the screen
	 * height less 50dp and the status bar. For example, with w=1080, h=1600 and a 2000x1000
	 * bitmap, rw=0.54 and rh=1.6, so the size becomes 1080x540.
	 */
	public void addImage(Bitmap bitmap) {
		ImageView ivImage = (ImageView) findViewById(R.id.ivImage);

		{
			DisplayMetrics dm = getResources().getDisplayMetrics();

			int w = dm.widthPixels;
			int h = dm.heightPixels - GlobalData.getInstance().getDppx(this, 50.0F) - getStatusBarHeight();

			// 이미지 비율
			float rw = (float) w / bitmap.getWidth();
			float rh = (float) h / bitmap.getHeight();
			
			// The smaller ratio is the limiting side: the image fills that dimension and the other
			// is scaled by the same ratio.
			if (rw < rh) {
				imageWidth = w;
				imageHeight = (int) (bitmap.getHeight() * rw);
			} else {
				imageWidth = (int) (bitmap.getWidth() * rh);
				imageHeight = h;
			}
			
			ivImage.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
			ivImage.setImageBitmap(bitmap);
		}

	}

	public int getStatusBarHeight() {
		int result = 0;
		// The system "status_bar_height" dimension is looked up by name, and 0 is returned when it
		// is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result; 
	}

	public void inputText(View v) {
		Intent intent = new Intent(this, InputTextActivity.class);
		startActivityForResult(intent, REQUEST_CODE_TEXT);
	}

	public void saveImage(View v) {

		// Delete buttons are hidden first so they are not part of the captured bitmap.
		setButtonVisible(false);
		
		// 전체화면 셔터
		// View.buildDrawingCache -> ImageView.getDrawingCache() 리턴값이 null일 수 있다.
		flImage.buildDrawingCache();
		Bitmap bitmapCapture = flImage.getDrawingCache();

		GlobalData.getInstance().setBitmapSave(bitmapCapture);

		Intent intent = new Intent(this, SaveActivity.class);
		startActivity(intent);
		
		// Buttons come back right after startActivity, while the capture already sits in
		// GlobalData.
		setButtonVisible(true);
	}
	
	public void setButtonVisible(boolean bVisible){
		
		Iterator<Map.Entry<Integer, HashMap<String, Object>>> iter = hmImageData.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, HashMap<String, Object>> entry = iter.next();
			HashMap<String, Object> value = entry.getValue();

			if(bVisible){
				((Button)value.get("Button")).setVisibility(View.VISIBLE);
			}else{
				((Button)value.get("Button")).setVisibility(View.GONE);
				((ImageView)value.get("ImageView")).buildDrawingCache();
			}			
		}
	}
	
	public void showHint(){
		// The hint screen opens only while GlobalData.showPopupText is set, with tag "text" passed
		// to HintActivity.
		if(GlobalData.getInstance().showPopupText){
			Intent intent = new Intent(this, HintActivity.class);
			intent.putExtra("tag", "text");
			startActivity(intent);
		}
		
	}
}
