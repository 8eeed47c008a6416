/*
 * Hands one value from a setter thread to a waiting thread. getResult blocks on a private monitor
 * until setResult raises a flag, then clears the flag for the next hand-off.
 */
package com.dormezo.tools.concurrency;

@SuppressWarnings("WeakerAccess")
public class WaitNotifierWithResult<T> {

	private volatile T mResult;
	private final Object mMonitoredObject = new Object();
	private boolean wasSignalled = false;

	public T getResult() {
		synchronized (mMonitoredObject) {
			while (!wasSignalled) {
				try {
					mMonitoredObject.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early and returns whatever value is stored,
					// possibly null.
					break;
				}
			}
			// Clear the signalled flag for the next use.
			wasSignalled = false;
			return mResult;
		}
	}

	public void setResult(T result) {
		synchronized (mMonitoredObject) {
			wasSignalled = true;
			mResult = result;
			mMonitoredObject.notify();
		}
	}
}
