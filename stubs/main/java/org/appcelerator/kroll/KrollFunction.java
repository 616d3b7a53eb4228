/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll;

import java.util.HashMap;

/** A JavaScript function handed to native code. */
public interface KrollFunction {
	Object call(KrollObject krollObject, HashMap args);
}
