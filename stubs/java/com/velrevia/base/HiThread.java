/*
 * Stands in for the N66 camera SDK's worker thread com.velrevia.base.HiThread: run() loops while isRunning,
 * which startThread sets and stopThread clears; stopThread then waits for the thread to end.
 */
package com.velrevia.base;

public class HiThread extends Thread {

	public boolean isRunning = false;

	public void startThread() {
		isRunning = true;
		start();
	}

	public void stopThread() {
		isRunning = false;
		if (Thread.currentThread() == this)
			return;
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/* Sleeps ms milliseconds; an interrupt only ends the sleep early. */
	public void sleep(int ms) {
		if (ms <= 0)
			return;
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
