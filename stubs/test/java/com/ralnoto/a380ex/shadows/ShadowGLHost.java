/*
 * Stand-in for the GL driver (a device's GPU with GLSurfaceView's GL thread), which Robolectric
 * does not have: a shadow of android.opengl.GLSurfaceView that runs the view's own renderer on the
 * main looper instead of a GL thread. GLES20 calls stay Robolectric's no-ops.
 *
 * - The surface comes when the view, with a renderer set, is attached and laid out at a non-zero
 *   size (or when its SurfaceHolder reports surfaceChanged): onSurfaceCreated, onSurfaceChanged
 *   and a first onDrawFrame run; a new size runs onSurfaceChanged and a frame again. Detaching the
 *   view loses the surface, so attaching it again creates it anew.
 * - requestRender() asks for one onDrawFrame (requests made before it runs make one frame, as on a
 *   device); queueEvent(r) runs r in turn with the frames. Both may be called from any thread.
 * - In RENDERMODE_CONTINUOUSLY (the default) the view draws a frame every FRAME_MS while it has
 *   its surface, as a device's GL thread at 60 Hz does; RENDERMODE_WHEN_DIRTY or the surface's
 *   loss stops that, and then only requestRender() draws.
 * - Everything runs as main-looper tasks: idle the main looper to let them run. The GL10 and
 *   EGLConfig arguments are null (the app's renderers call GLES20).
 */
package com.ralnoto.a380ex.shadows;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

@Implements(GLSurfaceView.class)
public class ShadowGLHost extends ShadowGLSurfaceView {
	/** Milliseconds between the frames of a continuously rendering view. */
	public static final int FRAME_MS = 16;
	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private Handler glThread;
	private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private final AtomicBoolean framePending = new AtomicBoolean();
	// main thread only: width and height of the surface asked for, created once it exists
	private boolean created;
	private int width;
	private int height;
	private final Runnable continuous = new Runnable() {
		@Override
		public void run() {
			if (created && renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
				renderer.onDrawFrame(null);
				glThread.postDelayed(this, FRAME_MS);
			}
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		// A second call just replaces the renderer here, where GLSurfaceView's own throws
		// IllegalStateException.
		this.renderer = renderer;
		glThread = new Handler(Looper.getMainLooper());
		view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			if (v.isAttachedToWindow()) {
				sized(right - left, bottom - top);
			}
		});
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				lost();
			}
		});
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		// Any value is kept here, even before setRenderer, where GLSurfaceView's own throws for a
		// mode other than the two.
		this.renderMode = renderMode;
		if (glThread != null && renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			drawOn();
		}
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		// Before setRenderer this and queueEvent do nothing here, where GLSurfaceView's own throw.
		if (glThread != null && framePending.compareAndSet(false, true)) {
			glThread.post(() -> {
				framePending.set(false);
				if (created) {
					renderer.onDrawFrame(null);
				}
			});
		}
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		if (glThread != null) {
			glThread.post(r);
		}
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		sized(w, h);
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
		lost();
	}

	private void sized(int w, int h) {
		if (renderer == null || w <= 0 || h <= 0 || (w == width && h == height)) {
			return;
		}
		width = w;
		height = h;
		glThread.post(() -> {
			if (!created) {
				created = true;
				renderer.onSurfaceCreated(null, null);
			}
			renderer.onSurfaceChanged(null, w, h);
			renderer.onDrawFrame(null);
			drawOn();
		});
	}

	/** Draws the next continuous frame FRAME_MS from now, in place of one already due. */
	private void drawOn() {
		glThread.removeCallbacks(continuous);
		glThread.postDelayed(continuous, FRAME_MS);
	}

	private void lost() {
		created = false;
		width = 0;
		height = 0;
	}
}
