/* Stand-in for the zxing scanner activity library (com.google.zxing.client.android, not served): only the members this project calls. */
package com.google.zxing.client.android;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

/**
 * A scanner screen: the camera preview with a finder frame and the subclass's result view laid
 * over it. Each preview frame is decoded with the formats, hints and charset set on the screen
 * until one holds a code; then decoding stops until decodeAgain, and onDecodeSuccess gets the
 * result with a thumbnail of the frame marked at the result points.
 */
public abstract class ZxingActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "ZxingActivity";

	private final MultiFormatReader reader = new MultiFormatReader();
	private Collection<BarcodeFormat> decodeFormats;
	private String decodeCharSet;
	private Map<DecodeHintType, Object> decodeHints;
	private int resultPointsColor = Color.YELLOW;
	private boolean hideFinderViewIfNotDecoding;
	private boolean decoding = true;

	private FrameLayout resultFrame;
	private View finderView;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private Camera camera;
	private int orientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		root.addView(preview);

		int side = (int) (240 * getResources().getDisplayMetrics().density);
		GradientDrawable frame = new GradientDrawable();
		frame.setStroke(4, Color.GREEN);
		finderView = new View(this);
		finderView.setBackground(frame);
		root.addView(finderView, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));

		resultFrame = new FrameLayout(this);
		root.addView(resultFrame);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		orientation = (info.orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;
		camera.setDisplayOrientation(orientation);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			Log.e(TAG, "cannot show the preview", e);
		}
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** Decodes an NV21 preview frame while decoding is on. */
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!decoding) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeHints != null) {
			hints.putAll(decodeHints);
		}
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (decodeCharSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, decodeCharSet);
		}
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (ReaderException e) {
			return;
		} finally {
			reader.reset();
		}
		decoding = false;
		updateFinderView();

		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		float scaleFactor = (float) width / source.getWidth();
		Bitmap barcode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		barcode.setPixels(source.renderThumbnail(), 0, width, 0, 0, width, height);
		Paint paint = new Paint();
		paint.setColor(resultPointsColor);
		Canvas canvas = new Canvas(barcode);
		for (ResultPoint point : result.getResultPoints()) {
			canvas.drawCircle(point.getX() * scaleFactor, point.getY() * scaleFactor, 4.0f, paint);
		}
		onDecodeSuccess(result, barcode, scaleFactor, orientation);
	}

	private void updateFinderView() {
		finderView.setVisibility(!decoding && hideFinderViewIfNotDecoding ? View.GONE : View.VISIBLE);
	}

	/** Called on the main thread with a decoded code; decoding stays off until decodeAgain. */
	protected abstract void onDecodeSuccess(Result result, Bitmap barcode, float scaleFactor, int rotationDegrees);

	/** Starts decoding preview frames again after a success. */
	public void decodeAgain() {
		decoding = true;
		updateFinderView();
	}

	public void setDecodeFormats(Collection<BarcodeFormat> formats) {
		decodeFormats = formats;
	}

	public void setDecodeCharSet(String charSet) {
		decodeCharSet = charSet;
	}

	public void setDecodeHints(Map<DecodeHintType, Object> hints) {
		decodeHints = hints;
	}

	/** Lays the given view over the preview, in place of the one set before. */
	public void setResultView(View view) {
		resultFrame.removeAllViews();
		resultFrame.addView(view);
	}

	public void setHideFinderViewIfNotDecoding(boolean hide) {
		hideFinderViewIfNotDecoding = hide;
		updateFinderView();
	}

	/** The colour of the marks drawn on the barcode bitmap at the result points. */
	public void setResultPonitsColor(int color) {
		resultPointsColor = color;
	}
}
