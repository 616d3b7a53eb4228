/* Stand-in for the Titanium SDK (not served): only the members this project calls. */
package org.appcelerator.kroll.common;

import java.util.concurrent.CountDownLatch;

/** The argument of a blocking main-thread message, and the result the sender waits for. */
public class AsyncResult {
	private final Object arg;
	private final CountDownLatch done = new CountDownLatch(1);
	private Object result;

	public AsyncResult(Object arg) {
		this.arg = arg;
	}

	public Object getArg() {
		return arg;
	}

	public void setResult(Object result) {
		this.result = result;
		done.countDown();
	}

	public Object getResult() {
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}
}
