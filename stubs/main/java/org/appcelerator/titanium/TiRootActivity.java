/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.titanium;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity of a Titanium app: it has the app check its modules, then runs app.js,
 * whose first window opens in it.
 */
public class TiRootActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TiApplication.getInstance().verifyCustomModules(this);
		KrollRuntime.getInstance().runModule(KrollAssetHelper.readAsset("Resources/app.js"), "Resources/app.js");
	}
}
