/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium.util;

public class TiConfig {
	public static boolean LOGD = false;
}
