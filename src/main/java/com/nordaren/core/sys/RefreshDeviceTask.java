/*
 * Runs system.updateCloudInfo for one device on whichever thread executes it; it reports nothing
 * back and clears no task slot.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;

class RefreshDeviceTask implements Runnable {

    final CameraSystem system;
    final XmDevice device;

    RefreshDeviceTask(CameraSystem system, XmDevice device) {
        this.system = system;
        this.device = device;
    }

    @Override
    public void run() {
        system.updateCloudInfo(device);
    }
}
