/*
 * Limits what may be done on a device according to the device's owner type, as one link in the
 * permission chain. A request without a device passes. Owner type 1 blocks settings and some
 * controls, and owner type 2 blocks all of those plus talk, delete, stream switching, 360 union,
 * calibration, PTZ guard and cloud file purchase. Any other owner type allows every action.
 */
package com.nordaren.core.permission;

import com.nordaren.core.model.XmDevice;

/**
 * 所有者类型帐号权限特殊处理
 */
public class OwnerPermissionHandler extends PermissionHandler {
    @Override
    protected boolean isAllowed(PermissionRequest request) {
        XmDevice dev = request.getDevice();
        // Requests built with the two-argument PermissionRequest constructor carry no device, so
        // they are let through to the next handler.
        if (dev == null) {
            return true;
        }
        boolean isAllowed = true;
        // Owner type 1 blocks device settings, upgrade, playback, sharing, alarm config, reboot,
        // encryption and PTZ tracking, but still allows talk, stream switching and delete.
        if (dev.getmOwnerType() == 1) {
            switch (request.getAction()) {
                case Set_BreathLightState:
                case Set_VolumeSwitch:
                case Set_VolumeValue:
                case Set_LanguageType:
                case Set_TimezoneType:
                case Set_InstallState:
                case Set_ModifyDeviceName:
                case Set_Brightness:
                case Ctrl_Upgrade:
                case Ctrl_Playback:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Set_AlarmConfig:
                case Ctrl_Reboot:
                case Set_Encryption:
                case PTZTrack:
                    isAllowed = false;
                    break;
                default:
                    isAllowed = true;
            }
        } else if (dev.getmOwnerType() == 2) {
            switch (request.getAction()) {
                case Set_BreathLightState:
                case Set_VolumeSwitch:
                case Set_VolumeValue:
                case Set_LanguageType:
                case Set_TimezoneType:
                case Set_InstallState:
                case Set_ModifyDeviceName:
                case Set_Brightness:
                case Ctrl_Upgrade:
                case Ctrl_Playback:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Set_AlarmConfig:
                case Ctrl_Reboot:
                case Set_Encryption:
                case PTZTrack:
                case Ctrl_Talk:
                case Ctrl_DeleteDevice:
                case Ctrl_SwitchStream:
                case Ctrl_360Union:
                case Ctrl_calibrate:
                case Ctrl_ptzguard:
                case CloudFile_Buy:
                    isAllowed = false;
                    break;

                default:
                    isAllowed = true;
            }
        }
        return isAllowed;
    }
}
