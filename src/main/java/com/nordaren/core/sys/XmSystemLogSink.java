/*
 * Forwards task-scheduler log lines to the XmSystem logger, dropping them while that logger is
 * null.
 */
package com.nordaren.core.sys;

import com.nordaren.common.task.TaskScheduler.LogCallback;

class XmSystemLogSink implements LogCallback {

    final XmSystem system;

    XmSystemLogSink(XmSystem system) {
        this.system = system;
    }

    @Override
    public void onLog(String str) {
        if (this.system.logger != null) {
            this.system.logger.log(str);
        }
    }
}
