/*
 * Declares the EseeRadar Titanium module that RadarProxy names as its creating module. Its method
 * and property only log and return a fixed string, and the app-create hook only logs.
 */
package com.dalvafen.EseeRadar;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name="EseeRadar", id="com.dalvafen.EseeRadar")
public class EseeRadarModule extends KrollModule
{

	// Standard Debugging variables
	private static final String LCAT = "EseeRadarModule";
	private static final boolean DBG = TiConfig.LOGD;

	public EseeRadarModule()
	{
		super();
	}

	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app)
	{
		Log.d(LCAT, "inside onAppCreate");
	}

	@Kroll.method
	public String example()
	{
		Log.d(LCAT, "example called");
		return "hello world";
	}

	// Properties
	@Kroll.getProperty
	public String getExampleProp()
	{
		Log.d(LCAT, "get example property");
		return "hello world";
	}

	/**
	 * The value is only logged and never stored, so the getter keeps returning the same fixed
	 * text.
	 */
	@Kroll.setProperty
	public void setExampleProp(String value) {
		Log.d(LCAT, "set example property: " + value);
	}

}
