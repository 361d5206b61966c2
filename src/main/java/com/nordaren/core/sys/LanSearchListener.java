/*
 * Merges devices found by a LAN search into system.lanDevices, matched by UUID, while holding a
 * lock on that list. A device already present has its type, TCP port, gateway, IP, camera id and
 * owner type overwritten in place. A device with a new UUID is appended.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.common.log.LogPrinter;

class LanSearchListener implements IXmOnLanSearchDevListener {

    final XmSystem system;

    LanSearchListener(XmSystem system) {
        this.system = system;
    }

    @Override
    public void onSearchedLanDev(XmDevice xmDevice) {
        synchronized (system.lanDevices) {
            for (XmDevice con : system.lanDevices) {
                // equals is called on the stored device's UUID, so stored entries are expected to
                // have non-null UUIDs. The first match is updated and the method returns.
                if (con.getmUuid().equals(xmDevice.getmUuid())) {
                    con.setmDevType(xmDevice.getmDevType());
                    con.setmIpcTcpPort(xmDevice.getmIpcTcpPort());
                    con.setmIpcGateWay(xmDevice.getmIpcGateWay());
                    con.setmIpcIp(xmDevice.getmIpcIp());
                    con.setmCameraId(xmDevice.getmCameraId());
                    con.setmOwnerType(xmDevice.getmOwnerType());
                    return;
                }
            }

            LogPrinter.debug("onSearchedLanDev", "lan add XmDevice ip:" + xmDevice.getmIpcIp() + " uuid " + xmDevice.getmUuid() + " cameraid:" + xmDevice.getmCameraId());
            // The incoming object itself is added, so later updates for this UUID go to this
            // instance.
            system.lanDevices.add(xmDevice);
        }
    }
}
