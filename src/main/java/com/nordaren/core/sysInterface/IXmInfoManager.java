/*
 * Getters and setters for the settings of the camera given by getCameraId. Most calls take a
 * listener for the result and return a boolean; a few, such as getCameraId and the String getters,
 * return data directly. Cached settings are named by XmInfoCacheState values such as LedBright,
 * InstallState, Language, MotionParam and Timezone, which key the change listeners and the reset
 * and recover calls.
 */
package com.nordaren.core.sysInterface;

import android.text.format.Time;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;

import java.util.HashMap;
import java.util.List;

/**
 * Settings of one camera, with a cache (IXmSystem.xmGetInfoManager).
 */
public interface IXmInfoManager {
    int getCameraId();

    void xmMemSates();

    boolean xmRecoverMemState(XmInfoCacheState state);

    boolean xmRecoverMemStates();

    void xmClearMem();

    void xmResetCacheStates();

    void xmResetCacheState(XmInfoCacheState state);

    /**
     * Loads the whole configuration at once. The sys package's ConfigListener classes wait for its
     * success to read one setting and pass its error straight to their own listener.
     */
    boolean xmGetAllConfigInfo(OnXmSimpleListener l);

    /**
     * Listeners are kept per XmInfoCacheState, so one registered for LedBright is separate from
     * one for Timezone; unregister with the same state and object.
     */
    void xmRegisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener l);

    void xmUnregisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener l);

    boolean xmGetVolumeState(OnXmVolumeSwitchListener l);

    boolean xmGetBreathLightState(OnXmListener<Boolean> l);

    boolean xmSetBreathLightState(OnXmSimpleListener l, boolean on);

    /**
     * Volume settings come in single and map forms: one switch by TipVolumeType, several switches,
     * one value by VolumeValueType, several values, or values and switches together in
     * xmSetVolumeSwitchAndValues.
     */
    boolean xmSetVolumeSwitch(OnXmSimpleListener l, XmVolume.TipVolumeType t, boolean active);

    boolean xmSetVolumeSwitchAndValues(OnXmSimpleListener l, HashMap<XmVolume.VolumeValueType, Integer> values, HashMap<XmVolume.TipVolumeType, Boolean> switches);

    boolean xmSetVolumeSwitch(OnXmSimpleListener l, HashMap<XmVolume.TipVolumeType, Boolean> options);

    boolean xmSyncLanIPCTime(String scanResult, OnXmSimpleListener cb);

    boolean xmIpcReboot(OnXmSimpleListener cb);

    boolean xmIpcCalibrate(OnXmSimpleListener l);

    boolean xmSetVolumeValues(OnXmSimpleListener l, HashMap<XmVolume.VolumeValueType, Integer> values);

    boolean xmSetVolumeValue(OnXmSimpleListener l, XmVolume.VolumeValueType type, int value);

    boolean xmGetWifi(OnXmListener<XmWifi> l);

    boolean xmFormatTfCard(OnXmSimpleListener l);

    boolean xmGetTFCard(OnXmListener<List<XmTFCard>> omSimpleListener);

    boolean xmGetTimezoneType(OnXmListener<XmTimezone> l);

    /**
     * Setter argument order differs. The time zone, language, install state, motion, breath light
     * and volume setters take the listener first; the brightness, light parameter, record time,
     * rename and upgrade calls take it last.
     */
    boolean xmSetTimezoneType(OnXmSimpleListener l, XmTimezone type);

    boolean xmGetLanguage(OnXmListener<XmLanguage> l);

    boolean xmSetLanguageType(OnXmSimpleListener l, XmLanguage type);

    boolean xmGetInstallState(OnXmListener<XmInstallState> l);

    boolean xmSetInstallState(OnXmSimpleListener l, XmInstallState type);

    boolean xmGetMotionParams(OnXmListener<XmMotionParam> l);

    boolean xmSetMotionParams(OnXmSimpleListener l, XmMotionParam motionParam);

    boolean xmModifyDeviceName(String newName, OnXmSimpleListener l);

    boolean xmGetBrightness(OnXmListener<XmLedBright> l);

    /**
     * Level and mode are set separately here, while xmSetLmParam sends a whole XmLedBright;
     * xmGetBrightness and xmGetLmParam both report an XmLedBright.
     */
    boolean xmSetBrightness(int brightness, OnXmSimpleListener l);

    boolean xmSetBrightnessMode(int mode, OnXmSimpleListener l);

    boolean xmGetLmParam(OnXmListener<XmLedBright> l);

    boolean xmSetLmParam(XmLedBright param, OnXmSimpleListener l);

    boolean xmGetRecordTime(OnXmListener<XmRecordTime> l);

    boolean xmSetRecordTime(XmRecordTime recordTime, OnXmSimpleListener l);

    boolean xmStartUpgrade(String path, OnXmSimpleListener l);

    boolean xmStopUpgrade(OnXmSimpleListener l);

    boolean xmDownloadAlarmPic(String paramStoragePath, String paramIp, XmAlarm paramXmAlarm, OnXmAlarmDownloadListener paramXmAlarmDownloadListener);

    /**
     * There are two pairs with near-identical names: xmGetAlarmSwitchState/xmSetAlarmSwitchState
     * and xmGetSwitchAlarmState/xmSetSwitchAlarmState. Both carry an XmAlarmInfo but are separate
     * methods, so keep each getter with its own setter.
     */
    boolean xmGetAlarmSwitchState(OnXmListener<XmAlarmInfo> l);

    boolean xmSetAlarmSwitchState(XmAlarmInfo info, OnXmSimpleListener cb);

    boolean xmGetSwitchAlarmState(OnXmListener<XmAlarmInfo> l);

    boolean xmSetSwitchAlarmState(XmAlarmInfo info, OnXmSimpleListener l);

    boolean xmGetPTZTrackSwitchState(OnXmListener<Boolean> l);

    boolean xmSetPTZTrackSSwitchState(boolean state, OnXmSimpleListener l);

    boolean xmGetEncryptionInfo(OnXmListener<XmEncryption> l);

    /**
     * Changing encryption needs both the old and the new password beside the XmEncryption value.
     */
    boolean xmSetEncryptionInfo(XmEncryption encryption, String oldPwd, String newPwd, OnXmSimpleListener l);

    boolean xmSetApPsw(String psw, OnXmSimpleListener cb);

    boolean xmGetPtzGuard(OnXmListener<XmIpcGuardInfo> l);

    boolean xmSetPtzGuard(XmSetIpcGurad paramIpcGurad, OnXmSimpleListener l);

    /**
     * xmGetCameraVersion reports through a listener, while xmGetLocalCameraVersion returns a
     * String at once.
     */
    boolean xmGetCameraVersion(OnXmListener<String> l);

    String xmGetLocalCameraVersion();

    boolean xmGetFwParams(OnXmListener<XmFwParams> l);

    boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> cb, Time toTime);

    /**
     * Same as the two-argument form, with an extra isToNVRPage flag.
     */
    boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> cb, Time toTime, boolean isToNVRPage);

    boolean xmGetCloudOrderIndo(OnXmListener<XmCloudeOrderInfo> cb);

    /**
     * Returns a String directly, with no listener, unlike xmGetCloudOrderIndo.
     */
    String xmGetCloudOrderFromSp();

    boolean xmSetCloudState(OnXmSimpleListener cb, boolean onOff);

    boolean updateCloudInfoBackGround(XmDevice dev);

    boolean xmMakeSeverPublishOrderToIPC(OnXmListener<XmCloudeOrderInfo> cb);

    boolean xmSetRecordStorageLocation(XmRecordStorageLocation location, OnXmSimpleListener cb);

    boolean xmGetRecordStorageLocation(OnXmListener<XmRecordStorageLocation> cb);

    /**
     * Reports an Integer mode rather than the XmRecordStorageLocation that
     * xmGetRecordStorageLocation gives.
     */
    boolean xmGetRecordStorageLocationMode(OnXmListener<Integer> cb);

    void stopCheckIsBuyCloudToday();

    boolean xmGetTrackState(OnXmListener<XmTrackState> cb);

    boolean xmSetTrackState(OnXmSimpleListener cb, XmTrackState xmTrackState);

    /**
     * Takes a searchingCount; stopCheckIsBuyCloudToday is the matching no-argument stop call.
     */
    boolean xmCheckIsBuyCloudToday(int searchingCount);

    boolean xmUpdateCloudInfoFromServer(OnXmListener<XmCloudeOrderInfo> cb);
}
