/*
 * Kroll external-module entry point whose bootstrap hands all its work to a native method.
 */
package com.dalvafen.minimodem;

import org.appcelerator.kroll.KrollExternalModule;

/**
 * 声音传递模块启动加载接口
 */
public class MinimodemBootstrap implements KrollExternalModule {

    /**
     * 声音传递模块启动栈信息加载
     */
    @Override
    public void bootstrap() {
        nativeBootstrap();
    }

    private native void nativeBootstrap();
}
