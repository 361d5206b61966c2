package com.nordaren.core.model;

/**
 * The parts of a camera's cached settings.
 */
public enum XmInfoCacheState {
    VolumSwitchs, VolumValues, ExtraSwitchs, LedBright, Encryption, AlarmSwitch, TfCardInfo, WifiInfo, InstallState,
    Language, Timezone, MotionParam, ALL, CloudOrder
}
