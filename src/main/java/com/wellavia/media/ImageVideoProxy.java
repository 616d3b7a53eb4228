package com.wellavia.media;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.view.TiUIView;

public class ImageVideoProxy extends TiViewProxy {

	private static final String LCAT = "ImageVideoProxy";
	/**
	 * Captured once, when the class loads.
	 */
	private static final boolean DBG = TiConfig.LOGD;
	
	@Override
	public TiUIView createView(Activity activity)
	{
		TiUIView view = new ImageVideoView(this);
		// Setting both autofill flags makes the view stretch to all the space its parent gives it.
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}
	
	@Override
	public void handleCreationDict(KrollDict options)
	{
		super.handleCreationDict(options);
	}
	
	public void printMessage(String message)
	{
		Log.d(LCAT,"printing message: " + message);
	}
	
	public String getMessage()
	{
		// Always returns the same constant, whatever setMessage received.
		return "Hello World from my module";
	}
	
	public void setMessage(String message)
	{
		Log.d(LCAT,"Tried setting module message to: " + message);
	}
	
	private class ImageVideoView extends TiUIView {
		public ImageVideoView(TiViewProxy proxy) {
			super(proxy);
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
	}
}
