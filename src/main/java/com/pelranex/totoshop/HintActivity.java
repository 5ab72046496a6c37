/*
 * Shows a hint screen whose checkbox turns off either the image popup or the text popup. The "tag"
 * extra chooses which: it defaults to "image", and any other value means text. Every toggle is
 * saved at once with saveLocalData, and hiddenHint closes the screen.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixronor.GlobalData;

public class HintActivity extends Activity {
	
	String tag = "image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hint);
		
		tag = this.getIntent().getExtras().getString("tag", tag);
		
		
		CheckBox checkbox = (CheckBox) findViewById(R.id.checkBox1);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.getId() == R.id.checkBox1) {
					checkBoxEvent(isChecked);
				}
			}
		});		
	}
	
	/**
	 * A checked box means hide, so the stored flag is the inverse of isChecked.
	 */
	public void checkBoxEvent(boolean isChecked) {
		if (tag.equals("image")) {
			GlobalData.getInstance().showPopupImage = !isChecked;
		} else {
			GlobalData.getInstance().showPopupText = !isChecked;
		}
		GlobalData.getInstance().saveLocalData(this);
	}
	
	public void hiddenHint(View view) {
		finish();
	}

}
