/*
 * Scans QR and Code 128 barcodes, overlays a hint label taken from the launching intent, and hands
 * the first decoded text to the shared BarCodeResultHandler before finishing. onCreate reads the
 * hint extras and posts a message, and myHandler then builds the label on the main thread. On
 * decode the text goes out as a Message, so the registered listener runs later from the handler's
 * queue.
 */
package com.dalvafen.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.ZxingActivity;

import java.util.Collection;
import java.util.EnumSet;

public class BarCodeActivity extends ZxingActivity
{
    /**
     * Hint text and size from the "barHint" and "barSize" extras, read in onCreate and applied
     * when myHandler builds the label.
     */
    private String labelMeg ;
    private float labelSize ;
    private TextView label ;
    private BarCodeResultHandler handler = BarCodeResultHandler.getInstance() ;
    public static final String QR_BAR_CODE_TEXT = "QR Bar Code Text" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Collection<BarcodeFormat> mCollection = EnumSet.noneOf(BarcodeFormat.class);
        mCollection.add(BarcodeFormat.QR_CODE);
        mCollection.add(BarcodeFormat.CODE_128);
        setDecodeFormats(mCollection);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        labelMeg = bundle.getString("barHint");
        labelSize = bundle.getFloat("barSize");
        // 发消息以添加提示文字
        myHandler.sendEmptyMessageAtTime(1, 10);
    }

    /**
     * Builds a white label, bottom-aligned, horizontally centred and 400 px above the bottom edge,
     * and passes it to the inherited setResultView; the message's contents are ignored.
     */
    private Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RelativeLayout childLayout = new RelativeLayout(BarCodeActivity.this);
            RelativeLayout.LayoutParams childParam = new RelativeLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            childParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 在父视图底部
            childParam.addRule(RelativeLayout.CENTER_HORIZONTAL);// 水平居中
            childParam.bottomMargin = 400;// 设置视图距父视图底部的距离

            label = new TextView(BarCodeActivity.this);
            label.setText(labelMeg);
            label.setTextSize(labelSize);
            label.setTextColor(Color.WHITE);
            label.setLayoutParams(childParam);

            childLayout.addView(label) ;

            BarCodeActivity.this.setResultView(childLayout);
        }
    };
    @Override
    protected void onDecodeSuccess(Result result, Bitmap barcode, float scaleFactor, int rotationDegrees) {
        //初始化消息
        Message msg = new Message();
        // The text rides in msg.obj, which BarCodeResultHandler casts back to String; finish()
        // runs right after posting, so the listener is called after this activity has begun
        // closing.
        msg.obj = result.getText();
        Log.d("Barcode", "scan success barcode is:" + result.getText());
        handler.sendMessage(msg);
        finish();
    }
}
