/*
 * Lets the Kroll runtime bootstrap this module by delegating to a native method.
 */
package com.dalvafen.eseedownload;

import org.appcelerator.kroll.KrollExternalModule;

public class DownModuleBootstrap implements KrollExternalModule {

    @Override
    public void bootstrap() {
        nativeBootstrap();
    }

    private native void nativeBootstrap();
}
