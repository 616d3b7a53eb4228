/*
 * Kroll bootstrap hook that passes module startup to a native method.
 */
package com.dalvafen.eseecloud;

import org.appcelerator.kroll.KrollExternalModule;

public class TiEseeCloudBootstrap implements KrollExternalModule {
	
	@Override
	public void bootstrap() {
		nativeBootstrap();
	}
	
	//JNI 方法
	private native void nativeBootstrap();

}
