package com.dalvafen.qr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.appcelerator.titanium.TiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code images and saves them as PNG files in the app's external files directory.
 */
public class EncodingUtil
{
    private static final int QR_SIZE = 400 ;

    /**
     * A square black-on-white QR code of the text, or null when the text does not fit in one.
     */
    public static Bitmap createQRCodeImage(String text)
    {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Without this hint the text would be encoded in ZXing's default ISO-8859-1 rather than as
        // UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // The matrix is QR_SIZE square with the margin included, so there is one matrix bit
            // for each pixel.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            Log.e("Barcode", "cannot encode " + text, e);
            return null;
        }
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Row-major order, as createBitmap reads the array: index y * QR_SIZE + x.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes the bitmap as a new PNG file and returns its path, or null when it cannot be written.
     */
    public static String createQRCodeFile(Bitmap bitmap)
    {
        File dir = TiApplication.getInstance().getExternalFilesDir(null);
        dir.mkdirs();
        // Names differ only by the millisecond of creation.
        File file = new File(dir, "QRCode_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("Barcode", "cannot write " + file, e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
