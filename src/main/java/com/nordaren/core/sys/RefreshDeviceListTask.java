/*
 * Re-fetches the full device list through the native API on a worker thread, with the same steps
 * as the initial device-list fetch. The list is stored in system.devices and each device gets a
 * type from its parameter string via the network config's type map. The listener is handed the
 * brief list from rebuildBrieflist, or the current error when the native call returns null.
 * refreshDeviceListTask is cleared at the end.
 */
package com.nordaren.core.sys;

import com.nordaren.core.httpServer.NetConfigManagerImpl;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;
import com.nordaren.common.log.LogPrinter;

import java.util.List;

class RefreshDeviceListTask implements Runnable {

    final XmSystem system;
    final OnXmListener onXmListener;

    RefreshDeviceListTask(XmSystem system, OnXmListener onXmListener) {
        this.system = system;
        this.onXmListener = onXmListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmRefreshDeviceList thread");
        List<XmDevice> devs = system.sysApi.native_xmGetDeviceListFromNet();

        // A null list means the native call failed; the error code is logged and the error info is
        // read again for the listener.
        if (devs == null) {
            system.logger.log("@xmRefreshDeviceList native_xmGetDeviceListFromNet devs == null" + " errcode:" + system.xmGetErrInfo().errCode);
            system.logger.log("===AAAAA=== xmRefreshDeviceList ONERR!");
            onXmListener.onErr(system.xmGetErrInfo());
        } else {

            system.logger.log("@xmRefreshDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
            // Stored before the type loop, so the stored list is the one updated in place.
            system.devices = devs;
            {
                for (int i = 0; i < devs.size(); i++) {

                    {
                        // Logs the total size with each device's camera id and uuid on every pass.
                        system.logger.log("===AAAAA=== xmRefreshDeviceList onSuc! size:" + devs.size() + ", cameraId:" + devs.get(i).getmCameraId() + ",uuid:" + devs.get(i).getmUuid());
                    }

                    // The series number from the type map replaces whatever mDevType the native
                    // layer returned.
                    int deviceType = NetConfigManagerImpl.getSeriesByModel(system.netConfigManager.getDevTypeMap(), devs.get(i).getmDevPara());
                    devs.get(i).setmDevType(deviceType);

                    LogPrinter.debug("Maped", "name:" + devs.get(i).getmName() + " para:" + devs.get(i).getmDevPara() + " " + devs.get(i).getmDevType());
                }


                onXmListener.onSuc(system.rebuildBrieflist(devs));
            }
        }

        system.refreshDeviceListTask = null;
    }
}
