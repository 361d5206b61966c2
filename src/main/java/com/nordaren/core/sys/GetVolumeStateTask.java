/*
 * Reads volumes and switches on a worker thread. On success it replaces the three cached maps with
 * new ones, fills them from the result through formatVolumesToMap, and stores the raw XmVolume in
 * allConfig. The listener then receives two of the maps. A null result is reported with the last
 * error and leaves the old maps in place. volumeSwitchTask is cleared on both paths.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.log.LogUtil;
import java.util.HashMap;

/**
 * Reads the volumes and switches and rebuilds the three cached maps.
 */
class GetVolumeStateTask implements Runnable {
    final CameraSystem system;
    final OnXmVolumeSwitchListener listener;

    GetVolumeStateTask(CameraSystem system, OnXmVolumeSwitchListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.log("GetVolumeStateTask thread");
        XmVolume v = system.api.native_ipc_getVolumeWithExtra(system.playId);
        if (v == null) {
            listener.onErr(system.sysInterface.xmGetErrInfo());
        } else {
            // New maps are assigned rather than the old ones cleared, so code still holding the
            // previous maps does not see them change.
            system.tipVolumeSwitches = new HashMap<>();
            system.volumeValues = new HashMap<>();
            system.extraSwitches = new HashMap<>();
            system.formatVolumesToMap(system.tipVolumeSwitches, system.volumeValues, system.extraSwitches, v);
            system.allConfig.setVolume(v);
            // Only the tip switches and volume values reach the listener; extraSwitches stay in
            // the cache alone.
            listener.onSuc(system.tipVolumeSwitches, system.volumeValues);
        }
        system.volumeSwitchTask = null;
    }
}
