package com.dalvafen.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class BarCodeActivityTest {

	/** A 640x480 NV21 preview frame (the camera's default size) showing a QR code of the text. */
	public static byte[] qrFrame(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				frame[y * 640 + x] = matrix.get(x, y) ? (byte) 0 : (byte) 255;
			}
		}
		return frame;
	}

	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void scanShowsHintAndHandsDecodedTextToListener() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		List<String> results = new ArrayList<>();
		BarCodeResultHandler.getInstance().setListener(results::add);
		// The extras as TiEseeCloudModule.ScanBarcode puts them.
		Bundle bundle = new Bundle();
		bundle.putString("barHint", "Scan the code on the camera");
		bundle.putFloat("barSize", 18f);
		Intent intent = new Intent().putExtras(bundle);
		BarCodeActivity activity = Robolectric.buildActivity(BarCodeActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		TextView hint = findText(activity.getWindow().getDecorView(), "Scan the code on the camera");
		assertTrue(hint.isShown());

		Camera camera = ReflectionHelpers.getField(activity, "camera");
		shadowOf(camera).invokePreviewCallback(qrFrame("device:ABC123"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("device:ABC123"), results);
		assertTrue(activity.isFinishing());
	}
}
