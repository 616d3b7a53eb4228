/*
 * Callback that receives each decoded barcode text from BarCodeResultHandler.
 */
package com.dalvafen.qr;

public interface BarCodeResultListener
{
    void result(String barCode) ;
}
