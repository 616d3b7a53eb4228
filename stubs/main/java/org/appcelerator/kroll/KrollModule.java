/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll;

import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;

/** A module: a proxy that the script requires by id. */
public class KrollModule extends KrollProxy {
	private static final Map<String, KrollModuleInfo> customModuleInfo = new LinkedHashMap<>();

	public KrollModule() {
	}

	/** Called when the activity the module lives in is destroyed. */
	public void onDestroy(Activity activity) {
	}

	public static void addCustomModuleInfo(KrollModuleInfo info) {
		customModuleInfo.put(info.getId(), info);
	}

	public static Map<String, KrollModuleInfo> getCustomModuleInfoList() {
		return customModuleInfo;
	}
}
