/*
 * Worker thread that calls native_xmLockCamera for the task's camera and stores the outcome in the
 * shared AtomicBoolean, which RealplayStartTask reads after join.
 */
package com.nordaren.core.play;

import java.util.concurrent.atomic.AtomicBoolean;

class RealplayLockThread extends Thread {
    final RealplayStartTask task;
    final AtomicBoolean result;

    RealplayLockThread(RealplayStartTask task, AtomicBoolean result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        super.run();
        boolean state = task.controller.native_xmLockCamera(task.cameraId);
        result.set(state);
    }
}
