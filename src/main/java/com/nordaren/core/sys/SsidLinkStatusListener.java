/*
 * Link status callback registered by SsidLinkWorker for voice and mixed links; it ignores every
 * status event.
 */
package com.nordaren.core.sys;

class SsidLinkStatusListener implements LinkManager.LinkStatusListener {
    final SsidLinkWorker worker;

    SsidLinkStatusListener(SsidLinkWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onLinkStatus() {
    }
}
