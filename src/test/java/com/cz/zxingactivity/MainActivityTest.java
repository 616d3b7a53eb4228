/*
 * Checks in Robolectric that MainActivity decodes camera preview frames and writes the decoded
 * text onto its button. It also checks that decoding starts again only after the button is tapped.
 * The frames are built from codes drawn with ZXing's writer.
 */
package com.cz.zxingactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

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
public class MainActivityTest {

	/** A 640x480 NV21 preview frame (the camera's default size) showing the code. */
	public static byte[] frame(String text, BarcodeFormat format) throws Exception {
		BitMatrix matrix = new MultiFormatWriter().encode(text, format, 640, 480);
		// NV21 is a full-size luminance plane followed by interleaved chroma at half resolution in
		// each direction, giving 640 * 480 * 3 / 2 = 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// The value 128 leaves the chroma neutral; the loop below overwrites only the luminance
		// plane.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Dark modules become luminance 0 and light ones 255, one byte per pixel, row by
				// row.
				frame[y * 640 + x] = matrix.get(x, y) ? (byte) 0 : (byte) 255;
			}
		}
		return frame;
	}

	/**
	 * Searches depth-first and returns the first Button in child order, or null if there is none.
	 */
	private static Button findButton(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void decodedTextGoesOnTheButtonAndATapScansAgain() throws Exception {
		// Registers camera 0 so the activity finds a camera to open during setup.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button button = findButton(activity.getWindow().getDecorView());
		// The activity's camera field is read by reflection to reach its shadow, which is then fed
		// frames.
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(activity, "camera"));

		camera.invokePreviewCallback(frame("first code", BarcodeFormat.QR_CODE));
		assertEquals("first code", button.getText().toString());
		// Decoding stays off until the button is tapped.
		camera.invokePreviewCallback(frame("SECOND-128", BarcodeFormat.CODE_128));
		assertEquals("first code", button.getText().toString());

		// After the tap, a new code is decoded and replaces the text.
		button.performClick();
		camera.invokePreviewCallback(frame("SECOND-128", BarcodeFormat.CODE_128));
		assertEquals("SECOND-128", button.getText().toString());
	}
}
