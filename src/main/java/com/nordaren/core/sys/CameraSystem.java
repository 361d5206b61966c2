/*
 * Serves per-camera settings and actions: it answers from in-memory caches when it can, and
 * otherwise starts one background task per operation through TaskScheduler, reporting results to
 * listeners the caller supplies. Many getters first run xmGetAllConfigInfo, which loads the
 * combined configuration once and queues callers that arrive meanwhile, and the listener passed
 * there carries the request on. Most operations refuse a second call with error 500001 while their
 * own task is still running, and many setters check a permission through sysInterface first. The
 * cached state (allConfig, the volume maps, ledBright, cloud order and credential) can be saved to
 * a snapshot, restored per XmInfoCacheState, or reset. Listeners registered per state are called
 * through notifyCacheStateChanged. The cloud-order helpers near the end repeat device pushes with
 * sleeps and a one-permit semaphore.
 */
package com.nordaren.core.sys;

import android.support.annotation.NonNull;
import android.text.format.Time;
import android.util.Log;

import com.nordaren.log.LogUtil;
import com.nordaren.common.MediaUtils;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.common.task.TaskScheduler;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmVolume.ExtraType;
import com.nordaren.core.model.XmVolume.TipVolumeType;
import com.nordaren.core.model.XmVolume.VolumeValueType;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnCacheStateChangedListener;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.core.util.VersionPrefs;
import com.nordaren.core.util.log.CallerLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 摄像头管理类 负责 : 1.摄像头底层交互的Api直接接口
 */
public class CameraSystem extends IndexedSysBase implements IXmInfoManager {
    /**
     * cameraId and deviceId are always set to the same value as playId in the constructor.
     */
    int cameraId, deviceId;
    /**
     * The two order records that checkOrderInfo compares; it treats them as matching only when
     * both are set and agree on provider id and end time.
     */
    XmCloudeOrderInfo firstOrder;
    XmCloudeOrderInfo secondOrder;
    /**
     * Listeners per cache state. The map object itself is the lock for every read or write of it.
     * A list may hold the same listener more than once, because registration never checks for
     * duplicates.
     */
    private HashMap<XmInfoCacheState, ArrayList<OnCacheStateChangedListener>> cacheListeners;
    /**
     * Null until xmMemSates first runs. xmClearMem sets it back to null, after which both recover
     * methods return false and change nothing.
     */
    private CacheSnapshot snapshot;

    /**
     * Both locks are static, so every CameraSystem instance shares them, and a config-fetch
     * decision on one camera briefly blocks the same check on all others. xmGetAllConfigInfo takes
     * volumeLock while holding listLock; any code that needs both must take them in that order to
     * avoid deadlock.
     */
    static final Object volumeLock = new Object();
    static final Object listLock = new Object();
    Object syncLock = new Object();
    /**
     * Null means the tip switches are not cached; getVolumeState and getBreathLightState treat a
     * non-null map as the cached answer.
     */
    HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitches = null;
    HashMap<XmVolume.ExtraType, Boolean> extraSwitches = null;
    /**
     * Keyed by volume type. VolumeValueTask updates an entry only when this map already exists; it
     * never creates the map.
     */
    HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;
    XmLedBright ledBright = null;
    /**
     * Combined configuration cache. Each field read through a getter in this class counts as
     * cached when non-null, and xmResetCacheState clears single fields by setting them to null
     * inside this object.
     */
    XmAllConfigInfo allConfig = new XmAllConfigInfo();
    /**
     * While true, xmGetAllConfigInfo reports success at once without fetching; xmResetCacheStates
     * sets it back to false.
     */
    boolean configLoaded = false;
    /**
     * Compared against 3 in xmGetAllConfigInfo: at 3 or more every new config request fails with
     * error 11509. xmResetCacheStates resets it to 0.
     */
    int configFetchCount = 0;
    TaskScheduler.Task configTask = null;
    /**
     * Callers waiting on the single combined-config fetch; listeners are appended here under
     * listLock.
     */
    List<OnXmSimpleListener> pendingConfigListeners = new ArrayList<>();
    /**
     * Set to true when a fetch is started in xmGetAllConfigInfo; while it is true, new callers are
     * only queued in pendingConfigListeners.
     */
    boolean configFetching = false;
    /**
     * Each task field holds the handle of the last task submitted for one operation. The matching
     * method refuses a new request with error 500001 while that handle is non-null and isDone() is
     * false. A null field means nothing was submitted yet.
     */
    TaskScheduler.Task volumeSwitchTask = null;
    TaskScheduler.Task volumeSwitchesTask = null;
    TaskScheduler.Task syncTimeTask = null;
    TaskScheduler.Task rebootTask = null;
    TaskScheduler.Task calibrateTask = null;
    /**
     * Unlike the other handles, this one is chained rather than used to refuse work:
     * xmSetVolumeValue appends new volume tasks behind it.
     */
    private TaskScheduler.Task volumeValueTask = null;
    TaskScheduler.Task wifiTask = null;
    TaskScheduler.Task formatTask = null;
    TaskScheduler.Task tfCardTask = null;
    TaskScheduler.Task timezoneTask = null;
    TaskScheduler.Task setTimezoneTask = null;
    TaskScheduler.Task languageTask = null;
    TaskScheduler.Task setLanguageTask = null;
    TaskScheduler.Task installStateTask = null;
    TaskScheduler.Task setInstallStateTask = null;
    TaskScheduler.Task motionParamsTask = null;
    TaskScheduler.Task setMotionParamsTask = null;
    TaskScheduler.Task modifyNameTask = null;
    TaskScheduler.Task brightnessTask = null;
    TaskScheduler.Task setBrightnessTask = null;
    TaskScheduler.Task setBrightnessModeTask = null;
    TaskScheduler.Task lmParamTask = null;
    TaskScheduler.Task setLmParamTask = null;
    TaskScheduler.Task recordTimeTask = null;
    TaskScheduler.Task setRecordTimeTask = null;
    TaskScheduler.Task upgradeTask = null;
    TaskScheduler.Task stopUpgradeTask = null;
    TaskScheduler.Task alarmPicTask = null;
    TaskScheduler.Task alarmSwitchTask = null;
    TaskScheduler.Task setAlarmSwitchTask = null;
    TaskScheduler.Task switchAlarmTask = null;
    TaskScheduler.Task setSwitchAlarmTask = null;
    TaskScheduler.Task followAlarmTask = null;
    TaskScheduler.Task encryptionTask = null;
    TaskScheduler.Task setEncryptionTask = null;
    TaskScheduler.Task apPswTask = null;
    TaskScheduler.Task ptzGuardTask = null;
    TaskScheduler.Task setPtzGuardTask = null;
    TaskScheduler.Task cameraVersionTask = null;
    TaskScheduler.Task fwParamsTask = null;
    private TaskScheduler.Task cloudCredentialTask = null;
    private TaskScheduler.Task cloudOrderTask = null;
    private TaskScheduler.Task setCloudStateTask = null;
    private TaskScheduler.Task updateCloudTask = null;
    private TaskScheduler.Task publishOrderTask = null;
    TaskScheduler.Task setStorageTask = null;
    TaskScheduler.Task storageLocationTask = null;
    TaskScheduler.Task storageModeTask = null;
    TaskScheduler.Task trackStateTask = null;
    TaskScheduler.Task setTrackStateTask = null;
    /**
     * stopCheckIsBuyCloudToday dereferences this handle without a null test, so it must be
     * non-null when that method is called.
     */
    TaskScheduler.Task buyCheckTask = null;
    private TaskScheduler.Task updateCloudFromServerTask = null;

    /**
     * All three ids get the same value. cacheListeners must exist before any register, unregister
     * or notify call, because those synchronize on it.
     */
    public CameraSystem(int playId) {
        super(playId);
        this.cameraId = this.deviceId = playId;
        cacheListeners = new HashMap<>();
    }

    @Override
    public int getCameraId() {
        return this.cameraId;
    }

    /**
     * Copies references, not contents. The snapshot shares the live map and config objects, so
     * in-place changes to them, such as the allConfig setters used by xmResetCacheState, also show
     * in the snapshot. Reassigning a field, as xmResetCacheStates does, leaves the snapshot's
     * object untouched. A second call reuses the same snapshot object and overwrites its fields.
     */
    @Override
    public void xmMemSates() {
        if (snapshot == null) {
            snapshot = new CacheSnapshot();
        }
        snapshot.allConfig = allConfig;
        snapshot.configLoaded = configLoaded;
        snapshot.configFetchCount = configFetchCount;
        snapshot.tipVolumes = tipVolumeSwitches;
        snapshot.extraVolumes = extraSwitches;
        snapshot.volumeValues = volumeValues;
        snapshot.ledBright = ledBright;
    }

    /**
     * Restores one part of the cache from the snapshot. Each config-field state restores the whole
     * allConfig object, so restoring Language also brings back the saved TF card, Wi-Fi and the
     * rest. States not listed, such as CloudOrder, change nothing, yet the method still returns
     * true whenever a snapshot exists.
     */
    @Override
    public boolean xmRecoverMemState(XmInfoCacheState state) {
        if (snapshot != null) {
            switch (state) {
                case VolumSwitchs:
                    tipVolumeSwitches = snapshot.tipVolumes;
                    break;
                case VolumValues:
                    volumeValues = snapshot.volumeValues;
                    break;
                case ExtraSwitchs:
                    extraSwitches = snapshot.extraVolumes;
                    break;
                case LedBright:
                    ledBright = snapshot.ledBright;
                    break;
                case Encryption:
                case AlarmSwitch:
                case TfCardInfo:
                case WifiInfo:
                case InstallState:
                case Language:
                case Timezone:
                case MotionParam:
                    allConfig = snapshot.allConfig;
                    break;
                // ALL delegates to the full restore, which also brings back configLoaded.
                case ALL:
                    xmRecoverMemStates();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores every saved field except configFetchCount, which keeps its current value. Returns
     * false and changes nothing if no snapshot was taken or it was cleared.
     */
    @Override
    public boolean xmRecoverMemStates() {
        if (snapshot != null) {
            allConfig = snapshot.allConfig;
            configLoaded = snapshot.configLoaded;
            tipVolumeSwitches = snapshot.tipVolumes;
            extraSwitches = snapshot.extraVolumes;
            volumeValues = snapshot.volumeValues;
            ledBright = snapshot.ledBright;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void xmClearMem() {
        snapshot = null;
    }

    /**
     * Drops every cached value, including the cloud order and credential, which the snapshot never
     * holds. allConfig gets a fresh object rather than being cleared, so a snapshot taken earlier
     * keeps the old one. Resetting configLoaded and configFetchCount lets xmGetAllConfigInfo fetch
     * again, even after it has stopped at three attempts.
     */
    @Override
    public void xmResetCacheStates() {
        allConfig = new XmAllConfigInfo();
        configLoaded = false;
        configFetchCount = 0;
        tipVolumeSwitches = null;
        extraSwitches = null;
        volumeValues = null;
        ledBright = null;
        cloudOrder = null;
        cloudCredential = null;
    }

    /**
     * Clears one cache part. Config parts are cleared inside the existing allConfig object, which
     * a snapshot may share, while volume and LED parts drop the field reference. The CloudOrder
     * case runs on into default, which only ends the switch.
     */
    @Override
    public void xmResetCacheState(XmInfoCacheState state) {
        switch (state) {
            case VolumSwitchs:
                tipVolumeSwitches = null;
                break;
            case VolumValues:
                volumeValues = null;
                break;
            case ExtraSwitchs:
                extraSwitches = null;
                break;
            case LedBright:
                ledBright = null;
                break;
            case Encryption:
                allConfig.setEncryption(null);
                break;
            case AlarmSwitch:
                allConfig.setAlarmSwitch(null);
                break;
            case TfCardInfo:
                allConfig.setTfCard(null);
                break;
            case WifiInfo:
                allConfig.setWifi(null);
                break;
            case InstallState:
                allConfig.setInstallState(null);
                break;
            case Language:
                allConfig.setLanguageType(null);
                break;
            case Timezone:
                allConfig.setZoneType(null);
                break;
            case MotionParam:
                allConfig.setMotionParam(null);
                break;
            case ALL:
                xmResetCacheStates();
                break;
            case CloudOrder:
                cloudOrder = null;
            default:
                break;
        }
    }

    /**
     * 获取IPC的所有配置信息
     */
    @Override
    public boolean xmGetAllConfigInfo(@NonNull OnXmSimpleListener l) {
        // Fast path: answer from the loaded flag, or fail once three fetches have been counted.
        // Both listener calls run on the caller's thread while volumeLock is held.
        synchronized (volumeLock) {
            if (configLoaded) {
                l.onSuc();
                return true;
            }
            // Example: a configFetchCount of 3 gives error 11509 at once and starts no task; a
            // count of 2 lets the request continue to the queue below.
            if (configFetchCount >= 3) {
                XmErrInfo info = new XmErrInfo(0L, 11509L, "not support xmGetAllConfigInfo!");
                l.onErr(info);
                return true;
            }
        }
        // Another thread may have finished loading since the fast path, so the loaded flag is
        // checked again under volumeLock before queuing. Only the caller that flips configFetching
        // from false to true reaches the submit below; every other caller returns after queuing
        // its listener.
        synchronized (listLock) {
            if (configFetching) {
                pendingConfigListeners.add(l);
                return true;
            } else {
                synchronized (volumeLock) {
                    if (configLoaded) {
                        l.onSuc();
                        return true;
                    } else {
                        pendingConfigListeners.add(l);
                    }
                }
                // Set while still inside listLock, so no second caller can also start a fetch.
                configFetching = true;
            }
        }
        // configTask is overwritten without a busy test, because the configFetching flag above
        // already lets only one caller through; the task receives this instance.
        configTask = TaskScheduler.submit(new ConfigInfoFetchTask(this));
        return true;
    }

    /**
     * Copies the listener list under the map's lock and calls the listeners outside it. A callback
     * may therefore register or unregister listeners without a ConcurrentModificationException and
     * without the lock held. Each listener receives the camera's playId, not the state.
     */
    void notifyCacheStateChanged(XmInfoCacheState state) {
        ArrayList<OnCacheStateChangedListener> l;
        synchronized (cacheListeners) {
            l = cacheListeners.get(state);
            if (l != null) {
                l = new ArrayList<>(l);
            }
        }
        if (l != null) {
            for (OnCacheStateChangedListener listener : l) {
                listener.onCacheStateChanged(playId);
            }
        }
    }

    /**
     * Adds l to the list for state, creating the list on first use. Adding the same listener twice
     * makes it fire twice.
     */
    @Override
    public void xmRegisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener l) {
        synchronized (cacheListeners) {
            ArrayList<OnCacheStateChangedListener> listeners = cacheListeners.get(state);
            if (listeners == null) {
                listeners = new ArrayList<>();
                listeners.add(l);
                cacheListeners.put(state, listeners);
            } else {
                listeners.add(l);
            }
        }
    }

    /**
     * Removes one occurrence of l. An emptied list stays in the map, and an unknown state or
     * listener is ignored.
     */
    @Override
    public void xmUnregisterCacheStateChangeListener(XmInfoCacheState state, OnCacheStateChangedListener l) {
        synchronized (cacheListeners) {
            ArrayList<OnCacheStateChangedListener> listeners = cacheListeners.get(state);
            if (listeners != null) {
                listeners.remove(l);
            }
        }
    }

    /**
     * Decodes one XmVolume into the three caller-supplied maps, which must not be null. Each
     * switch is on when its type's mType bit is set in getValues(). For a type with mType 0b100,
     * values 0b110 gives 0b100 & 0b110 = 0b100 > 0, so true, while values 0b011 gives 0, so false.
     * FollowAlarm is read from the same bit field but stored in the extra map. Listed keys are
     * overwritten and others are left as they were.
     */
    void formatVolumesToMap(HashMap<XmVolume.TipVolumeType, Boolean> tipVolumeSwitches, HashMap<XmVolume.VolumeValueType, Integer> volumeValues, HashMap<XmVolume.ExtraType, Boolean> extraSwitches,
                                     XmVolume v) {
        LogPrinter.debug("VolumCache", "===formatVolumesToMap===");
        tipVolumeSwitches.put(TipVolumeType.StreamType, (TipVolumeType.StreamType.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.Welcome, (TipVolumeType.Welcome.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.NetConnect, (TipVolumeType.NetConnect.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.DingDong, (TipVolumeType.DingDong.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.SsidInput, (TipVolumeType.SsidInput.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.PswErr, (TipVolumeType.PswErr.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.UpgradeStart, (TipVolumeType.UpgradeStart.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.NetConnectErr, (TipVolumeType.NetConnectErr.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.UpgradeSuc, (TipVolumeType.UpgradeSuc.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.DhcpErr, (TipVolumeType.DhcpErr.mType & v.getValues()) > 0);
        tipVolumeSwitches.put(TipVolumeType.BreathLightState, (TipVolumeType.BreathLightState.mType & v.getValues()) > 0);
        extraSwitches.put(ExtraType.FollowAlarm, (ExtraType.FollowAlarm.mType & v.getValues()) > 0);

        // The three volume levels come from their own getters, not from the bit field.
        volumeValues.put(VolumeValueType.TipVolume, v.getTipvolume());
        volumeValues.put(VolumeValueType.IntercomVolume, v.getIntercomvolume());
        volumeValues.put(VolumeValueType.MicVolume, v.getMicvolume());
    }

    //xmGetVolumeState
    @Override
    public boolean xmGetVolumeState(@NonNull OnXmVolumeSwitchListener l) {
        // Runs the combined-config load first. getVolumeState runs only after that succeeds, on
        // whatever thread reports the success, and a load error is passed straight to l.
        return xmGetAllConfigInfo(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                getVolumeState(l);
            }

            @Override
            public void onErr(XmErrInfo mErrInfo) {
                l.onErr(mErrInfo);
            }
        });
    }

    public boolean getVolumeState(@NonNull final OnXmVolumeSwitchListener l) {
        // The busy test comes before the cache test, so even a cached answer is refused with
        // 127/500001 while a fetch task is running.
        if ((this.volumeSwitchTask != null)
                && (!this.volumeSwitchTask.isDone())) {
            XmErrInfo info = new XmErrInfo(127L, 500001L, "task already running");
            l.onErr(info);
            return false;
        }

        List<Boolean> items = new ArrayList<>();

        // Only the tip switch map decides whether the cache answers; volumeValues is passed as it
        // is and may be null.
        if (tipVolumeSwitches != null) {
            l.onSuc(tipVolumeSwitches, volumeValues);
            return true;
        }
        volumeSwitchTask = TaskScheduler.submit(new GetVolumeStateTask(this, l));
        return true;
    }

    @Override
    public boolean xmGetBreathLightState(OnXmListener<Boolean> l) {
        // The adapter receives this instance as well as l; no lookup happens directly in this
        // method.
        return xmGetAllConfigInfo(new ForwardSuccessAdapter(this, l));
    }

    public boolean getBreathLightState(final OnXmListener<Boolean> l) {
        // Answered from the cached switch map when present. Otherwise the request becomes a full
        // volume-state read, with l wrapped in a VolumeSwitchAdapter, so it faces the same busy
        // test as getVolumeState.
        if (tipVolumeSwitches != null) {
            l.onSuc(tipVolumeSwitches.get(TipVolumeType.BreathLightState));
            return true;
        }
        return getVolumeState(new VolumeSwitchAdapter(this, l));
    }

    @Override
    public boolean xmSetBreathLightState(OnXmSimpleListener l, boolean on) {
        // Builds a one-entry switch map and uses the general switch setter, so it shares that
        // setter's permission check, busy slot and error codes.
        HashMap<XmVolume.TipVolumeType, Boolean> options = new HashMap<XmVolume.TipVolumeType, Boolean>();
        options.put(XmVolume.TipVolumeType.BreathLightState, on);
        return xmSetVolumeSwitch(l, options);
    }

    @Override
    public boolean xmSetVolumeSwitch(OnXmSimpleListener l,
                                      XmVolume.TipVolumeType t, boolean active) {
        HashMap<XmVolume.TipVolumeType, Boolean> options = new HashMap<XmVolume.TipVolumeType, Boolean>();
        options.put(t, active);
        return xmSetVolumeSwitch(l, options);
    }

    private boolean setVolumeSwitches(@NonNull OnXmSimpleListener l, HashMap<XmVolume.VolumeValueType, Integer> values, HashMap<XmVolume.TipVolumeType, Boolean> switches, HashMap<XmVolume.ExtraType, Boolean> extras) {
        // Shared by the map-based volume setters and the follow-alarm setter. A permission failure
        // reports 128/40002 whichever public method was called.
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Set_VolumeSwitch, this.playId)){
            XmErrInfo info = new XmErrInfo(128L, 40002L, "");
            l.onErr(info);
            return false;
        }

        // All those setters share one busy slot, so setting the track switch while a volume-switch
        // change is still running is refused, and the reverse is refused as well.
        if ((this.volumeSwitchesTask != null)
                && (!this.volumeSwitchesTask.isDone())) {
            XmErrInfo info = new XmErrInfo(128L, 500001L, "task already running");
            l.onErr(info);
            return false;
        }

        // Nothing to send: success is reported without starting a task.
        if (values == null && switches == null && extras == null) {
            l.onSuc();
            return true;
        }

        // This shortcut needs all three maps to be non-null and empty. A mix, such as values null
        // with empty switches and extras, matches neither shortcut and still submits a task.
        if (values != null && values.size() == 0 && switches != null && switches.size() == 0
                && extras != null && extras.size() == 0) {
            l.onSuc();
            return true;
        }

        // The task receives the three maps as given, nulls included.
        volumeSwitchesTask = TaskScheduler.submit(new SetVolumeSwitchTask(this, switches, extras,values, l));
        return true;
    }

    @Override
    public boolean xmSetVolumeSwitchAndValues(@NonNull OnXmSimpleListener l, HashMap<XmVolume.VolumeValueType, Integer> values, HashMap<XmVolume.TipVolumeType, Boolean> switches){
        // Extras are always null on this path, so the follow-alarm switch is not changed here.
        return setVolumeSwitches(l, values, switches, null);
    }

    //xmSetVolumeSwtichs
    @Override
    public boolean xmSetVolumeSwitch(@NonNull OnXmSimpleListener l,
                                      @NonNull HashMap<XmVolume.TipVolumeType, Boolean> options) {
        return xmSetVolumeSwitchAndValues(l, null, options);
    }

    //xmSyncLanIPCTime
    @Override
    public boolean xmSyncLanIPCTime(String scanResult,
                                     OnXmSimpleListener cb) {
        // Only the busy test guards time sync; there is no permission check.
        if ((syncTimeTask != null)
                && (!syncTimeTask.isDone())) {
            XmErrInfo e = new XmErrInfo(0L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }
        syncTimeTask = TaskScheduler.submit(new IpcTimeSyncTask(this, scanResult, cb));
        return true;
    }

    //xmIpcReboot
    @Override
    public boolean xmIpcReboot(@NonNull OnXmSimpleListener cb) {
        // The permission is checked before the busy test, so a caller without rights gets 40002
        // even while a reboot is already running.
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Ctrl_Reboot, this.playId)) {
            XmErrInfo info = new XmErrInfo(164L, 40002L, "");
            cb.onErr(info);
            return false;
        }
        if ((rebootTask != null)
                && (!rebootTask.isDone())) {
            XmErrInfo e = new XmErrInfo(164L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }
        rebootTask = TaskScheduler.submit(new IpcRebootTask(this, cb));
        return true;
    }

    @Override
    public boolean xmIpcCalibrate(@NonNull OnXmSimpleListener l) {
        // calibrate permission
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Ctrl_calibrate, this.playId)) {
            XmErrInfo e = new XmErrInfo(163L, 40002L, "");
            l.onErr(e);
            return false;
        }


        if ((calibrateTask != null)
                && (!calibrateTask.isDone())) {
            XmErrInfo e = new XmErrInfo(163L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }


        calibrateTask = TaskScheduler.submit(new IpcCalibrateTask(this, l));
        return true;
    }

    @Override
    public boolean xmSetVolumeValues(@NonNull OnXmSimpleListener l, HashMap<XmVolume.VolumeValueType, Integer> values) {
        // The map form goes through setVolumeSwitches and its Set_VolumeSwitch permission, whereas
        // the single-value form below checks Set_VolumeValue.
        return xmSetVolumeSwitchAndValues(l, values, null);
    }

    @Override
    public boolean xmSetVolumeValue(@NonNull OnXmSimpleListener l, @NonNull XmVolume.VolumeValueType type, int value) {
        // Unlike the other setters, a running task does not cause an error here; new requests are
        // queued behind it.
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Set_VolumeValue, this.playId)) {
            XmErrInfo e = new XmErrInfo(128L, 40002L, "");
            l.onErr(e);
            return false;
        }

        VolumeValueTask task = new VolumeValueTask(l, type, value);
        // With no task, or only a finished one, the new task is submitted directly.
        if (volumeValueTask == null || volumeValueTask.isDone()) {
            volumeValueTask = TaskScheduler.submit(task);
            return true;
        }

        // Otherwise the new task is chained onto the running one with then, and the returned
        // handle is kept so the next call chains after this one. If then returns null, the task is
        // submitted on its own instead.
        volumeValueTask = volumeValueTask.then(task);
        if (volumeValueTask == null) {
            volumeValueTask = TaskScheduler.submit(task);
            return true;
        }

        return true;
    }

    //xmGetWifi
    @Override
    public boolean xmGetWifi(@NonNull OnXmListener<XmWifi> l) {
        // Skips the combined-config load and goes straight to the Wi-Fi cache.
        return getWifi(l);
    }
    public boolean getWifi(@NonNull final OnXmListener<XmWifi> l) {
        // Cache first, then the busy test, so a cached answer is still served while a Wi-Fi task
        // runs. getMotionParams tests in the opposite order.
        if (allConfig.getWifi() != null) {
            LogPrinter.info("AAAAA", "===xmGetWifi=== from cache");
            l.onSuc(allConfig.getWifi());
            return true;
        }
        if ((wifiTask != null) && (!wifiTask.isDone())) {
            XmErrInfo e = new XmErrInfo(129L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        wifiTask = TaskScheduler.submit(new GetWifiTask(this, l));
        return true;
    }
    //xmFormatTfCard
    @Override
    public boolean xmFormatTfCard(@NonNull OnXmSimpleListener l) {
        // Formatting is guarded only by its busy slot in this method.
        if ((this.formatTask != null)
                && (!this.formatTask.isDone())) {
            XmErrInfo e = new XmErrInfo(171L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        this.formatTask = TaskScheduler.submit(new FormatTfCardTask(this, l));
        return true;
    }
    //xmGetTfCard
    @Override
    public boolean xmGetTFCard(@NonNull OnXmListener<List<XmTFCard>> omSimpleListener) {
        // TF card info is requested after the combined-config load, through a listener that also
        // receives this instance.
        return xmGetAllConfigInfo(new TfCardConfigListener(this, omSimpleListener));
    }

    public boolean getTfCard(@NonNull final OnXmListener<List<XmTFCard>> omSimpleListener) {
        // 从缓存取数据
        if (allConfig.getTfCard() != null) {
            omSimpleListener.onSuc(allConfig.getTfCard());
            return true;
        }

        if ((tfCardTask != null) && (!tfCardTask.isDone())) {
            XmErrInfo e = new XmErrInfo(130L, 500001L, "task already running");
            omSimpleListener.onErr(e);
            return false;
        }

        tfCardTask = TaskScheduler.submit(new GetTfCardTask(this, omSimpleListener));
        return true;
    }
    //xmGetTimezoneType
    @Override
    public boolean xmGetTimezoneType(@NonNull OnXmListener<XmTimezone> l) {
        return xmGetAllConfigInfo(new TimezoneConfigListener(this, l));
    }

    public boolean getTimezoneType(@NonNull final OnXmListener<XmTimezone> l) {
        // The cached zone value is wrapped in a new XmTimezone on every call.
        if (allConfig.getZoneType() != null) {
            l.onSuc(new XmTimezone(allConfig.getZoneType()));
            return true;
        }
        if ((this.timezoneTask != null)
                && (!this.timezoneTask.isDone())) {
            XmErrInfo e = new XmErrInfo(131L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        timezoneTask = TaskScheduler.submit(new GetTimezoneTask(this, l));
        return true;
    }
    //xmSetTimezoneType
    @Override
    public boolean xmSetTimezoneType(@NonNull OnXmSimpleListener l, @NonNull XmTimezone type) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_TimezoneType, this.playId)) {
            XmErrInfo e = new XmErrInfo(132L, 40002L, "");
            l.onErr(e);
            return false;
        }

        if ((this.setTimezoneTask != null)
                && (!this.setTimezoneTask.isDone())) {
            XmErrInfo e = new XmErrInfo(132L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        setTimezoneTask = TaskScheduler.submit(new SetTimezoneTask(this, type, l));
        return true;
    }

    @Override
    public boolean xmGetLanguage(@NonNull OnXmListener<XmLanguage> l) {
        return xmGetAllConfigInfo(new LanguageConfigListener(this, l));
    }

    public boolean getLanguageType(@NonNull final OnXmListener<XmLanguage> l) {
        if (allConfig.getLanguageType() != null) {
            l.onSuc(new XmLanguage(allConfig.getLanguageType()));
            return true;
        }
        if ((this.languageTask != null)
                && (!this.languageTask.isDone())) {
            XmErrInfo e = new XmErrInfo(133L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        languageTask = TaskScheduler.submit(new GetLanguageTask(this, l));
        return true;
    }

    @Override
    public boolean xmSetLanguageType(@NonNull OnXmSimpleListener l, @NonNull XmLanguage type) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_LanguageType, this.playId)) {
            XmErrInfo e = new XmErrInfo(134L, 40002L, "");
            l.onErr(e);
            return false;
        }

        if ((this.setLanguageTask != null)
                && (!this.setLanguageTask.isDone())) {
            XmErrInfo e = new XmErrInfo(134L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        setLanguageTask = TaskScheduler.submit(new SetLanguageTask(this, type, l));
        return true;
    }

    @Override
    public boolean xmGetInstallState(@NonNull OnXmListener<XmInstallState> l) {
        return  xmGetAllConfigInfo(new InstallStateConfigListener(this,l));
    }

    public boolean getInstallState(@NonNull OnXmListener<XmInstallState> l) {
        if (allConfig.getInstallState() != null) {
            l.onSuc(new XmInstallState(allConfig.getInstallState()));
            return true;
        }
        if ((this.installStateTask != null)
                && (!this.installStateTask.isDone())) {
            XmErrInfo e = new XmErrInfo(151L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        installStateTask = TaskScheduler.submit(new GetInstallStateTask(this, l));
        return true;
    }

    @Override
    public boolean xmSetInstallState(@NonNull OnXmSimpleListener l, @NonNull XmInstallState type) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_LanguageType, this.playId)) {
            XmErrInfo e = new XmErrInfo(150L, 40002L, "");
            l.onErr(e);
            return false;
        }

        if ((this.setInstallStateTask != null)
                && (!this.setInstallStateTask.isDone())) {
            XmErrInfo e = new XmErrInfo(150L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        setInstallStateTask = TaskScheduler.submit(new SetInstallStateTask(this, type, l));
        return true;
    }

    /**
     * 获取传感器参数
     */
    @Override
    public boolean xmGetMotionParams(@NonNull OnXmListener<XmMotionParam> l) {
        return xmGetAllConfigInfo(new MotionParamConfigListener(this, l));
    }

    public boolean getMotionParams(@NonNull final OnXmListener<XmMotionParam> l) {
        // Here the busy test comes before the cache test, so a cached motion parameter is refused
        // while a fetch is running.
        if ((this.motionParamsTask != null)
                && (!this.motionParamsTask.isDone())) {
            XmErrInfo e = new XmErrInfo(155L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        if (allConfig.getMotionParam() != null) {
            l.onSuc(allConfig.getMotionParam());
            return true;
        }
        motionParamsTask = TaskScheduler.submit(new GetMotionParamTask(this, l));
        return true;

    }

    @Override
    public boolean xmSetMotionParams(@NonNull OnXmSimpleListener l, @NonNull XmMotionParam motionParam) {
        // Guarded by the alarm-config permission, and the errors reuse code 155, the same code as
        // getMotionParams.
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_AlarmConfig, this.playId)) {
            XmErrInfo e = new XmErrInfo(155L, 40002L, "");
            l.onErr(e);
            return false;
        }
        if ((this.setMotionParamsTask != null)
                && (!this.setMotionParamsTask.isDone())) {
            XmErrInfo e = new XmErrInfo(155L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        LogPrinter.debug("TestXmMotionParam", "--xmSetMotionParams begin ");
        setMotionParamsTask = TaskScheduler.submit(new SetMotionParamTask(this, motionParam, l));
        return true;

    }

    @Override
    public boolean xmModifyDeviceName(@NonNull String newName, @NonNull OnXmSimpleListener l) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_ModifyDeviceName, this.playId)) {
            XmErrInfo e = new XmErrInfo(137L, 40002L, "");
            l.onErr(e);
            return false;
        }
        if ((this.modifyNameTask != null)
                && (!this.modifyNameTask.isDone())) {
            XmErrInfo e = new XmErrInfo(137L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        this.modifyNameTask = TaskScheduler.submit(new ModifyDeviceNameTask(this, newName, l));
        return true;

    }

    @Override
    public boolean xmGetBrightness(@NonNull OnXmListener<XmLedBright> l) {
        return xmGetAllConfigInfo(new BrightnessConfigListener(this, l));
    }

    final boolean getBrightness(@NonNull final OnXmListener<XmLedBright> l) {
        // The ternary means the same as !isDone(). As in getMotionParams, the busy test comes
        // before the ledBright cache check.
        if ((this.brightnessTask != null)
                && ((this.brightnessTask.isDone() ? false : true))) {
            XmErrInfo e = new XmErrInfo(126L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        if (ledBright != null) {
            l.onSuc(ledBright);
            return true;
        }
        brightnessTask = TaskScheduler.submit(new GetBrightnessTask(this, l));
        return true;
    }

    @Override
    public boolean xmSetBrightness(int brightness, @NonNull OnXmSimpleListener l) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_Brightness, this.playId)) {
            XmErrInfo e = new XmErrInfo(126L, 40002L, "");
            l.onErr(e);
            return false;
        }
        if ((this.setBrightnessTask != null)
                && (!this.setBrightnessTask.isDone())) {
            XmErrInfo e = new XmErrInfo(126L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        setBrightnessTask = TaskScheduler.submit(new SetBrightnessTask(this, brightness, l));
        return true;
    }

    /**
     * Mode and brightness share the Set_Brightness permission and code 126 but have separate busy
     * slots, so a mode change can run alongside a brightness change.
     */
    @Override
    public boolean xmSetBrightnessMode(int mode, @NonNull OnXmSimpleListener l) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_Brightness, this.playId)) {
            XmErrInfo e = new XmErrInfo(126L, 40002L, "");
            l.onErr(e);
            return false;
        }
        if ((this.setBrightnessModeTask != null)
                && (!this.setBrightnessModeTask.isDone())) {
            XmErrInfo e = new XmErrInfo(126L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        setBrightnessModeTask = TaskScheduler.submit(new SetBrightnessModeTask(this, mode, l));
        return true;
    }


    @Override
    public boolean xmGetLmParam(@NonNull OnXmListener<XmLedBright> l) {
        return xmGetAllConfigInfo(new LmParamConfigListener(this, l));
    }

    final boolean getLmParam(final OnXmListener<XmLedBright> l) {
        if ((this.lmParamTask != null)
                && (!this.lmParamTask.isDone())) {
            XmErrInfo e = new XmErrInfo(179L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        // ledBright alone is not enough: its getValues() must also be non-null for the cache to
        // answer.
        if (ledBright != null && ledBright.getValues() != null) {
            l.onSuc(ledBright);
            return true;
        }
        lmParamTask = TaskScheduler.submit(new GetLmParamTask(this, l));
        return true;
    }
 
    @Override
    public boolean xmSetLmParam(XmLedBright param, @NonNull OnXmSimpleListener l) {
        CallerLogger.logDebug("AAAAA xmSetLmParam -----1");
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Set_Brightness, this.playId)) {
            XmErrInfo e = new XmErrInfo(178L, 40002L, "");
            l.onErr(e);
            return false;
        }

        if ((this.setLmParamTask != null) && (!this.setLmParamTask.isDone())) {
            XmErrInfo e = new XmErrInfo(178L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        CallerLogger.logDebug("AAAAA xmSetLmParam -----2");
        setLmParamTask = TaskScheduler.submit(new SetLmParamTask(this, param, l));
        return true;
    }

    @Override
    public boolean xmGetRecordTime(@NonNull OnXmListener<XmRecordTime> l) {
        return xmGetAllConfigInfo(new RecordTimeConfigListener(this, l));
    }

    final boolean getRecordTime(final OnXmListener<XmRecordTime> l) {
        // Record time has no cache here; every request starts a task unless one is already
        // running.
        if ((this.recordTimeTask != null)
                && (!this.recordTimeTask.isDone())) {
            XmErrInfo e = new XmErrInfo(181L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        recordTimeTask = TaskScheduler.submit(new GetRecordTimeTask(this, l));
        return true;
    }

    @Override
    public boolean xmSetRecordTime(XmRecordTime recordTime, @NonNull OnXmSimpleListener l) {
        // Setting the record time has no permission check, only the busy test.
        if ((this.setRecordTimeTask != null)
                && (!this.setRecordTimeTask.isDone())) {
            XmErrInfo e = new XmErrInfo(180L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        setRecordTimeTask = TaskScheduler.submit(new SetRecordTimeTask(this, recordTime, l));
        return true;
    }

    @Override
    public boolean xmStartUpgrade(String path, @NonNull OnXmSimpleListener l) {
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade, this.playId)) {
            XmErrInfo e = new XmErrInfo(148L, 40002L, "");
            l.onErr(e);
            return false;
        }
        //正在升级
        if (((this.upgradeTask != null))
                && (!this.upgradeTask.isDone())) {
            XmErrInfo e = new XmErrInfo(148L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        upgradeTask = TaskScheduler.submit(new StartUpgradeTask(this, path, l));
        return true;
    }

    @Override
    public boolean xmStopUpgrade(@NonNull OnXmSimpleListener l) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Ctrl_Upgrade, this.playId)) {
            XmErrInfo e = new XmErrInfo(149L, 40002L, "");
            l.onErr(e);


            return false;
        }

        // Stopping has its own busy slot, so a stop request can be submitted while the upgrade
        // task is still running.
        if (((this.stopUpgradeTask != null))
                && (!this.stopUpgradeTask.isDone())) {
            XmErrInfo e = new XmErrInfo(149L, 500001L, "task already running");
            l.onErr(e);


            return false;
        }

        stopUpgradeTask = TaskScheduler.submit(new StopUpgradeTask(this, l));
        return true;

    }

  
    @Override
    public boolean xmDownloadAlarmPic(@NonNull String paramStoragePath, @NonNull String paramIp, @NonNull XmAlarm paramXmAlarm, @NonNull OnXmAlarmDownloadListener paramXmAlarmDownloadListener) {
        // Busy test first, then the destination check: the path must pass MediaUtils.isPathValid
        // and report enough free space through hasEnoughSpace(path, 1).
        if ((this.alarmPicTask != null) && (!this.alarmPicTask.isDone())) {
            paramXmAlarmDownloadListener.onErr(new XmErrInfo(121L, 500001L, "task already running"));
            return false;
        }
        if ((!MediaUtils.hasEnoughSpace(paramStoragePath, 1)) || (!MediaUtils.isPathValid(paramStoragePath, false))) {
            // The failure is recorded through native_cacheErrData with code 600010, and the
            // listener then receives the result of xmGetErrInfo.
            api.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            paramXmAlarmDownloadListener.onErr(sysInterface.xmGetErrInfo());
            return false;
        }
        alarmPicTask = TaskScheduler.submit(new DownloadAlarmPicTask(this, paramStoragePath, paramIp, paramXmAlarm, paramXmAlarmDownloadListener));
        return true;
    }

    @Override
    public boolean xmGetAlarmSwitchState(@NonNull OnXmListener<XmAlarmInfo> l) {
        return xmGetAllConfigInfo(new ForwardResultAdapter(this, l));
    }

    /**
     * getAlarmSwitchState and getSwitchAlarmState read the same cached allConfig alarm switch and
     * share error code 135, but they keep separate busy slots and start different task classes
     * when the cache is empty.
     */
    public boolean getAlarmSwitchState(@NonNull final OnXmListener<XmAlarmInfo> l) {
        if (allConfig.getAlarmSwitch() != null) {
            l.onSuc(allConfig.getAlarmSwitch());
            return true;
        }
        if ((this.alarmSwitchTask != null)
                && (!this.alarmSwitchTask.isDone())) {
            XmErrInfo e = new XmErrInfo(135L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        alarmSwitchTask = TaskScheduler.submit(new GetAlarmSwitchTask(this, l));
        return true;

    }

     
    @Override
    public boolean xmSetAlarmSwitchState(XmAlarmInfo info, @NonNull OnXmSimpleListener cb) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_AlarmConfig, this.playId)) {
            XmErrInfo e = new XmErrInfo(136L, 40002L, "");
            cb.onErr(e);
            return false;
        }
        if ((this.setAlarmSwitchTask != null)
                && (!this.setAlarmSwitchTask.isDone())) {
            XmErrInfo e = new XmErrInfo(136L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }

        setAlarmSwitchTask = TaskScheduler.submit(new SetAlarmSwitchTask(this, info, cb));
        return true;
    }


    @Override
    public boolean xmGetSwitchAlarmState(@NonNull OnXmListener<XmAlarmInfo> l) {
        return xmGetAllConfigInfo(new ForwardNotifyAdapter(this, l));
    }

    final boolean getSwitchAlarmState(OnXmListener<XmAlarmInfo> l) {
        if (allConfig.getAlarmSwitch() != null) {
            l.onSuc(allConfig.getAlarmSwitch());
            return true;
        }
        if ((this.switchAlarmTask != null)
                && (!this.switchAlarmTask.isDone())) {
            XmErrInfo e = new XmErrInfo(135L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        switchAlarmTask = TaskScheduler.submit(new GetSwitchAlarmTask(this, l));
        return true;

    }

    /**
     * Shares the permission and code 136 with xmSetAlarmSwitchState but has its own busy slot, so
     * both setters can run at the same time.
     */
    @Override
    public boolean xmSetSwitchAlarmState(XmAlarmInfo info, @NonNull OnXmSimpleListener l) {
        if (!sysInterface.xmCheckPermisson(
                XmPermissonAction.Set_AlarmConfig, this.playId)) {
            XmErrInfo e = new XmErrInfo(136L, 40002L, "");
            l.onErr(e);
            return false;
        }
        if ((this.setSwitchAlarmTask != null)
                && (!this.setSwitchAlarmTask.isDone())) {
            XmErrInfo e = new XmErrInfo(136L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }

        setSwitchAlarmTask = TaskScheduler.submit(new SetSwitchAlarmTask(this, info, l));
        return true;
    }


    @Override
    public boolean xmGetPTZTrackSwitchState(@NonNull OnXmListener<Boolean> l) {
        // The PTZ track state is requested after the combined-config load; the adapter receives
        // this instance and l.
        return xmGetAllConfigInfo(new ErrorPassThroughAdapter(this, l));
    }

    public boolean getFollowAlarmState(@NonNull final OnXmListener<Boolean> l) {
        // A cached map without a FollowAlarm entry counts as a miss and leads to a task.
        if (extraSwitches != null) {
            Boolean on = extraSwitches.get(ExtraType.FollowAlarm);
            if (on != null) {
                l.onSuc(on);
                return true;
            }
        }
        if ((this.followAlarmTask != null) && (!this.followAlarmTask.isDone())) {
            XmErrInfo e = new XmErrInfo(174L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        // The fetch uses GetVolumeTask, because the follow-alarm flag lives in the volume bit
        // field decoded by formatVolumesToMap.
        followAlarmTask = TaskScheduler.submit(new GetVolumeTask(this, l));
        return true;
    }

    @Override
    public boolean xmSetPTZTrackSSwitchState(boolean state, @NonNull OnXmSimpleListener l) {
        // The local map shadows the extraSwitches field, so the cache is not touched here. The
        // request goes through setVolumeSwitches with null values and switches.
        HashMap<XmVolume.ExtraType, Boolean> extraSwitches = new HashMap<>();
        extraSwitches.put(ExtraType.FollowAlarm, state);
        return setVolumeSwitches(l, null, null, extraSwitches);
    }

    @Override
    public boolean xmGetEncryptionInfo(@NonNull OnXmListener<XmEncryption> l) {
        return xmGetAllConfigInfo(new GetAllConfigAdapter(this, l));
    }

    public boolean getEncryptionInfo(@NonNull final OnXmListener<XmEncryption> l) {
        if (allConfig.getEncryption() != null) {
            logger.log("@native_ipc_getEncryption 1 XmEncryption:{}", allConfig.getEncryption());
            l.onSuc(allConfig.getEncryption());
            return true;
        }
        if ((this.encryptionTask != null) && (!this.encryptionTask.isDone())) {
            XmErrInfo e = new XmErrInfo(172L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        encryptionTask = TaskScheduler.submit(new GetEncryptionTask(this, l));
        return true;
    }

    @Override
    public boolean xmSetEncryptionInfo(XmEncryption encryption, String oldPwd, String newPwd, @NonNull OnXmSimpleListener l) {
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Set_Encryption, this.playId)) {
            XmErrInfo e = new XmErrInfo(168L, 40002L, "");
            l.onErr(e);
            return false;
        }
        if ((this.setEncryptionTask != null) && (!this.setEncryptionTask.isDone())) {
            XmErrInfo e = new XmErrInfo(168L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        // The current account and the device for playId are looked up before the task starts. If
        // either is missing, the call fails with 168/14000 and nothing is submitted.
        XmAccount acc = sysInterface.xmGetCurAccount();
        XmDevice dev = sysInterface.xmFindDevice(playId);
        if (acc == null || dev == null) {
            XmErrInfo e = new XmErrInfo(168L, 14000L, "illegal param");
            l.onErr(e);
            return false;
        }

        // The old and new passwords go to the task together with the account and device looked up
        // above.
        setEncryptionTask = TaskScheduler.submit(new SetEncryptionTask(this, newPwd, encryption, acc, dev, oldPwd, l));
        return true;
    }

    @Override
    public boolean xmSetApPsw(String psw, @NonNull OnXmSimpleListener cb) {
        // Only the busy test guards the AP password change.
        if ((this.apPswTask != null)
                && (!this.apPswTask.isDone())) {
            XmErrInfo e = new XmErrInfo(177L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }
        apPswTask = TaskScheduler.submit(new SetApPswTask(this, psw, cb));
        return true;
    }

    @Override
    public boolean xmGetPtzGuard(@NonNull OnXmListener<XmIpcGuardInfo> l) {
        // For the PTZ guard the checks run in order: busy test, then permission (40002), then
        // feature support (40003). The getter and the setter use the separate feature error codes
        // 175 and 176.
        if ((this.ptzGuardTask != null)
                && (!this.ptzGuardTask.isDone())) {
            XmErrInfo e = new XmErrInfo(168L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, this.playId)) {
            XmErrInfo info = new XmErrInfo(168L, 40002L, "");
            l.onErr(info);
            return false;
        }
        if (!sysInterface.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, this.playId)) {
            XmErrInfo info = new XmErrInfo(175L, 40003L, "");
            l.onErr(info);
            return false;
        }

        ptzGuardTask = TaskScheduler.submit(new GetPtzGuardTask(this, l));
        return true;
    }

    @Override
    public boolean xmSetPtzGuard(XmSetIpcGurad paramIpcGurad, @NonNull OnXmSimpleListener l) {
        if ((this.setPtzGuardTask != null)
                && (!this.setPtzGuardTask.isDone())) {
            XmErrInfo e = new XmErrInfo(168L, 500001L, "task already running");
            l.onErr(e);
            return false;
        }
        if (!sysInterface.xmCheckPermisson(XmPermissonAction.Ctrl_ptzguard, this.playId)) {
            XmErrInfo info = new XmErrInfo(168L, 40002L, "");
            l.onErr(info);
            return false;
        }

        if (!sysInterface.xmCheckFeature(XmFeatureAction.Feature_PTZGuard, this.playId)) {
            XmErrInfo info = new XmErrInfo(176L, 40003L, "");
            l.onErr(info);
            return false;
        }

        setPtzGuardTask = TaskScheduler.submit(new SetPtzGuardTask(this, paramIpcGurad, l));
        return true;
    }

    @Override
    public boolean xmGetCameraVersion(@NonNull OnXmListener<String> l) {
        // dev is looked up only for the log lines and may be null.
        XmDevice dev = sysInterface.xmFindDevice(playId);
        // Version sources in order: the cached Wi-Fi info's version, returned without checking
        // whether it is empty; then a non-empty allConfig version; then a device query.
        if (allConfig.getWifi() != null) {
            LogPrinter.info("AAAAA", "===xmGetCameraVersion=== from cache");
            CallerLogger.logDebug("AAAAA  xmGetCameraVersion from cache1 version:" + allConfig.getWifi().getVersion() + ", uuid:" + (dev == null ? null : dev.getmName()) + "," + (dev == null ? null : dev.getmUuid()));
            l.onSuc(allConfig.getWifi().getVersion());
            return true;
        }

        if (allConfig.getVersion() != null && !allConfig.getVersion().equals("")) {
            CallerLogger.logDebug("AAAAA  xmGetCameraVersion from cache2 version:" + allConfig.getVersion() + ", uuid:" + (dev == null ? null : dev.getmName()) + "," + (dev == null ? null : dev.getmUuid()));
            l.onSuc(allConfig.getVersion());
            return true;
        }

        if ((cameraVersionTask != null) && (!cameraVersionTask.isDone())) {
            LogPrinter.info("AAAAA", "mGetVersionTask task already running");
            XmErrInfo info = new XmErrInfo(182L, 500001L, "task already running");
            l.onErr(info);
            return false;
        }

        cameraVersionTask = TaskScheduler.submit(new GetCameraVersionTask(this, l));
        return true;
    }

    @Override
    public String xmGetLocalCameraVersion() {
        // Never queries the device. It returns the cached version when non-empty, or else the
        // preference stored under camera_version_ plus playId (camera_version_7 for playId 7),
        // which may itself be empty.
        if (allConfig.getVersion() != null && !allConfig.getVersion().equals("")) {
            return allConfig.getVersion();
        } else {
            String version = VersionPrefs.getString("camera_version_" + this.playId);
            if (!version.equals("")) {
                return version;
            }
            return "";
        }
    }

    @Override
    public boolean xmGetFwParams(@NonNull OnXmListener<XmFwParams> l) {
        // Firmware parameters have only this cache check and a busy test, with no permission
        // check.
        if (allConfig.getFwParams() != null) {
            l.onSuc(allConfig.getFwParams());
            return true;
        }

        if((fwParamsTask != null) && (!fwParamsTask.isDone())){
            LogPrinter.info("AAAAA", "mGetVersionTask task already running");
            XmErrInfo info = new XmErrInfo(183L, 500001L, "task already running");
            l.onErr(info);
            return false;
        }

        fwParamsTask = TaskScheduler.submit(new GetFwParamsTask(this, l));
        return true;
    }

    @Override
    public boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> cb, Time toTime) {
        // Defaults to the non-NVR path, which may use the cached credential.
        return xmGetCloudCredentialInfo(cb, toTime, false);
    }

    @Override
    public boolean xmGetCloudCredentialInfo(OnXmListener<XmCloudCredentialInfo> cb, Time toTime, boolean isToNVRPage) {
        // toTime must not be null, because it is read for this log line before any check.
        LogPrinter.info("AAAAAEEEEE", "toTime.time:" + toTime.toMillis(false));
        if ((cloudCredentialTask != null) && (!cloudCredentialTask.isDone())) {
            XmErrInfo info = new XmErrInfo(144L, 500001L, "task already running");
            cb.onErr(info);
            return false;
        }

        // The cached credential is reused only when all of these hold, with every time in seconds:
        // not going to the NVR page; the credential's lose time is in the future and before the
        // end of effective video; and toTime lies strictly inside the effective video range.
        // Example: now 1000, lose 1500, start 100, end 2000 and toTime 1200 uses the cache; toTime
        // exactly 2000, or a lose time of 2500, starts a task.
        if (cloudCredential != null && isToNVRPage == false && cloudCredential.getCredential_lose_time() > System.currentTimeMillis() / 1000 &&
                cloudCredential.getCredential_lose_time() < cloudCredential.getEffective_video_end_time() &&
                toTime.toMillis(false) / 1000 > cloudCredential.getEffective_video_start_time() &&
                toTime.toMillis(false) / 1000 < cloudCredential.getEffective_video_end_time() && cb != null) {
            CallerLogger.logDebug("AAAAA get CloudCredentialInfo from cache!");
            LogPrinter.info("AAAAAEEEEE", "get CloudCredentialInfo from cache!");
            cb.onSuc(cloudCredential);
            return true;
        }

        cloudCredentialTask = TaskScheduler.submit(new GetCloudCredentialTask(this, toTime, cb));
        return true;
    }

    /**
     * Cloud caches, both cleared by xmResetCacheStates; the single CloudOrder reset clears only
     * cloudOrder.
     */
    XmCloudeOrderInfo cloudOrder = null;
    XmCloudCredentialInfo cloudCredential = null;

    @Override
    public boolean xmGetCloudOrderIndo(OnXmListener<XmCloudeOrderInfo> cb) {
        LogPrinter.info("xminfoManager", "bendibeng xmGetCloudOrderIndo" + LogPrinter.callerInfo() + "  cameraId:" + this.playId);
        if ((this.cloudOrderTask != null)
                && (!this.cloudOrderTask.isDone())) {
            XmErrInfo e = new XmErrInfo(191L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }
        // The cached order is valid while its end time in seconds is later than now, which is cast
        // to int for the comparison. A null cb is tolerated on this cached path.
        long now = System.currentTimeMillis() / 1000;
        if (cloudOrder != null && cloudOrder.getOrder_end_time() > (int) now) {
            if (cb != null) {
                cb.onSuc(cloudOrder);
            }
            return true;
        }
        cloudOrderTask = TaskScheduler.submit(new GetCloudOrderTask(this, cb));
        return true;
    }

    @Override
    public String xmGetCloudOrderFromSp() {
        // Needs a current account, because its user id is part of the preference key:
        // cloud_order_in_sp_, then playId, a dash and the user id.
        return VersionPrefs.getString("cloud_order_in_sp_" + playId + "-" + XmSystem.getInstance().xmGetCurAccount().getmUserId());
    }

    @Override
    public boolean xmSetCloudState(OnXmSimpleListener cb, boolean onOff) {
        if ((this.setCloudStateTask != null)
                && (!this.setCloudStateTask.isDone())) {
            XmErrInfo e = new XmErrInfo(144L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }

        setCloudStateTask = TaskScheduler.submit(new SetCloudStateTask(this, onOff, cb));
        return true;
    }

    @Override
    public boolean updateCloudInfoBackGround(XmDevice dev) {
        CallerLogger.logDebug("AAAAA ===updateCloudInfoBackGround===");
        //更新云信息
        if ((this.updateCloudTask != null)
                && (!this.updateCloudTask.isDone())) {
            // Callers see only the return value, which is false both when a refresh is already
            // running and when one is submitted.
            XmErrInfo e = new XmErrInfo(144L, 500001L, "task already running");
            return false;
        }

        updateCloudTask = TaskScheduler.submit(new RefreshDeviceTask(this, dev));
        return false;
    }

    @Override
    public boolean xmMakeSeverPublishOrderToIPC(OnXmListener<XmCloudeOrderInfo> cb) {
        LogPrinter.info("AAAAAEEEEE", "====xmMakeSeverPublishOrderToIPC====");
        CallerLogger.logDebug("AAAAA ===xmMakeSeverPublishOrderToIPC===");
        // When a publish is already running, the call returns false without calling cb.
        if ((this.publishOrderTask != null)
                && (!this.publishOrderTask.isDone())) {
            XmErrInfo e = new XmErrInfo(187L, 500001L, "task already running");
            return false;
        }

        publishOrderTask = TaskScheduler.submit(new MakeCloudOrderTask(this, cb));
        return true;
    }


    @Override
    public boolean xmSetRecordStorageLocation(XmRecordStorageLocation location, OnXmSimpleListener cb) {
        if ((this.setStorageTask != null)
                && (!this.setStorageTask.isDone())) {
            XmErrInfo e = new XmErrInfo(185L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }

        setStorageTask = TaskScheduler.submit(new SetStorageLocationTask(this, location, cb));
        return true;
    }

    @Override
    public boolean xmGetRecordStorageLocation(@NonNull OnXmListener<XmRecordStorageLocation> cb) {
        // For both storage getters the busy test comes before the cache test, and the mode getter
        // answers from the same cached location object.
        if ((this.storageLocationTask != null)
                && (!this.storageLocationTask.isDone())) {
            XmErrInfo e = new XmErrInfo(186L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }
        if (allConfig.getLocation() != null) {
            cb.onSuc(allConfig.getLocation());
            return true;
        }
        storageLocationTask = TaskScheduler.submit(new GetStorageLocationTask(this, cb));
        return true;
    }

    @Override
    public boolean xmGetRecordStorageLocationMode(@NonNull OnXmListener<Integer> cb) {
        if ((this.storageModeTask != null) && (!this.storageModeTask.isDone())) {
            XmErrInfo e = new XmErrInfo(186L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }
        if (allConfig.getLocation() != null) {
            cb.onSuc(allConfig.getLocation().getMode());
            return true;
        }
        storageModeTask = TaskScheduler.submit(new GetStorageModeTask(this, cb));
        return true;
    }

    /**
     * repeatCount counts updateCloudInfo passes, and nothing in this class resets it. repeatDone
     * stops that loop when true. orderSemaphore has a single permit, which is taken before each
     * order operation below.
     */
    int repeatCount;
    boolean repeatDone = false;
    Semaphore orderSemaphore = new Semaphore(1);

    @Override
    public void stopCheckIsBuyCloudToday() {
        // A buy check must have been started first, because buyCheckTask is dereferenced without a
        // null test. cancel(true) may interrupt a running check, and clearing the field lets a new
        // check start.
        buyCheckTask.cancel(true);
        buyCheckTask = null;

    }

    @Override
    public boolean xmGetTrackState(OnXmListener<XmTrackState> cb) {
        if ((this.trackStateTask != null)
                && (!this.trackStateTask.isDone())) {
            XmErrInfo e = new XmErrInfo(189L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }

        trackStateTask = TaskScheduler.submit(new GetTrackStateTask(this, cb));
        return true;
    }

    @Override
    public boolean xmSetTrackState(OnXmSimpleListener cb, XmTrackState xmTrackState) {
        if ((this.setTrackStateTask != null)
                && (!this.setTrackStateTask.isDone())) {
            XmErrInfo e = new XmErrInfo(190L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }

        setTrackStateTask = TaskScheduler.submit(new SetTrackStateTask(this, xmTrackState, cb));
        return true;
    }

    /**
     * Volatile so that writes made here are seen on other threads. buyCheckFlag holds the latest
     * searchingCount.
     */
    volatile int buyCheckResult = 0;
    volatile int buyCheckFlag = 0;

    @Override
    public boolean xmCheckIsBuyCloudToday(int searchingCount) {
        LogPrinter.info("AAAAAEEEEE", "=====xmCheckIsBuyCloudToday=====");
        // A call during a running check does not start another one: it resets buyCheckResult to 0,
        // stores the new searchingCount and returns false.
        if ((this.buyCheckTask != null)
                && (!this.buyCheckTask.isDone())) {
            buyCheckResult = 0;

            buyCheckFlag = searchingCount;
            return false;
        }

        buyCheckFlag = searchingCount;

        // Requires the device for playId to exist. An owner type of 3 ends the call with false
        // after the flag has already been stored, and no task starts.
        if (XmSystem.getInstance().xmFindDevice(playId).getmOwnerType() == 3) {
            return false;
        }

        buyCheckTask = TaskScheduler.submit(new CheckCloudBuyTask(this));
        return true;
    }


    /**
     * Runs on the calling thread and blocks it. Each pass increments repeatCount and, while the
     * count is below 10, pushes the order; unless repeatDone is set, it then sleeps 2 seconds and
     * recurses. Trace from 0: passes 1 to 9 push and pass 10 does nothing, so at most nine pushes
     * and about 18 seconds of sleep. An exception, such as an interrupt during the sleep, ends the
     * chain silently.
     */
    void updateCloudInfo(XmDevice dev) {
        Log.d("ConfigSearchActivity", "updateCloudInfo:begin " + LogPrinter.callerInfo());
        repeatCount++;
        if (repeatCount < 10) {
            Log.d("ConfigSearchActivity", "updateCloudInfo:repeatCount " + repeatCount);
            updateCloudInfoToIpc(dev);
            Log.d("ConfigSearchActivity", "updateCloudInfo:after updateCloudInfoToIpc ");
            if (!repeatDone) {
                try {
                    Thread.sleep(2000);
                    updateCloudInfo(dev);
                } catch (Exception e) {
                }
            }
        }
    }

    void updateCloudInfoToIpc(XmDevice dev) {
        // tryAcquire does not wait. When the single permit is taken, the method sleeps one second
        // and calls itself again, retrying on the calling thread. An interrupt during the sleep is
        // swallowed.
        boolean success = orderSemaphore.tryAcquire();
        if (!success) {
            try {
                Thread.sleep(1000);
                updateCloudInfoToIpc(dev);
            } catch (Exception e) {
            }
        }

        xmMakeSeverPublishOrderToIPC(new MakeCloudOrderListener(this,dev));

    }

    private void getCloudOrderToIpc(XmDevice dev) {
        // Same acquire-and-retry pattern as updateCloudInfoToIpc, followed by an order read whose
        // listener receives this instance and the device.
        boolean success = orderSemaphore.tryAcquire();
        if (!success) {
            try {
                Thread.sleep(1000);
                getCloudOrderToIpc(dev);
            } catch (Exception e) {
            }
        }
        xmGetCloudOrderIndo(new UpdateCloudInfoListener(this,dev));
    }

    /**
     * True only when both orders exist, both provider ids are non-zero, and the two agree on
     * provider id and end time. Example: provider 5 and end 1000 in both gives true; provider 0 in
     * either, or ends of 1000 and 1001, gives false. dev is not used by the check.
     */
    boolean checkOrderInfo(XmDevice dev) {
        if (firstOrder != null && secondOrder != null) {
            Log.d("ConfigSearchActivity", "checkOrderInfo:not null: ");
            if (firstOrder.getCloud_provider_id() != 0 && secondOrder.getCloud_provider_id() != 0) {
                Log.d("ConfigSearchActivity", "checkOrderInfo:validate: ");
                //相同
                if (firstOrder.getCloud_provider_id() == secondOrder.getCloud_provider_id() &&
                        firstOrder.getOrder_end_time() == secondOrder.getOrder_end_time()) {
                    Log.d("ConfigSearchActivity", "checkOrderInfo:true: ");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean xmUpdateCloudInfoFromServer(OnXmListener<XmCloudeOrderInfo> cb) {
        if ((this.updateCloudFromServerTask != null) && (!this.updateCloudFromServerTask.isDone())) {
            XmErrInfo e = new XmErrInfo(144L, 500001L, "task already running");
            cb.onErr(e);
            return false;
        }
        updateCloudFromServerTask = TaskScheduler.submit(new RemindCloudOrderTask(this, cb));
        return true;
    }

    /**
     * Holds the references taken by xmMemSates. The initial values here are always overwritten,
     * because xmMemSates fills every field right after creating the object.
     */
    private class CacheSnapshot {
        private HashMap<XmVolume.TipVolumeType, Boolean> tipVolumes = null;
        private HashMap<XmVolume.ExtraType, Boolean> extraVolumes = null;
        private HashMap<XmVolume.VolumeValueType, Integer> volumeValues = null;
        private XmLedBright ledBright = null;
        private XmAllConfigInfo allConfig = new XmAllConfigInfo();
        private boolean configLoaded = false;
        private int configFetchCount = 0;
    }

    /**
     * Sets one volume level on the device. It is meant to run once per instance, since the
     * listener reference is dropped at the end of run.
     */
    private class VolumeValueTask implements Runnable {
        OnXmSimpleListener listener;
        XmVolume.VolumeValueType volumeType;
        int volumeValue;


        VolumeValueTask(OnXmSimpleListener listener, XmVolume.VolumeValueType type, int value) {
            this.listener = listener;
            this.volumeType = type;
            this.volumeValue = value;
        }

        @Override
        public void run() {
            LogUtil.log("MySetVolumeValueTask thread");
            // Builds a request that selects only the chosen type through its mType in options and
            // zeroes control, the switch bits and every level. The only level that can be non-zero
            // is therefore the chosen one.
            XmVolume v = new XmVolume();

            v.setOptions(volumeType.mType);

            v.setControl(0);
            v.setTipvolume(0);
            v.setMicvolume(0);
            v.setIntercomvolume(0);
            v.setValues(0);

            if (volumeType == XmVolume.VolumeValueType.IntercomVolume) {
                v.setIntercomvolume(volumeValue);
            } else if (volumeType == XmVolume.VolumeValueType.TipVolume) {
                v.setTipvolume(volumeValue);
            } else if (volumeType == XmVolume.VolumeValueType.MicVolume) {
                v.setMicvolume(volumeValue);
            }

            // On failure the listener receives the last error from xmGetErrInfo, and the cache is
            // left as it was.
            if (!api.native_xmSetVolume(playId, v)) {

                XmErrInfo e = sysInterface.xmGetErrInfo();
                listener.onErr(e);
            } else {
                // The cached value is updated only when the map exists. VolumValues listeners are
                // then notified before the caller's onSuc, all on the task's thread.
                if (CameraSystem.this.volumeValues != null) CameraSystem.this.volumeValues.put(volumeType, volumeValue);
                notifyCacheStateChanged(XmInfoCacheState.VolumValues);
                listener.onSuc();
            }

            // Drops the listener reference after it has been answered.
            listener = null;
        }
    }
}
