/*
 * Loads the audiotransfer library and exposes its single native method, which fills a
 * caller-supplied buffer.
 */
package com.dalvafen.transfer;

/**
 * 声纹传递接口封装
 */
public class AudioTransfer {

    static {
        System.loadLibrary("audiotransfer");
    }

    public native int StartMinimodem(String audioInfo, byte[] audioBuffer);
}
