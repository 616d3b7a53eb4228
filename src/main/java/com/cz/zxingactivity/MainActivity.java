/*
 * Extends ZxingActivity to build a result overlay and to configure which barcodes to decode.
 * onCreate builds a translucent black FrameLayout holding a centered image and a centered button,
 * and hands it to setResultView. It then sets the formats (QR plus one-dimensional), the character
 * set, a try-harder hint and the color for result points. On a successful decode, onDecodeSuccess
 * shows the decoded text on the button and the captured bitmap in the image view. Tapping the
 * button calls decodeAgain to resume scanning. mImageView and mButton are assigned only in
 * onCreate, and the two callbacks depend on that.
 */
package com.cz.zxingactivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.ZxingActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class MainActivity extends ZxingActivity implements View.OnClickListener {
    private ImageView mImageView;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FrameLayout fl = new FrameLayout(this);
        // Alpha 0x90 (144 of 255, about 56% opaque) darkens whatever is behind the result views
        // without hiding it.
        fl.setBackgroundColor(Color.argb(0x90, 0x00, 0x00, 0x00));
        setResultView(fl);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mImageView = new ImageView(this);
        mImageView.setAdjustViewBounds(true);
        fl.addView(mImageView, lp);
        
        mButton = new Button(this);
        mButton.setOnClickListener(this);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Both children use centered gravity, and FrameLayout draws later children on top, so the
        // button sits over the middle of the image.
        fl.addView(mButton, lp);
        
        setHideFinderViewIfNotDecoding(true);

        // The set starts empty, so only the two groups added next are decoded.
        Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);

        formats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        formats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        setDecodeFormats(formats);
        
        setDecodeCharSet("utf8");
        
        Map<DecodeHintType, Object> map = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The hints map is keyed by DecodeHintType, and TRY_HARDER is stored as Boolean.TRUE.
        map.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        setDecodeHints(map);
        
        setResultPonitsColor(Color.RED);
    }

    @Override
    protected void onDecodeSuccess(Result rawResult, Bitmap barcode,
            float scaleFactor, int orientation) {
        // The button's label becomes the decoded text, so the same control both shows the result
        // and restarts scanning.
        mButton.setText(rawResult.getText());
        mImageView.setImageBitmap(barcode);
    }

    @Override
    public void onClick(View v) {
        // Any click on the button resumes decoding, whatever the result shown.
        decodeAgain();
    }
}
