/*
 * Posted to the main handler by MgrSigninCallback after a failed sign-in; it reruns
 * checkAndReconnect on that callback's monitor.
 */
package com.nordaren.core.sys;

class RetryConnectTask implements Runnable {
    final MgrSigninCallback signinCallback;

    RetryConnectTask(MgrSigninCallback signinCallback) {
        this.signinCallback = signinCallback;
    }

    @Override
    public void run() {
        this.signinCallback.monitor.checkAndReconnect();
    }
}
