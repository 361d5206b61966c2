/*
 * Reads volume settings with extras from the camera. It rebuilds the tip switch, volume value and
 * extra switch maps from that result, caches the volume, and hands the listener only the
 * FollowAlarm extra switch. It clears followAlarmTask on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.HashMap;

class GetVolumeTask implements Runnable {

    final CameraSystem system;
    final OnXmListener listener;

    GetVolumeTask(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        XmVolume xmVolume = system.api.native_ipc_getVolumeWithExtra(system.playId);
        if (xmVolume == null) {
            XmErrInfo xmErrInfo = system.sysInterface.xmGetErrInfo();
            listener.onErr(xmErrInfo);
        } else {
            // New maps are assigned before formatting, so no entries from an earlier read remain.
            system.tipVolumeSwitches = new HashMap<>();
            system.volumeValues = new HashMap<>();
            system.extraSwitches = new HashMap<>();
            system.formatVolumesToMap(system.tipVolumeSwitches, system.volumeValues, system.extraSwitches, xmVolume);
            system.allConfig.setVolume(xmVolume);
            // If formatting put no FollowAlarm entry in the map, HashMap.get returns null and the
            // listener receives null.
            listener.onSuc(system.extraSwitches.get(XmVolume.ExtraType.FollowAlarm));
        }

        system.followAlarmTask = null;
    }
}
