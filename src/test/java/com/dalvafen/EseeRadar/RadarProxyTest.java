/*
 * Drives RadarProxy in Robolectric the way a script would. The creation properties load its two
 * images and its colour, and each rendered frame advances the sweep angle by the speed while the
 * radar is started. Drags on the view turn the sweep. A frame is produced by requesting a render
 * and draining the main looper, and the test reads the renderer's fields to check the results.
 */
package com.dalvafen.EseeRadar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class RadarProxyTest {
	private RadarProxy proxy;
	private MyGLSurfaceView view;

	@Before
	public void setUp() {
		// The module's app-level setup must run before any proxy is made.
		EseeRadarModule.onAppCreate((TiApplication) RuntimeEnvironment.getApplication());
	}

	private static String image(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes a fully transparent PNG of the given size, which is enough for the renderer to
		// load its dimensions. It is returned as a file URI, the form the image properties take.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
		return "file://" + file.getPath();
	}

	/** Creates the proxy as the script does, shows its view and lets the GL host make the surface. */
	private MyGLRenderer radar(KrollDict dict) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		proxy = new RadarProxy();
		proxy.setActivity(activity);
		proxy.handleCreationDict(dict);
		view = (MyGLSurfaceView) proxy.getOrCreateView().getNativeView();
		activity.setContentView(view);
		// Draining the main looper lets the GL host create the surface, which also draws its first
		// frame.
		shadowOf(Looper.getMainLooper()).idle();
		// The view's renderer field is read by reflection.
		return ReflectionHelpers.getField(view, "mRenderer");
	}

	private void frame() {
		view.requestRender();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void radarDrawsItsImagesAndSweepsAtItsSpeedUntilStopped() throws Exception {
		KrollDict dict = new KrollDict();
		dict.put("speed", 3);
		dict.put("rColor", 255);
		dict.put("gColor", 0);
		dict.put("bColor", 51);
		dict.put("backimg", image("back.png", 40, 30));
		dict.put("animationimg", image("sweep.png", 20, 20));
		MyGLRenderer renderer = radar(dict);

		assertEquals(40, renderer.mBack.getWidth());
		assertEquals(30, renderer.mBack.getHeight());
		assertEquals(20, renderer.mAni.getWidth());
		// Colour components are given as 0 to 255 in the dictionary and divided by 255, so 51 /
		// 255 = 0.2.
		assertEquals(1.0f, renderer.rColor, 0);
		assertEquals(0.0f, renderer.gColor, 0);
		assertEquals(0.2f, renderer.bColor, 1e-6);
		// the surface's first frame, then one more
		assertEquals(3f, renderer.mAngle, 0);
		frame();
		assertEquals(6f, renderer.mAngle, 0);

		// While stopped, a frame leaves the angle unchanged; starting again resumes from 6 in
		// steps of 3.
		proxy.stop();
		frame();
		assertEquals(6f, renderer.mAngle, 0);
		proxy.start();
		frame();
		assertEquals(9f, renderer.mAngle, 0);
	}

	@Test
	public void missingImageLeavesItsBitmapNullAndTheRadarStillDraws() throws Exception {
		KrollDict dict = new KrollDict();
		dict.put("backimg", "file:///no/such/back.png");
		dict.put("animationimg", image("sweep.png", 20, 20));
		MyGLRenderer renderer = radar(dict);

		// An unreadable path leaves only that bitmap null, and the other image still loads.
		assertNull(renderer.mBack);
		assertEquals(20, renderer.mAni.getWidth());
		frame();
		// With no speed given, the surface's first frame and this one bring the angle to 2, at 1
		// per frame.
		assertEquals(2f, renderer.mAngle, 0);
	}

	/**
	 * Sends a single press at (x, y) and one move by (dx, dy), then returns how far the angle
	 * moved.
	 */
	private float drag(MyGLRenderer renderer, float x, float y, float dx, float dy) {
		float before = renderer.mAngle;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return renderer.mAngle - before;
	}

	@Test
	public void dragTurnsTheSweepReversedInTheLowerAndLeftHalves() {
		MyGLRenderer renderer = radar(new KrollDict());
		// The sweep is stopped so that only the drag changes the angle.
		proxy.stop();
		float w = view.getWidth();
		float h = view.getHeight();

		// In the upper right quarter, dx and dy both add: (10 + 20) * 0.5625 = 16.875.
		assertEquals((10 + 20) * 0.5625f, drag(renderer, w * 3 / 4, h / 4, 10, 20), 1e-4);
		// In the lower half, dx counts reversed: (-10 + 20) * 0.5625 = 5.625.
		assertEquals((-10 + 20) * 0.5625f, drag(renderer, w * 3 / 4, h * 3 / 4, 10, 20), 1e-4);
		// In the left half, dy counts reversed, which gives -5.625.
		assertEquals((10 - 20) * 0.5625f, drag(renderer, w / 4, h / 4, 10, 20), 1e-4);
	}
}
