/*
 * Denies a fixed set of setting and control actions to demo accounts and lets every other action
 * through. As one link in the permission chain, a false here stops the request before any later
 * handler runs. Accounts that are not demo pass every action.
 */
package com.nordaren.core.permission;

/**
 * Demo类型帐号权限特殊处理
 */
public class DemoPermissionHandler extends PermissionHandler {
    @Override
    protected boolean isAllowed(PermissionRequest request) {
        boolean isAllowed = true;
        // Only demo accounts are filtered; for any other account isAllowed keeps its true start
        // value and the chain goes on.
        if (request.getAccount().isDemo()) {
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
                case Ctrl_Talk:
                case Ctrl_SwitchStream:
                case Ctrl_Playback:
                case Ctrl_DeleteDevice:
                case Account_AddDev:
                case Device_setActions:
                case Device_ctrlActions:
                case Ctrl_Share:
                case Account_ModifyPsw:
                case Set_AlarmConfig:
                case Ctrl_SearchRemoteFile:
                case Ctrl_360Union:
                case Ctrl_Reboot:
                case Ctrl_calibrate:
                case Set_Encryption:
                case Ctrl_ptzguard:
                case CloudFile_Buy:
                case PTZTrack:
                    isAllowed = false;
                    break;
                // Actions not named in the cases above stay allowed for demo accounts.
                default:
                    isAllowed = true;
                    break;
            }
        }
        return isAllowed;
    }
}
