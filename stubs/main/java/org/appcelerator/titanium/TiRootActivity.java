/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium;

import android.app.Activity;

/** The launcher activity of a Titanium app, where the script's first window opens. */
public class TiRootActivity extends Activity {
}
