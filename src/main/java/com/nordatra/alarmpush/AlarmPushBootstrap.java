/*
 * Passes Kroll's module bootstrap call straight on to the native nativeBootstrap method.
 */
package com.nordatra.alarmpush;

import org.appcelerator.kroll.KrollExternalModule;

public class AlarmPushBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
