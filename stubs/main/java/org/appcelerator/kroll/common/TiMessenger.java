/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll.common;

import android.os.Looper;
import android.os.Message;

/** Sends messages to the main thread and waits for their AsyncResult. */
public class TiMessenger {
	private static final TiMessenger mainMessenger = new TiMessenger();

	public static TiMessenger getMainMessenger() {
		return mainMessenger;
	}

	public Looper getLooper() {
		return Looper.getMainLooper();
	}

	/**
	 * Wraps msg.obj in an AsyncResult, runs the message on the main looper and returns the result
	 * its handler sets; on the main thread it runs at once.
	 */
	public static Object sendBlockingMainMessage(Message msg) {
		AsyncResult result = new AsyncResult(msg.obj);
		msg.obj = result;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			msg.getTarget().dispatchMessage(msg);
		} else {
			msg.sendToTarget();
		}
		return result.getResult();
	}
}
