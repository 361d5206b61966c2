/*
 * Handles a realplay start task that the pool timed out. It clears the controller's starting flag
 * and logs the timeout whether or not there is a listener. When a listener was given, it reports a
 * fixed XmErrInfo built from constants through onStartErr.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.util.pool.task.PoolTask;
import com.nordaren.util.pool.task.TimeoutCallback;

class RealplayTimeoutHandler implements TimeoutCallback {
    final XmRealplayController controller;
    final OnXmStartResultListener listener;

    RealplayTimeoutHandler(XmRealplayController controller, OnXmStartResultListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onTimeout(PoolTask task) {
        this.controller.starting = false;
        this.controller.logger.log("######your pool put in too many task,realplay task timeout,limit:15 second!!");
        if (this.listener != null) {
            XmErrInfo err2 = new XmErrInfo(112L, 15000L, "");
            this.listener.onStartErr(err2);
        }
    }
}
