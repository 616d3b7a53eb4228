/*
 * Hands module bootstrapping to a native method when the runtime loads it.
 */
package com.dalvafen.wifi;

import org.appcelerator.kroll.KrollExternalModule;

public class WifiScanBootstrap implements KrollExternalModule 
{
	@Override
	public void bootstrap()
	{
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
