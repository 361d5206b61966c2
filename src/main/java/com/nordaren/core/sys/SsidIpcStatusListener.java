/*
 * IPC status callback for SsidLinkWorker that logs statuses 0, 1 and 2. Status 1 also passes the
 * reported MAC to the worker's uuidHandler, and any other value is ignored.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmSysDataDef;

class SsidIpcStatusListener implements XmSysDataDef.XmIPCStatusCallback {
    final SsidLinkWorker worker;

    SsidIpcStatusListener(SsidLinkWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
        switch (status.status) {
            case 0:
                worker.logger.log("--IPCStatus-ConnectWifiSuc");
                break;
            case 1:
                worker.logger.log("--IPCStatus-ConnectMgrSuc mac:{}",status.mac);
                worker.uuidHandler.onResult(status.mac);
                break;
            case 2:
                worker.logger.log("--IPCStatus-ConnectMgrFai");
                break;
        }
    }
}
