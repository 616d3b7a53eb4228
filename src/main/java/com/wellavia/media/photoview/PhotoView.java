/*
 * Displays a picture centred to fit the view, with pinch zoom between 1 and MAX_SCALE and
 * one-finger panning while zoomed. The shown matrix is baseMatrix, the fit that is rebuilt for
 * each new picture or view size, followed by suppMatrix, which holds the user's zoom and pan. Each
 * change to suppMatrix passes through applyMatrix, which pulls the picture back over the view
 * before it is shown.
 */
package com.wellavia.media.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture in the view, zooms it with a pinch (up to MAX_SCALE times) and
 * pans it with one finger while zoomed; it keeps the touches from its pager while it is zoomed or
 * pinched.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3.0f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private int lastPointerCount;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps the step so the resulting zoom stays within 1 to MAX_SCALE. At scale 2.5,
				// a factor of 1.5 becomes min(1.5, 3 / 2.5 = 1.2) = 1.2, which ends the zoom at
				// exactly 3.
				float factor = Math.max(1.0f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	/** The zoom over the fitted picture: 1 when not zoomed. */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Read from suppMatrix alone, so the fit held in baseMatrix does not count. suppMatrix is
		// only ever scaled uniformly and translated, so this entry is the zoom.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	private void resetMatrix() {
		Drawable drawable = getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		// A picture without a positive intrinsic size gets no fit, and baseMatrix stays the
		// identity.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			baseMatrix.setRectToRect(picture, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the zoomed picture over the view, centred where it is smaller than the view. */
	private void applyMatrix() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(suppMatrix);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
			float dx = shift(rect.left, rect.right, getWidth());
			float dy = shift(rect.top, rect.bottom, getHeight());
			// The correction is also added to suppMatrix, so the next gesture starts from the
			// clamped position.
			suppMatrix.postTranslate(dx, dy);
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// The picture fits within the view, so it is centred. With a size of 100 and the
			// picture spanning 10 to 70, the shift is (100 - 60) / 2 - 10 = 10.
			return (size - (end - start)) / 2 - start;
		}
		// The picture is larger than the view, so any gap at an edge is closed. A picture spanning
		// 20 to 220 in a size of 100 shifts by -20; with no gap there is no shift.
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		int pointerCount = event.getPointerCount();
		if (getParent() != null) {
			// The pager may not take the gesture during a pinch or while the picture is zoomed, so
			// this view gets the moves.
			getParent().requestDisallowInterceptTouchEvent(pointerCount > 1 || getScale() > 1.0f);
		}
		// Pans only when this event has one pointer and the last event was counted as one, which
		// keeps a pinch's moves out of the pan.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointerCount == 1 && lastPointerCount == 1
				&& getScale() > 1.0f) {
			suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			applyMatrix();
		}
		lastX = event.getX();
		lastY = event.getY();
		// On ACTION_POINTER_UP the count still includes the lifting pointer, so one is taken off.
		// When one finger of a two-finger pinch lifts, the count becomes 1, and the next
		// single-finger move pans.
		lastPointerCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? pointerCount - 1 : pointerCount;
		// Every event is consumed, so this view keeps receiving the rest of the gesture.
		return true;
	}
}
