/*
 * Supplies fixed application metadata through the ITiAppInfo getters. V380ExApplication creates it
 * in onCreate just before calling postAppInfo, and each value is a literal unaffected by the
 * constructor argument.
 */
package com.ralnoto.a380ex;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class V380ExAppInfo implements ITiAppInfo {
	private static final String LCAT = "AppInfo";

	/**
	 * The application argument is neither stored nor read.
	 */
	public V380ExAppInfo(TiApplication app) {

	}

		public String getDeployType() {
		return "production";
	}

	public String getId() {
		return "com.ralnoto.a380ex";
	}

	public String getName() {
		return "V380-EX";
	}

	public String getVersion() {
		return "1.1.7";
	}

	public String getPublisher() {
		return "example-publisher";
	}

	public String getUrl() {
		return "http://";
	}

	public String getCopyright() {
		return "2015 by example-publisher";
	}

	public String getDescription() {
		return "undefined";
	}

	public String getIcon() {
		return "appicon.png";
	}

	/**
	 * Every getter here returns a constant, so changing the reported metadata means editing this
	 * class.
	 */
	public boolean isAnalyticsEnabled() {
		return false;
	}

	public String getGUID() {
		return "00000000-0000-0000-0000-000000000000";
	}

			public boolean isFullscreen() {
		return true;
	}
	
	public String getBuildType() {
		return "";
	}
}
