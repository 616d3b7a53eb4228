/*
 * Hands Titanium's external-module bootstrap call straight to the native nativeBootstrap method.
 */
package com.wellavia.media;

import org.appcelerator.kroll.KrollExternalModule;

public class TiMediaBootstrap implements KrollExternalModule
{

	@Override
	public void bootstrap() 
	{
		nativeBootstrap();

	}
	private native void nativeBootstrap();

}
