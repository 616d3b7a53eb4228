package com.dalvafen.EseeRadar;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

public class MyGLSurfaceView extends GLSurfaceView {

	private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
	private final MyGLRenderer mRenderer;
	private float mPreviousX;
	private float mPreviousY;

	public MyGLSurfaceView(Context context) {
		super(context);
		// Set the Renderer for drawing on the GLSurfaceView
		setEGLContextClientVersion(2);
		mRenderer = new MyGLRenderer(context);
		setRenderer(mRenderer);

		Log.d("ExampleModule", "...............................Create Render.........");
	}

	/**
	 * Only hands the bitmaps to the renderer; either may be null when loading failed or no image
	 * was given.
	 */
	public void SetImages(Bitmap backimg, Bitmap aniimg) {
		mRenderer.mBack = backimg;
		mRenderer.mAni = aniimg;
	}

	/**
	 * Channels are expected in 0..255 and become 0.0..1.0; 255 gives 1.0.
	 */
	public void SetBackgroundColor(int r, int g, int b) {
		mRenderer.rColor = (float) r / 255;
		mRenderer.gColor = (float) g / 255;
		mRenderer.bColor = (float) b / 255;
	}
	
	public void SetSpeed(int speed)
	{
		mRenderer.mSpeed = speed;
	}

	public void SetStop(boolean pstop) {
		mRenderer.mStop = pstop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// MotionEvent reports input details from the touch screen
		// and other input controls. In this case, you are only
		// interested in events where the touch position changed.

		float x = e.getX();
		float y = e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:

			float dx = x - mPreviousX;
			float dy = y - mPreviousY;

          
			// Dragging on the lower half reverses horizontal motion and on the left half reverses
			// vertical motion, so a drag around the centre turns the same way in every quadrant.
			if (y > getHeight() / 2) {
				dx = dx * -1;
			}

			if (x < getWidth() / 2) {
				dy = dy * -1;
			}

			// Each pixel of drag turns mAngle by 0.5625 degrees (180/320), so a 320-pixel drag
			// turns it 180 degrees.
			mRenderer.mAngle += (dx + dy) * TOUCH_SCALE_FACTOR;
			requestRender();
			break;
		}

		// Positions are stored for every action, so the first MOVE after a DOWN measures from the
		// touch point and not from the last gesture.
		mPreviousX = x;
		mPreviousY = y;
		return true;
	}
}
