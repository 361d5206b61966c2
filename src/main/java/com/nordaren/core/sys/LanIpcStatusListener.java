/*
 * Logs IPC status reports during a LAN bind. Only status 1 does more than log: it passes the
 * reported MAC to the worker's uuidHandler as the device result. Values other than 0, 1 and 2
 * match no case and are ignored.
 */
package com.nordaren.core.sys;

import android.util.Log;

import com.nordaren.core.model.XmSysDataDef;

class LanIpcStatusListener implements XmSysDataDef.XmIPCStatusCallback {
    final LanBindWorker worker;

    LanIpcStatusListener(LanBindWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
        switch (status.status) {
            case 0:
                worker.logger.log("--IPCStatus-ConnectWifiSuc");
                Log.d("LanBindWorker", "Bind:ConnectWifiSuc: ");
                break;
            case 1:
                worker.logger.log("--IPCStatus-ConnectMgrSuc mac:{}", status.mac);
                Log.d("LanBindWorker", "Bind:ConnectMgrSuc:onGetIPCStatus:startBind(status.mac) ");
                // The same uuidHandler.onResult is used for UUIDs from LanUuidListener, so the
                // handler gets either kind of identifier through this one method.
                worker.uuidHandler.onResult(status.mac);
                break;
            case 2:
                worker.logger.log("--IPCStatus-ConnectMgrFai");
                Log.d("LanBindWorker", "Bind:ConnectMgrFai: ");
                break;
        }
    }
}
