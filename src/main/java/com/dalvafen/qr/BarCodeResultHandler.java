/*
 * Singleton Handler that relays a scanned code to one registered listener: the scan activity posts
 * the decoded text as msg.obj, and handleMessage casts it to String and passes it on, or logs when
 * no listener is set.
 */
package com.dalvafen.qr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BarCodeResultHandler extends Handler
{
    private static BarCodeResultHandler instance  = new BarCodeResultHandler();
    private BarCodeResultListener listener ;

    public static BarCodeResultHandler getInstance()
    {
        return instance;
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setListener(BarCodeResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String msgObj = (String)msg.obj ;
        if(listener!=null)
        {
            listener.result(msgObj);
        }else
        {
            Log.d("Barcode", "回调函数没有注册哦") ;
        }
    }
}
