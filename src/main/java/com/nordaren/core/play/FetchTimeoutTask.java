/*
 * Countdown timer that ends a PTZ image fetch that took too long. Under fetchLock it marks the
 * fetch as over and failed, records the timeout in taskTrace and wakes every thread waiting on
 * fetchDone.
 */
package com.nordaren.core.play;

import com.nordaren.common.log.LogPrinter;
import com.nordaren.log.timer.CountdownTimer;

class FetchTimeoutTask extends CountdownTimer {
    final XmPTZPlayController.PtzProcessor controller;

    FetchTimeoutTask(XmPTZPlayController.PtzProcessor con, boolean autoRest) {
        super(autoRest);

        controller = con;
    }

    @Override
    public void onFinish() {
        //----start fetch image timeout
        controller.fetchLock.lock();
        try {
            // Only a fetch still in progress is touched, so a timer firing after PtzDecodeThread
            // has cleared imageFetching leaves its result alone.
            if (controller.imageFetching) {
                controller.imageFetching = false;
                controller.imageFetchSuc = false;
                controller.taskTrace.append("==>ImgFetchOutTime");
                LogPrinter.debug("ProcessPTZ", "--ImgFetchOutTime");
                controller.fetchDone.signalAll();
            }
        } finally {
            controller.fetchLock.unlock();
        }
        //----end fetch image timeout
    }
}
