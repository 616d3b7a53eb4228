/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll.common;

/** Titanium's logger: hands on to android.util.Log. */
public class Log {
	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
