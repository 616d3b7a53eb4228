/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll.common;

public class TiConfig {
	public static boolean LOGD = false;
}
