/*
 * Wraps native Wi-Fi configuration calls and loads the smartlink library once, when the class
 * initializes.
 */
package com.dalvafen.smartlink;

/**
 * wifi设置
 */
public class SmartLink {

    static {
        System.loadLibrary("smartlink");
    }

    /**
     * 配置wifi
     */
    public native int smartLink(String wifis);

    public native void smartLinkack();

    public native void quitsmartLink();
}
