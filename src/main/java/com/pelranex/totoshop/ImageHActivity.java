/*
 * Lets the user fill the image slots of a photo form, set a frame width and color, and hand a
 * snapshot of the result to RotateActivity. onCreate inflates the form layout named by the
 * launching intent into flBase, indexes its slots in alSelect, then applies the shared frame
 * settings. addImageEvent records the clicked slot id in saveId and opens a picker.
 * onActivityResult routes the returned URIs into slots, where addImage places a zoomable image and
 * a delete button. Frame width, frame color and the captured bitmap live in the GlobalData
 * singleton.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixronor.GlobalData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ImageHActivity extends Activity {
    FrameLayout flBase;
    /**
     * Matched in onActivityResult to recognise results from the image picker.
     */
    int REQUEST_CODE_IMAGE = 9939;
    Integer buttonCount = 0;
    /**
     * Id of the slot view clicked last; 0 means the single-image path has no pending slot.
     */
    int saveId;

    /**
     * Slot view ids in form order; entry i of alSelect uses imageId[i], so a form can have at most
     * six slots.
     */
    final private int imageId[] = {R.id.flSelect1, R.id.flSelect2, R.id.flSelect3, R.id.flSelect4, R.id.flSelect5, R.id.flSelect6};

    /**
     * One map per slot: "layout" is the slot FrameLayout, "empty" says whether it holds an image
     * and "id" is its view id. After addImage it also holds "button" and "imageView".
     */
    ArrayList<HashMap<String, Object>> alSelect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "1x1" frame size picks the square layout, sizes it to the screen and loads the
        // banner ad; any other value uses the plain layout without either.
        if (GlobalData.getInstance().frameSize.equals("1x1")) {
            setContentView(R.layout.activity_image1x1);
            updateFrame1x1();
            initAdMob();
        } else {
            setContentView(R.layout.activity_image);
        }
        flBase = (FrameLayout) findViewById(R.id.flBase);
        LinearLayout llForm;

        // The form layout resource id comes from the intent. It is added to flBase before
        // initSelect because the slot ids are looked up in this inflated form.
        llForm = (LinearLayout) View.inflate(this, getIntent().getIntExtra("layout", 0), null);
        flBase.addView(llForm);

        // initSelect must run before initFrame, since updateFrame walks alSelect.
        initSelect(getIntent().getIntExtra("countFormImage", 0));
        initFrame();

    }

    public void initAdMob() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Requests from the emulator and from the listed device are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("4C91F5642360E1B864051AA2D48D8B61")
                .build();
        mAdView.loadAd(adRequest);
    }

    public void updateFrame1x1(){
        flBase = (FrameLayout) findViewById(R.id.flBase);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Both sides use widthPixels, so flBase becomes a square as wide as the screen; a
        // 1080x1920 display gives 1080x1080.
        int height = metrics.widthPixels;
        Log.v("100","width:" + width + " height:" + height);

        flBase.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public void initFrame() {
        SeekBar seekBarFrame = (SeekBar) findViewById(R.id.seekBarFrame);
        // Each seek bar move stores the value as frame_size and reapplies padding and margins at
        // once.
        seekBarFrame.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                GlobalData.getInstance().frame_size = progress;
                updateFrame();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Restores the saved width. The explicit updateFrame below still applies it when the value
        // equals the current progress and no change event fires.
        seekBarFrame.setProgress(GlobalData.getInstance().frame_size);

        // Both calls use flBase, so it must already be assigned.
        updateFrameColor();

        updateFrame();
    }


    /**
     * Builds alSelect with every slot marked empty. count comes from "countFormImage" and must not
     * exceed the length of imageId, or the id lookup goes out of bounds.
     */
    public void initSelect(int count) {
        alSelect = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> hmSelect = new HashMap<String, Object>();
            FrameLayout flSelect = (FrameLayout) findViewById(imageId[i]);
            hmSelect.put("layout", flSelect);
            hmSelect.put("empty", true);
            hmSelect.put("id", imageId[i]);
            alSelect.add(hmSelect);
        }
    }

    /**
     * API 18 and later use a GET_CONTENT chooser that allows several images; older versions use
     * ACTION_PICK on external images, which returns one. The clicked view id is kept in saveId for
     * onActivityResult.
     */
    public void addImageEvent(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"),
                    REQUEST_CODE_IMAGE);
            saveId = v.getId();
        } else {
            // Create intent to Open Image applications like Gallery, Google Photos
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Start the Intent
            startActivityForResult(photoPickerIntent, REQUEST_CODE_IMAGE);
            saveId = v.getId();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an Image is picked
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && data != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ArrayList<Uri> alUri = new ArrayList<Uri>();
                // A single selection arrives in getData and several arrive in getClipData; both
                // become one URI list.
                if (data.getData() != null) {
                    // Get the Image from data
                    alUri.add(data.getData());
                } else {
                    ClipData clipdata = data.getClipData();
                    for (int i = 0; i < clipdata.getItemCount(); i++) {
                        alUri.add(clipdata.getItemAt(i).getUri());
                    }
                }

                addImageUri(alUri);
            } else {
                Uri uri = data.getData();
                // The older picker returns one URI, which can fill only the slot saved in saveId.
                addImageUriId(uri);
            }
            showHint();

        }
    }

    /**
     * With one URI, the image goes only into the clicked slot and only while that slot is empty;
     * if the slot is full, the image is discarded. With several URIs, each one takes the first
     * slot still empty, and URIs left over once no slot is empty are dropped. For example, with
     * three slots where slot 1 is full, picking three images fills slots 0 and 2 and skips the
     * third.
     */
    public void addImageUri(ArrayList<Uri> alUri) {
        // A single image goes into the slot that was tapped
        if (alUri.size() == 1) {
            Uri uri = alUri.get(0);
            for (int j = 0; j < alSelect.size(); j++) {
                HashMap<String, Object> hmSelect = alSelect.get(j);
                // saveId is cleared once used, so a later single result with no new click fills
                // nothing.
                if (saveId != 0 && saveId==(int)hmSelect.get("id") && (Boolean) hmSelect.get("empty")) {
                    saveId = 0;
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;
                    // Decoded with the screen size as the target bounds, in RGB_565, which stores
                    // two bytes per pixel instead of the four used by ARGB_8888.
                    Bitmap bitmap = GlobalData.readImageWithSampling(this, uri, width, height, Bitmap.Config.RGB_565);
                    FrameLayout layout = (FrameLayout) hmSelect.get("layout");
                    addImage(layout, bitmap, j);
                    hmSelect.put("empty", false);
                    return;
                }
            }
            return;
        }

        // Several images fill the empty slots in order
        for (int i = 0; i < alUri.size(); i++) {
            Uri uri = alUri.get(i);
            for (int j = 0; j < alSelect.size(); j++) {
                HashMap<String, Object> hmSelect = alSelect.get(j);
                if ((Boolean) hmSelect.get("empty")) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;
                    Bitmap bitmap = GlobalData.readImageWithSampling(this, uri, width, height, Bitmap.Config.RGB_565);
                    FrameLayout layout = (FrameLayout) hmSelect.get("layout");
                    addImage(layout, bitmap, j);
                    hmSelect.put("empty", false);
                    // Stops after one slot so each URI fills only one; without the break, one
                    // image would fill every remaining empty slot.
                    break;
                }
            }
        }

    }

    /**
     * Unlike addImageUri, this leaves saveId set until the next click replaces it.
     */
    public void addImageUriId(Uri uri) {
        for (int j = 0; j < alSelect.size(); j++) {
            HashMap<String, Object> hmSelect = alSelect.get(j);
            if (saveId==(int)hmSelect.get("id") && (Boolean) hmSelect.get("empty")) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                Bitmap bitmap = GlobalData.readImageWithSampling(this, uri, width, height, Bitmap.Config.RGB_565);
                FrameLayout layout = (FrameLayout) hmSelect.get("layout");
                addImage(layout, bitmap, j);
                hmSelect.put("empty", false);
                break;
            }
        }
    }

    /**
     * Replaces the slot contents with a center-cropped image that PhotoViewAttacher makes zoomable
     * and pannable, then overlays a right-aligned row holding a delete button. index is the
     * position of the slot in alSelect and must refer to the same slot as addLayout.
     */
    public void addImage(FrameLayout addLayout, Bitmap bitmap, int index) {
        ImageView imageView = new ImageView(this);

        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Load the selected image into a preview
        imageView.setImageBitmap(bitmap);

        // Drops the placeholder or the previous image before the new one goes in.
        addLayout.removeAllViews();
        addLayout.addView(imageView);

        PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
        mAttacher.update();

        LinearLayout linear = new LinearLayout(this);
        // The row height comes from getDppx with 200, while its padding uses raw values of 10.
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GlobalData.getInstance().getDppx(this, 200)));
        linear.setGravity(Gravity.RIGHT);
        linear.setPadding(10, 10, 10, 10);
        Button button = new Button(this);
        button.setLayoutParams(new ViewGroup.LayoutParams(GlobalData.getInstance().getDppx(this, 30), GlobalData.getInstance().getDppx(this, 30)));
        // The slot index is stored as a string tag and parsed back in the click listener to find
        // the slot.
        button.setTag("" + index);
        button.setBackgroundResource(R.drawable.bt_list_delete);

        // Delete button: clears the slot and shows the "add" placeholder again
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeAllViews also removes this button and the image. Marking the slot empty
                // lets addImageUri and addImageUriId fill it again.
                Integer tag = Integer.parseInt(v.getTag().toString());
                HashMap<String, Object> hmSelect = alSelect.get(tag);

                FrameLayout flLayout = (FrameLayout) hmSelect.get("layout");
                flLayout.removeAllViews();
                hmSelect.put("empty", true);

                LinearLayout linear = new LinearLayout(ImageHActivity.this);
                linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                linear.setGravity(Gravity.CENTER);

                ImageView ivPlus = new ImageView(ImageHActivity.this);
                ivPlus.setLayoutParams(new ViewGroup.LayoutParams(GlobalData.getInstance().getDppx(ImageHActivity.this, 50),
                        GlobalData.getInstance().getDppx(ImageHActivity.this, 50)));
                ivPlus.setBackgroundResource(R.drawable.image_add);

                linear.addView(ivPlus);
                flLayout.addView(linear);
            }
        });
        linear.addView(button);
        addLayout.addView(linear);

        // Kept so that setButtonVisible can hide the button before a capture.
        HashMap<String, Object> hmSelect = alSelect.get(index);
        hmSelect.put("button", button);
        hmSelect.put("imageView", imageView);
    }

    /**
     * Hides the delete buttons, saves the shared settings and stores the drawing cache of flBase
     * in GlobalData as the bitmap for RotateActivity. The buttons are shown again after
     * startActivity returns.
     */
    public void nextMode(View v) {
        setButtonVisible(false);
        GlobalData.getInstance().saveLocalData(ImageHActivity.this);
        flBase.buildDrawingCache();
        Bitmap bitmapCapture = flBase.getDrawingCache();
        GlobalData.getInstance().setBitmapCapture(bitmapCapture);

        Intent intent = new Intent(this, RotateActivity.class);
        startActivity(intent);

        setButtonVisible(true);
    }

    /**
     * Only slots that have held an image have a "button" entry. When hiding, each image view also
     * builds its drawing cache.
     */
    public void setButtonVisible(boolean visible) {
        for (int i = 0; i < alSelect.size(); i++) {
            HashMap<String, Object> hmSelect = alSelect.get(i);
            if (hmSelect.get("button") != null) {
                if (visible) {
                    ((Button) hmSelect.get("button")).setVisibility(View.VISIBLE);
                } else {
                    ((Button) hmSelect.get("button")).setVisibility(View.GONE);
                    ((ImageView) hmSelect.get("imageView")).buildDrawingCache();
                }
            }
        }
    }


    /**
     * Opens HintActivity with tag "image" only while showPopupImage is set in GlobalData.
     */
    public void showHint() {
        if (GlobalData.getInstance().showPopupImage) {
            Intent intent = new Intent(this, HintActivity.class);
            intent.putExtra("tag", "image");
            startActivity(intent);

        }
    }

    /**
     * frame_size, in pixels, becomes the padding of flBase and the margin on every side of each
     * slot. With 10, two slots side by side in a LinearLayout sit 20 apart and 20 from the outer
     * edge of the base (10 padding plus 10 margin).
     */
    public void updateFrame(){
        setPadding(flBase);
        for(int i=0;i<alSelect.size();i++){
            ViewGroup layout = (ViewGroup)alSelect.get(i).get("layout");
            // The exact params class decides the cast in setMargin; anything that is not exactly
            // FrameLayout.LayoutParams is treated as LinearLayout.LayoutParams.
            if(layout.getLayoutParams().getClass()== FrameLayout.LayoutParams.class){
                setMargin(layout, true);
            }else{
                setMargin(layout, false);
            }
        }
    }

    public void setPadding(ViewGroup viewgroup){
        viewgroup.setPadding(GlobalData.getInstance().frame_size, GlobalData.getInstance().frame_size,
                GlobalData.getInstance().frame_size, GlobalData.getInstance().frame_size);
    }

    public void setMargin(ViewGroup viewgroup, boolean isFrameLayout){
        if(isFrameLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewgroup.getLayoutParams();
            params.bottomMargin = GlobalData.getInstance().frame_size;
            params.topMargin = GlobalData.getInstance().frame_size;
            params.leftMargin = GlobalData.getInstance().frame_size;
            params.rightMargin = GlobalData.getInstance().frame_size;
            // Setting the params again makes the view request a new layout, so the changed margins
            // are shown.
            viewgroup.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewgroup.getLayoutParams();
            params.bottomMargin = GlobalData.getInstance().frame_size;
            params.topMargin = GlobalData.getInstance().frame_size;
            params.leftMargin = GlobalData.getInstance().frame_size;
            params.rightMargin = GlobalData.getInstance().frame_size;
            viewgroup.setLayoutParams(params);
        }
    }

    public void colorSelect(View v) {
        openDialog(false);
    }

    /**
     * colorSelect passes false, so frame colors are picked without transparency. OK stores and
     * applies the color; cancel only shows a toast.
     */
    void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, GlobalData.getInstance().frame_color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                Toast.makeText(getApplicationContext(), "ok", Toast.LENGTH_SHORT).show();
                GlobalData.getInstance().frame_color = color;
                updateFrameColor();
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                Toast.makeText(getApplicationContext(), "cancel", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * The same color fills flBase and the frameColor swatch.
     */
    public void updateFrameColor() {
        LinearLayout frameColor = (LinearLayout) findViewById(R.id.frameColor);
        flBase.setBackgroundColor(GlobalData.getInstance().frame_color);
        frameColor.setBackgroundColor(GlobalData.getInstance().frame_color);
    }
}
