/*
 * Serves as the app's menu. It loads GlobalData's stored data when created, shows an ad banner,
 * and opens one of four screens chosen by the tag of the tapped button. Each screen is started
 * with "continue" set to false; in MirrorActivity, for example, that leads to a gallery pick
 * instead of reusing a stored bitmap.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixronor.GlobalData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MenuActivity extends Activity {
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// Runs before any other screen starts from here, so the screens it opens see the loaded
		// data.
		GlobalData.getInstance().loadLocalData(this);
		
		initAdMob();
	}

	@Override
    protected void onResume()
    {
        super.onResume();
        // Runs each time the menu comes back to the front, not only on first launch.
        GlobalData.getInstance().clearBitmap();
    }
	
	public void initAdMob(){
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Tags "0" to "3" select the frame picker, effects, mirror and text screens.
	 */
	public void buttonPressed(View v){
		String tag = v.getTag().toString();
		
		Intent intent = null;
		if(tag.equals("0")) {
			intent = new Intent(this, MainActivity.class);
		}
		else if(tag.equals("1")) {
			intent = new Intent(this, EffectActivity.class);
		}
		else if(tag.equals("2")) {
			intent = new Intent(this, MirrorActivity.class);
		}
		else if(tag.equals("3")) {
			intent = new Intent(this, TextActivity.class);
		}
		
		intent.putExtra("continue", false);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			// Back and Home end the whole process here, instead of only closing this screen.
			System.exit(0);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
