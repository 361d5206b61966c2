/*
 * Fetches the account's device list from the network through the native API on a worker thread and
 * stores it as system.devices. Each device is then tagged with a type looked up from its parameter
 * string. The listener gets either the error from xmGetErrInfo or the brief list built by
 * rebuildBrieflist. getDeviceListTask is cleared afterwards.
 */
package com.nordaren.core.sys;

import com.nordaren.core.httpServer.NetConfigManagerImpl;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;
import com.nordaren.common.log.LogPrinter;

import java.util.List;

class GetDeviceListTask implements Runnable {

    final XmSystem system;
    final OnXmListener onXmListener;

    GetDeviceListTask(XmSystem system, OnXmListener onXmListener) {
        this.system = system;
        this.onXmListener = onXmListener;
    }

    @Override
    public void run() {

        LogUtil.logThread("xmGetDeviceList thread");

        List<XmDevice> devs = system.sysApi.native_xmGetDeviceListFromNet();
        // A null list means the native call failed; the error info is read once for the log and
        // again for the listener.
        if (devs == null) {
            system.logger.log("@xmGetDeviceList native_xmGetDeviceListFromNet devs == null" + " errcode:" + system.xmGetErrInfo().errCode);
            onXmListener.onErr(system.xmGetErrInfo());
        } else {

            system.logger.log("@xmGetDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
            // The same list object is stored before the loop mutates it, so readers of
            // system.devices see the updated types.
            system.devices = devs;
            {
                for (int i = 0; i < devs.size(); i++) {

                    LogPrinter.debug("Maped", "map begin!!!!");
                    // getSeriesByModel maps the device parameter through the network config's type
                    // map, and the result overwrites mDevType.
                    int deviceType = NetConfigManagerImpl.getSeriesByModel(system.netConfigManager.getDevTypeMap(), devs.get(i).getmDevPara());
                    devs.get(i).setmDevType(deviceType);

                    LogPrinter.debug("Maped", "name:" + devs.get(i).getmName() + " para:" + devs.get(i).getmDevPara() + " " + devs.get(i).getmDevType());
                }


                // The listener receives the rebuilt brief list, not the raw device list.
                onXmListener.onSuc(system.rebuildBrieflist(devs));

            }
        }

        system.getDeviceListTask = null;
    }
}
