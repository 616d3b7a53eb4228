/*
 * Supplies the Titanium view proxy that shows an OpenGL radar surface. Creation options set the
 * speed and background colour and name two images, which are decoded into bitmaps held on the
 * proxy. When the view is created, RadarView hands those stored values to a new MyGLSurfaceView,
 * and start and stop then toggle that surface's stop flag.
 */
package com.dalvafen.EseeRadar;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.io.TiBaseFile;
import org.appcelerator.titanium.io.TiFileFactory;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.util.TiUIHelper;
import org.appcelerator.titanium.view.TiUIView;

@Kroll.proxy(creatableInModule=EseeRadarModule.class, propertyAccessors = { "speed", "message" })
public class RadarProxy extends TiViewProxy {

	// Standard Debugging variables
	private static final String LCAT = "RadarProxy";
	private static final boolean DBG = TiConfig.LOGD;
	// Stays null until createView runs, so start and stop work only after the view exists.
	private MyGLSurfaceView surfaceView;
	private Bitmap backBitmap = null;
	private Bitmap aniBitmap = null;
	private int mSpeed = 1;
	// Each channel defaults to 255, which SetBackgroundColor divides by 255 to give 1.0, a white
	// background.
	private int rColor = 255;
	private int gColor = 255;
	private int bColor = 255;

	public RadarProxy() {
		super();
	}
	

	private String getPathToApplicationAsset(String assetPath) {
		return resolveUrl(null, assetPath);
	}

	

	private class RadarView extends TiUIView {
		public RadarView(TiViewProxy proxy) {
			super(proxy);
			// The surface reads the bitmaps, colours and speed once, here; values set on the proxy
			// after this point do not reach it.
			surfaceView = new MyGLSurfaceView(proxy.getActivity());
			surfaceView.SetImages(backBitmap, aniBitmap);
			surfaceView.SetBackgroundColor(rColor, gColor, bColor);
			surfaceView.SetSpeed(mSpeed);
			setNativeView(surfaceView);
			Log.d("ExampleModule", "...............................Loading View........." + mSpeed);
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}

	}

	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new RadarView(this);
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}
	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);
		Log.d("ExampleModule", "...............................handleCreationDict.........");
		// Each key is optional, and a missing key keeps the field default, e.g. speed stays 1.
		if (options.containsKey("speed"))
			mSpeed = options.getInt("speed");
		
		if (options.containsKey("rColor"))
			rColor = options.getInt("rColor");
		
		if (options.containsKey("gColor"))
			gColor = options.getInt("gColor");
		
		if (options.containsKey("bColor"))
			bColor = options.getInt("bColor");
		
		String url = null;
		TiBaseFile file = null;
		if (options.containsKey("backimg")) {
	
			Log.d("ExampleModule",
					"...............................handleCreationDict........." + options.get("backimg") + "..."
							+ options.get("animationimg"));
			
			// The path is resolved against the app, opened as a Titanium file and decoded from a
			// stream that try-with-resources closes; on an IOException only a log line is written
			// and backBitmap keeps its previous value.
			try {
				url = resolveUrl(null, options.get("backimg").toString());
				file = TiFileFactory.createTitaniumFile(new String[] { url }, false);
				try (InputStream in = file.getInputStream()) {
					backBitmap = TiUIHelper.createBitmap(in);
				}

			} catch (IOException e) {
				Log.e(LCAT, " EXCEPTION - IO");
			}

		}

		if (options.containsKey("animationimg")) {

			// This block has its own try, so a failure loading the back image does not stop the
			// animation image from loading.
			try {
				url = resolveUrl(null, options.get("animationimg").toString());
				TiBaseFile aniFile = TiFileFactory.createTitaniumFile(new String[] { url }, false);
				try (InputStream in = aniFile.getInputStream()) {
					aniBitmap = TiUIHelper.createBitmap(in);
				}

			} catch (IOException e) {
				Log.e(LCAT, " EXCEPTION - IO");
			}

		}
	}

	// Clears the renderer's stop flag through the surface, so it needs the view to have been
	// created first.
	@Kroll.method(name ="start")
	public void start()
	{
		surfaceView.SetStop(false);
	}
	@Kroll.method(name ="stop")
	public void stop()
	{
		surfaceView.SetStop(true);
	}
	
	// Methods
	@Kroll.method(name ="printMessage")
	public void printMessage(String message) {
		Log.d(LCAT, "printing message: " + message);
	}

	@Kroll.method(name ="getMessage")
	public String getMessage() {
		return "Hello World from my module";
	}

	@Kroll.method(name ="setMessage")
	public void setMessage(String message) {
		Log.d(LCAT, "Tried setting module message to: " + message);
	}

}
