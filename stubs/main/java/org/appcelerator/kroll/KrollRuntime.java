/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll;

import android.content.Context;

/** The JavaScript runtime: one per application. */
public abstract class KrollRuntime {
	private static KrollRuntime instance;
	private Context context;

	public static void init(Context context, KrollRuntime runtime) {
		runtime.context = context;
		instance = runtime;
		runtime.initRuntime();
	}

	public static KrollRuntime getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	protected abstract void initRuntime();

	/** Runs a script: its source, and the asset path it was read from. */
	public abstract void runModule(String source, String filename);
}
