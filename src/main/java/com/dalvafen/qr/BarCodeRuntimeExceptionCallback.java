package com.dalvafen.qr;

/**
 * 相机二维码识别流程异常回调接口
 */
public interface BarCodeRuntimeExceptionCallback {

    /**
     * 相机二维码识别流程异常回调
     */
    void RuntimeExceptionCallback();
}
