/*
 * Forwards the Kroll external-module bootstrap call straight to a native method implemented
 * outside Java.
 */
package com.dalvafen.EseeRadar;

import org.appcelerator.kroll.KrollExternalModule;

public class EseeRadarBootstrap implements KrollExternalModule {

	
	public EseeRadarBootstrap() {
		super();
	}

	@Override
	public void bootstrap() {
    	nativeBootstrap();
	}
	
	private native void nativeBootstrap();

}
