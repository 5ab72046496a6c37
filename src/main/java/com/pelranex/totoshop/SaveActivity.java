/*
 * Shows the bitmap held in GlobalData's save slot, loads a banner ad, and lets the user either
 * write that bitmap to external storage as a timestamped JPEG or send it on to another editing
 * screen. saveImage and buttonPressed are view click handlers. buttonPressed marks its intent with
 * "continue" so the next screen reuses the same saved bitmap. Back always returns to MenuActivity.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixronor.GlobalData;
import com.ixronor.MediaScanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);

		ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
		
		ivImage.setImageBitmap(GlobalData.getInstance().getBitmapSave()); 

		initAdMob();
		
	}

	private AdView adView;
	
	public void initAdMob() {
			// Look up the AdView as a resource and load a request.
	        adView = (AdView)this.findViewById(R.id.adView);
	        // The request lists the emulator and one fixed device as test devices before it is
	        // built and loaded.
	        AdRequest adRequest = new AdRequest.Builder()
	        	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        	.addTestDevice("4C91F5642360E1B864051AA2D48D8B61")
	        	.build();
	        adView.loadAd(adRequest);
	}
	
	public void saveImage(View v) {
		String sSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		sSdPath = sSdPath + "/PhotoMaker";
		
		// The 14-digit name only changes once per second, so two saves within the same second
		// share a file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentTime = new Date();
		String dTime = formatter.format(currentTime);

		dTime += ".jpg";
		
		// On success the toast shows the path relative to external storage, and the full path is
		// passed to MediaScanner.fileUpdate.
		if (GlobalData.getInstance().saveBitmapToFileCache(GlobalData.getInstance().getBitmapSave(), sSdPath, dTime)) {
			
			Toast.makeText(this, "PhotoMaker/" + dTime + "\n" + getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();

			MediaScanner ms = new MediaScanner(this);
			ms.fileUpdate(sSdPath + "/" + dTime);
			
		} else {
			Toast.makeText(this, getResources().getString(R.string.save_fail), Toast.LENGTH_LONG).show();
		}
	}

	public void buttonPressed(View v) {
		// The tag must parse as an integer: 1 opens EffectActivity, 2 opens MirrorActivity and 3
		// opens TextActivity.
		int nTag = Integer.parseInt(v.getTag().toString());

		Intent intent = null;
		
		switch (nTag) {
			case 1:
				intent = new Intent(this, EffectActivity.class);
				break;
				
			case 2:
				intent = new Intent(this, MirrorActivity.class);
				break;
	
			case 3:
				intent = new Intent(this, TextActivity.class);
				break;
		}

		intent.putExtra("continue", true);
		startActivity(intent);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent(this, MenuActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MenuActivity and drops the
				// screens above it, instead of stacking a new menu.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				startActivity(intent);
				finish();
				break;
				
		}
		// True is returned for every key, so all key-down events stop here, not only Back.
		return true;
	}
	
}
