/*
 * Builds a scrolling picker of collage forms for the frame size stored in GlobalData, and opens
 * ImageHActivity with the chosen form's layout. setFrameSize is the entry point: it highlights one
 * of three frame buttons, writes the size to GlobalData, and calls makeLayout to rebuild the list.
 * makeLayout runs addFormLayout once for each photo count from 1 to 6, and addFormLayout fills
 * rows of four cells through addLineLayout, addImage and addEmpty. Each clickable cell carries a
 * numeric tag that onClick turns back into a layout resource, so the layoutForm arrays and the
 * thumbnail arrays must stay in the same order.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronor.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Container that makeLayout empties and refills. It must be assigned before setFrameSize runs,
	 * because setFrameSize calls makeLayout.
	 */
	LinearLayout llScrollView;
	
    private final int layoutForm1[] = {R.layout.layout_1_form1};
    /**
     * One layout per form, by photo count; the lengths here are 1, 4, 4, 12, 8 and 1. onClick
     * reads these arrays by the index stored in a cell's tag.
     */
    private final int layoutForm2[] = {R.layout.layout_2_form1, R.layout.layout_2_form2, R.layout.layout_2_form3, R.layout.layout_2_form4};
    private final int layoutForm3[] = {R.layout.layout_3_form1, R.layout.layout_3_form2, R.layout.layout_3_form3, R.layout.layout_3_form4};
    private final int layoutForm4[] = {R.layout.layout_4_form1, R.layout.layout_4_form2, R.layout.layout_4_form3, R.layout.layout_4_form4, R.layout.layout_4_form5, R.layout.layout_4_form6, R.layout.layout_4_form7, R.layout.layout_4_form8, R.layout.layout_4_form9, R.layout.layout_4_form10, R.layout.layout_4_form11, R.layout.layout_4_form12};
    private final int layoutForm5[] = {R.layout.layout_5_form1, R.layout.layout_5_form2, R.layout.layout_5_form3, R.layout.layout_5_form4, R.layout.layout_5_form5, R.layout.layout_5_form6, R.layout.layout_5_form7, R.layout.layout_5_form8};
    private final int layoutForm6[] = {R.layout.layout_6_form1};
    
    private final int imageForm1[] = {R.drawable.image_1_form1};
    /**
     * Thumbnails used for the "full_v" size. Entry i pairs with entry i of the matching layoutForm
     * array, so each image array needs at least as many entries as its layout array.
     */
    private final int imageForm2[] = {R.drawable.image_2_form1, R.drawable.image_2_form2, R.drawable.image_2_form3, R.drawable.image_2_form4};
    private final int imageForm3[] = {R.drawable.image_3_form1, R.drawable.image_3_form2, R.drawable.image_3_form3, R.drawable.image_3_form4};
    private final int imageForm4[] = {R.drawable.image_4_form1, R.drawable.image_4_form2, R.drawable.image_4_form3, R.drawable.image_4_form4, R.drawable.image_4_form5, R.drawable.image_4_form6, R.drawable.image_4_form7, R.drawable.image_4_form8, R.drawable.image_4_form9, R.drawable.image_4_form10, R.drawable.image_4_form11, R.drawable.image_4_form12};
    private final int imageForm5[] = {R.drawable.image_5_form1, R.drawable.image_5_form2, R.drawable.image_5_form3, R.drawable.image_5_form4, R.drawable.image_5_form5, R.drawable.image_5_form6, R.drawable.image_5_form7, R.drawable.image_5_form8};
    private final int imageForm6[] = {R.drawable.image_6_form1};
    
    private final int imageForm1_1x1[] = {R.drawable.one_image_1_form1};
    /**
     * Thumbnails used for the "1x1" size, in the same order as the layoutForm arrays.
     */
    private final int imageForm2_1x1[] = {R.drawable.one_image_2_form1, R.drawable.one_image_2_form2, R.drawable.one_image_2_form3, R.drawable.one_image_2_form4};
    private final int imageForm3_1x1[] = {R.drawable.one_image_3_form1, R.drawable.one_image_3_form2, R.drawable.one_image_3_form3, R.drawable.one_image_3_form4};
    private final int imageForm4_1x1[] = {R.drawable.one_image_4_form1, R.drawable.one_image_4_form2, R.drawable.one_image_4_form3, R.drawable.one_image_4_form4, R.drawable.one_image_4_form5, R.drawable.one_image_4_form6, R.drawable.one_image_4_form7, R.drawable.one_image_4_form8, R.drawable.one_image_4_form9, R.drawable.one_image_4_form10, R.drawable.one_image_4_form11, R.drawable.one_image_4_form12};
    private final int imageForm5_1x1[] = {R.drawable.one_image_5_form1, R.drawable.one_image_5_form2, R.drawable.one_image_5_form3, R.drawable.one_image_5_form4, R.drawable.one_image_5_form5, R.drawable.one_image_5_form6, R.drawable.one_image_5_form7, R.drawable.one_image_5_form8};
    private final int imageForm6_1x1[] = {R.drawable.one_image_6_form1};
    
    private final int imageForm1_h[] = {R.drawable.h_image_1_form1};
    /**
     * Thumbnails used for every size other than "1x1" and "full_v", in the same order as the
     * layoutForm arrays.
     */
    private final int imageForm2_h[] = {R.drawable.h_image_2_form1, R.drawable.h_image_2_form2, R.drawable.h_image_2_form3, R.drawable.h_image_2_form4};
    private final int imageForm3_h[] = {R.drawable.h_image_3_form1, R.drawable.h_image_3_form2, R.drawable.h_image_3_form3, R.drawable.h_image_3_form4};
    private final int imageForm4_h[] = {R.drawable.h_image_4_form1, R.drawable.h_image_4_form2, R.drawable.h_image_4_form3, R.drawable.h_image_4_form4, R.drawable.h_image_4_form5, R.drawable.h_image_4_form6, R.drawable.h_image_4_form7, R.drawable.h_image_4_form8, R.drawable.h_image_4_form9, R.drawable.h_image_4_form10, R.drawable.h_image_4_form11, R.drawable.h_image_4_form12};
    private final int imageForm5_h[] = {R.drawable.h_image_5_form1, R.drawable.h_image_5_form2, R.drawable.h_image_5_form3, R.drawable.h_image_5_form4, R.drawable.h_image_5_form5, R.drawable.h_image_5_form6, R.drawable.h_image_5_form7, R.drawable.h_image_5_form8};
    private final int imageForm6_h[] = {R.drawable.h_image_6_form1};
    
    /**
     * addLineLayout adds one entry per row, with the row view stored under the key "line".
     */
    ArrayList<HashMap<String, Object>> alFormLayout = new ArrayList<HashMap<String, Object>>();
    
	/**
	 * Frame size buttons for "1x1", "full_v" and "full_h", in that order. setFrameSize gives the
	 * selected one a white background.
	 */
	ImageView ivFrameSize0, ivFrameSize1, ivFrameSize2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		llScrollView = (LinearLayout) findViewById(R.id.llScrollView);
		
		// Runs last, because it ends up in makeLayout, which needs llScrollView.
		initFrameSize();
	}
	
	public void initFrameSize(){
		ivFrameSize0 = (ImageView) findViewById(R.id.ivFrameSize0);
		ivFrameSize1 = (ImageView) findViewById(R.id.ivFrameSize1);
		ivFrameSize2 = (ImageView) findViewById(R.id.ivFrameSize2);
		
		// Starts with the frame size already held in GlobalData. setFrameSize also builds the
		// first list.
		setFrameSize(GlobalData.getInstance().frameSize);
	}
	
	public void makeLayout(){
		// Removes the previous list first, so that changing the frame size replaces the forms
		// instead of adding a second set below them.
		llScrollView.removeAllViews();
		
		if(GlobalData.getInstance().frameSize.equals("1x1")){
			// 1 photos
			addFormLayout(layoutForm1, imageForm1_1x1, "1 Photos", 1);
			// 2 photos
			addFormLayout(layoutForm2, imageForm2_1x1, "2 Photos", 2);
			// 3 photos
			addFormLayout(layoutForm3, imageForm3_1x1, "3 Photos", 3);
			// 4 photos
			addFormLayout(layoutForm4, imageForm4_1x1, "4 Photos", 4);
			// 5 photos
			addFormLayout(layoutForm5, imageForm5_1x1, "5 Photos", 5);
			// 6 photos
			addFormLayout(layoutForm6, imageForm6_1x1, "6 Photos", 6);
		}
		else if(GlobalData.getInstance().frameSize.equals("full_v")){
			// 1 photos
			addFormLayout(layoutForm1, imageForm1, "1 Photos", 1);
			// 2 photos
			addFormLayout(layoutForm2, imageForm2, "2 Photos", 2);
			// 3 photos
			addFormLayout(layoutForm3, imageForm3, "3 Photos", 3);
			// 4 photos
			addFormLayout(layoutForm4, imageForm4, "4 Photos", 4);
			// 5 photos
			addFormLayout(layoutForm5, imageForm5, "5 Photos",5);
			// 6 photos
			addFormLayout(layoutForm6, imageForm6, "6 Photos", 6);
		}
		else {
			// 1 photos
			addFormLayout(layoutForm1, imageForm1_h, "1 Photos", 1);
			// 2 photos
			addFormLayout(layoutForm2, imageForm2_h, "2 Photos", 2);
			// 3 photos
			addFormLayout(layoutForm3, imageForm3_h, "3 Photos", 3);
			// 4 photos
			addFormLayout(layoutForm4, imageForm4_h, "4 Photos", 4);
			// 5 photos
			addFormLayout(layoutForm5, imageForm5_h, "5 Photos",5);
			// 6 photos
			addFormLayout(layoutForm6, imageForm6_h, "6 Photos", 6);
		}
	}
	
	/**
	 * Adds a black header bar with the name, then the form thumbnails in rows of four. For a
	 * 12-form array, rows start at i = 0, 4 and 8, giving three full rows. For 1 form, one row
	 * holds one image and three empty cells.
	 */
	public void addFormLayout(int[] layout, int[] image, String name, int photoCount){
		LinearLayout llText = new LinearLayout(this);
		// The last argument is the weight, which is 0. The height comes from getDppx with 20.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GlobalData.getInstance().getDppx(this, 20.0f), 0);
		params.gravity = Gravity.CENTER;
		
		llText.setBackgroundColor(Color.BLACK);
		llText.setPadding(20, 0, 0, 0);
		llText.setLayoutParams(params);
		llText.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView textView = new TextView(this);
		textView.setText(name);
        
		llText.addView(textView);
		llScrollView.addView(llText);
		
		int form = 0;
		int addCount = 0;
		LinearLayout llLine = null;
		// four images per line
        for(int i=0; i<layout.length; i++){
        	form = i%4;
        	// A new row starts at every fourth form, and addCount restarts for it.
        	if(form == 0) { llLine = addLineLayout(); addCount=0; }
        	
        	addImage(image, llLine, i, photoCount);
        	
        	addCount++;
        }
        
        // After the loop, addCount is the number of cells in the last row, from 1 to 4. Empty
        // cells fill the rest so that a short row keeps the same cell width as a full one. llLine
        // stays null only when the layout array is empty, and then nothing is padded.
        if(addCount < 4 && llLine != null){
        	for(int i=0; i<4-addCount; i++){
        		addEmpty(llLine);
        	}
        }
	}
	
	/**
	 * Creates an empty horizontal row, adds it to the list and returns it. The height is 120 for
	 * "1x1", 60 for "full_h" and 160 otherwise. The value from getDppx is used directly as the row
	 * height in pixels.
	 */
	public LinearLayout addLineLayout(){
		int heightDp = 160;
		if(GlobalData.getInstance().frameSize.equals("1x1")){
			heightDp = 120;
		}
		else if(GlobalData.getInstance().frameSize.equals("full_h")){
			heightDp = 60;
		}
		
		LinearLayout line = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GlobalData.getInstance().getDppx(this, heightDp), 0);
        line.setLayoutParams(params);
        line.setOrientation(LinearLayout.HORIZONTAL);
        llScrollView.addView(line);
        
        HashMap<String, Object> hmData = new HashMap<String, Object>();
        hmData.put("line", line);
        alFormLayout.add(hmData);
        
        return line;
	}
	
	/**
	 * Adds one clickable cell to the row. The cell shows imageform[index], and the whole cell,
	 * including its padding, receives the click.
	 */
	public void addImage(int[] imageform, LinearLayout line, int index, int photoCount){
		LinearLayout llImage = new LinearLayout(this);
		// Weight 1 with MATCH_PARENT width gives all four cells in a row the same width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		int padding = GlobalData.getInstance().getDppx(this, 5);
		llImage.setPadding(padding, padding, padding, padding);
		llImage.setLayoutParams(params);
		// tag encodes photo count and form index, decoded in onClick
		llImage.setTag(""+(photoCount*100+index));
	    llImage.setOnClickListener(this);
		
		ImageView image = new ImageView(this);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	    image.setLayoutParams(imageParams);
	    image.setImageResource(imageform[index]);
	    llImage.addView(image);
	    line.addView(llImage);
	}
	
	/**
	 * Adds a cell that matches addImage in size and padding but has no image, tag or listener, so
	 * it only takes up width and cannot be tapped.
	 */
	public void addEmpty(LinearLayout line){
		LinearLayout llImage = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		int padding = GlobalData.getInstance().getDppx(this, 5);
		llImage.setPadding(padding, padding, padding, padding);
		llImage.setLayoutParams(params);
		
		ImageView image = new ImageView(this);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	    image.setLayoutParams(imageParams);
	    llImage.addView(image);
	    line.addView(llImage);
	}
	
	@Override
	public void onClick(View v) {
		// Splits the tag back apart, for example "411" gives photoCount 4 and index 11.
		int tag = Integer.parseInt(v.getTag().toString());
		int photoCount = tag/100;
		int index = tag%100;
		
		// Stays null only when photoCount is outside 1 to 6, which addFormLayout never produces
		// from makeLayout.
		int[] select = null;
		switch(photoCount){
		case 1:
			select = layoutForm1;
			break;
		case 2:
			select = layoutForm2;
			break;
		case 3:
			select = layoutForm3;
			break;
		case 4:
			select = layoutForm4;
			break;
		case 5:
			select = layoutForm5;
			break;
		case 6:
			select = layoutForm6;
			break;
		}
		
		// Every frame size opens ImageHActivity, which picks its layout by frame size.
		Intent intent = new Intent(this, ImageHActivity.class);
		// Sends the chosen layout resource id and the photo count. The thumbnail itself is not
		// sent.
		intent.putExtra("layout", select[index]);
		intent.putExtra("countFormImage", photoCount);
		startActivity(intent);
		
		// Runs on every form tap, after the next screen has been requested.
		GlobalData.getInstance().saveLocalData(this);
	}
	
	/**
	 * Reads the wanted frame size from the tapped view's tag.
	 */
	public void frameButtonPressed(View v){
		String tag = v.getTag().toString();
		setFrameSize(tag);
	}
	
	/**
	 * Applies a frame size: it marks one button, stores the size in GlobalData, and rebuilds the
	 * list. A value other than "1x1" or "full_v" is stored as "full_h", so makeLayout and
	 * addLineLayout only ever compare against known values.
	 */
	public void setFrameSize(String value){
		// Alpha 1 out of 255 makes the background almost fully transparent, which clears the
		// previous highlight before one button is marked white.
		ivFrameSize0.setBackgroundColor(Color.argb(1, 0, 0, 0));
		ivFrameSize1.setBackgroundColor(Color.argb(1, 0, 0, 0));
		ivFrameSize2.setBackgroundColor(Color.argb(1, 0, 0, 0));
		
		if(value.equals("1x1")) {
			ivFrameSize0.setBackgroundColor(Color.WHITE);
			GlobalData.getInstance().frameSize = "1x1";
		}
		else if(value.equals("full_v")) {
			ivFrameSize1.setBackgroundColor(Color.WHITE);
			GlobalData.getInstance().frameSize = "full_v";
		}
		else {
			ivFrameSize2.setBackgroundColor(Color.WHITE);
			GlobalData.getInstance().frameSize = "full_h";
		}
		
		makeLayout();
	}
}
