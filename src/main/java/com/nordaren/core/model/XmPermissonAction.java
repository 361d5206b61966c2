/*
 * Lists the actions a permission check can be asked about, grouped by prefix into settings writes,
 * device controls and account actions, plus a cloud file purchase and PTZTrack; callers compare or
 * switch on these constants.
 */
package com.nordaren.core.model;

/**
 * Actions the permission checks decide on.
 */
public enum XmPermissonAction {
    Set_BreathLightState, Set_VolumeSwitch, Set_VolumeValue, Set_LanguageType, Set_TimezoneType, Set_InstallState,
    Set_ModifyDeviceName, Set_Brightness, Set_AlarmConfig, Set_Encryption, Ctrl_Upgrade, Ctrl_Talk, Ctrl_SwitchStream,
    Ctrl_Playback, Ctrl_DeleteDevice, Ctrl_Share, Ctrl_SearchRemoteFile, Ctrl_360Union, Ctrl_Reboot, Ctrl_calibrate,
    Ctrl_ptzguard, Account_AddDev, Account_ModifyPsw, Device_setActions, Device_ctrlActions, CloudFile_Buy, PTZTrack
}
