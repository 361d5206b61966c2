/*
 * Reduces a volume-switch result to one value. On success it forwards only the BreathLightState
 * tip switch and ignores the volume map. Errors pass straight through to the wrapped listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import java.util.HashMap;

class VolumeSwitchAdapter implements OnXmVolumeSwitchListener {

    final CameraSystem system;
    final OnXmListener listener;

    VolumeSwitchAdapter(CameraSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        listener.onErr(xmErrInfo);
    }

    @Override
    public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> tipSwitches, HashMap<XmVolume.VolumeValueType, Integer> volumes) {
        // If the map has no BreathLightState entry, HashMap.get returns null and the listener
        // receives null.
        listener.onSuc(tipSwitches.get(XmVolume.TipVolumeType.BreathLightState));
    }
}
