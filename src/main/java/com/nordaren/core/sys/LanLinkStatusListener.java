/*
 * Link status callback installed by LanBindWorker.isDeviceOnline; it ignores every status event.
 */
package com.nordaren.core.sys;

class LanLinkStatusListener implements LinkManager.LinkStatusListener {
    final LanBindWorker worker;

    LanLinkStatusListener(LanBindWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onLinkStatus() {
    }
}
