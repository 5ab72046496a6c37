/*
 * Edits the watermark settings kept in the GlobalData singleton (text, size, font and color) and
 * shows them in a live preview. onCreate fills the controls from those values, loads the font list
 * from assets and applies the stored font. It then attaches listeners that write each change back
 * to GlobalData and refresh the preview. textMakeComplete saves the settings, renders the preview
 * into a bitmap stored in GlobalData, and finishes with RESULT_OK and a "result" extra set to
 * true.
 */
package com.pelranex.totoshop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronor.GlobalData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

public class InputTextActivity extends Activity{
    LinearLayout llColor;
    TextView tvPreview;
    TextView tvFontSize;
    EditText etText;
    SeekBar seekBarSize;
    SeekBar seekBarFont;
    TextView tvFontName;

    final int REQUEST_CODE_TEXT = 9999;

    /**
     * Indexed by the position of the font seek bar and by watermark_font.
     */
    JSONArray jsonFont = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputtext);

        llColor = (LinearLayout)findViewById(R.id.llColor);
        tvPreview = (TextView) findViewById(R.id.tvPreview);

        tvFontSize = (TextView) findViewById(R.id.tvFontSize);
        etText = (EditText) findViewById(R.id.etText);

        seekBarSize = (SeekBar) findViewById(R.id.seekBarSize);
        seekBarFont = (SeekBar) findViewById(R.id.seekBarFont);

        tvFontName = (TextView) findViewById(R.id.tvFontName);

        // Runs before any listener is attached, so its setText and setProgress calls change no
        // settings; the font is therefore applied explicitly below.
        initDefaultSetting();

        getJsonFile();

        // Needs jsonFont, so it must come after getJsonFile.
        fontUpdate(GlobalData.getInstance().watermark_font);

        etText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so GlobalData holds the
                // full current text.
                GlobalData.getInstance().watermark_text = etText.getText().toString();
                tvPreview.setText(GlobalData.getInstance().watermark_text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Progress p maps to size p + 5; progress 15 gives size 20, matching initDefaultSetting,
        // which sets the progress to size - 5.
        seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The size seek bar starts at font size 5
                GlobalData.getInstance().watermark_size = progress + 5;
                updateFontSize();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarFont.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar position is used as an index into jsonFont, and fontUpdate clamps it.
                fontUpdate(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Indexes past the end fall back to the last font: with four fonts, index 7 becomes 3. The
     * index is stored before the lookup, so it is kept even if the entry lacks a field. The
     * typeface is loaded from assets/fonts/ using the entry's filename, and JSON errors are only
     * logged, leaving the previous typeface.
     */
    public void fontUpdate(int index) {
        if(index>=jsonFont.length()) index=jsonFont.length()-1;
        GlobalData.getInstance().watermark_font = index;

        try {
            String fontName = jsonFont.getJSONObject(GlobalData.getInstance().watermark_font).getString("name");
            String fileName = jsonFont.getJSONObject(GlobalData.getInstance().watermark_font).getString("filename");
            tvFontName.setText(fontName);

            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/" + fileName);
            tvPreview.setTypeface(face);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads assets/font.json, expected as {"font": [{"name", "filename"}, ...]}. If reading or
     * parsing fails, jsonFont stays null.
     */
    public void getJsonFile(){
        AssetManager assets = getAssets();
        // try-with-resources closes the stream both on success and on IOException.
        try (InputStream is = assets.open("font.json")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the asset one byte at a time until read returns -1 at the end of the stream.
            int nRead = is.read();
            while (nRead != -1) {
                baos.write(nRead);
                nRead = is.read();
            }

            // Decoded with the platform default charset, which is UTF-8 on Android.
            String jsonString = baos.toString();

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
                jsonFont = (JSONArray) jsonObject.get("font");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void updateFontSize(){
        // setTextSize with a plain number uses sp units; the same number is shown in tvFontSize.
        tvPreview.setTextSize(GlobalData.getInstance().watermark_size);
        tvFontSize.setText(""+GlobalData.getInstance().watermark_size);
    }

    public void initDefaultSetting(){
        etText.setText(GlobalData.getInstance().watermark_text);
        tvPreview.setText(GlobalData.getInstance().watermark_text);
        // Reverses the +5 offset that the size listener adds.
        seekBarSize.setProgress(GlobalData.getInstance().watermark_size-5);
        seekBarFont.setProgress(GlobalData.getInstance().watermark_font);

        displayColor();

        updateFontSize();
    }

    public void textMakeComplete(View v){
        GlobalData.getInstance().saveLocalData(InputTextActivity.this);

        // The launching intent is reused as the result intent, so its extras are returned along
        // with "result".
        Intent intent = getIntent();

        LinearLayout llPreview = (LinearLayout) findViewById(R.id.llPreview);
        llPreview.buildDrawingCache();
        // The drawing cache of the preview is scaled to the view's own width and height and handed
        // to GlobalData for the caller.
        Bitmap bitmapPreview = Bitmap.createScaledBitmap(llPreview.getDrawingCache(), llPreview.getWidth(), llPreview.getHeight(), true);
        GlobalData.getInstance().setBitmapText(bitmapPreview);

        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void colorSelect(View v) {
        openDialog(true);
    }

    /**
     * colorSelect passes true, so the watermark color can be translucent. OK stores it and
     * recolors the swatch and the preview text; cancel only shows a toast.
     */
    void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, GlobalData.getInstance().watermark_color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                Toast.makeText(getApplicationContext(), "ok", Toast.LENGTH_SHORT).show();
                GlobalData.getInstance().watermark_color = color;
                displayColor();
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                Toast.makeText(getApplicationContext(), "cancel", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * The same color drives the llColor swatch and the preview text.
     */
    void displayColor() {
        llColor.setBackgroundColor(GlobalData.getInstance().watermark_color);
        tvPreview.setTextColor(GlobalData.getInstance().watermark_color);
    }


}
