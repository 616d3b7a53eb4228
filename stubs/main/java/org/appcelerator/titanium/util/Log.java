/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium.util;

/** Titanium's older logger, the same as org.appcelerator.kroll.common.Log. */
public class Log extends org.appcelerator.kroll.common.Log {
}
