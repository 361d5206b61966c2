/*
 * Declares the Java side of the system JNI interface and holds one shared instance of it. Apart
 * from getInstance every method is native, so XmSysApi keeps no Java state besides that instance,
 * and the signatures here are the contract the native library must match. Other classes reach it
 * through getInstance, as SysBase does, and most calls take a camera id or an int handle and
 * return a primitive, a boxed value, a model object or a list.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudState;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;

import java.util.List;

public class XmSysApi {

    /**
     * Built during class initialization, which the JVM runs once under its own lock, so
     * getInstance needs no synchronization; since nothing here reassigns the field, getInstance
     * never returns null.
     */
    private static XmSysApi instance = new XmSysApi();

    public static XmSysApi getInstance() {
        return instance;
    }

    /**
     * Natives without a modifier can be called only from com.nordaren.core.sys. Only testFuc1,
     * testFunc and native_cacheErrData are public.
     */
    native boolean native_xmInit(XmSysDataDef.XmInitInfo initInfo);
    /**
     * Unless the library registers them with RegisterNatives, each method links to a C symbol
     * built from package, class and method name, with underscores escaped as _1. Renaming or
     * moving one without a matching native change ends in UnsatisfiedLinkError on the first call.
     * Object results such as this XmAccount may be null.
     */
    native XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo loginInfo);
    native XmAccount native_xmLoginDemoAccount(int type);
    native boolean native_xmRegisterAccount(String email, String phone, String password, int accountType);
    /**
     * Boxed Integer and Boolean results, as here and in the share, account-exist, camera-id,
     * bind-state, talk-switch, alarm-picture and install-state calls, may be null. Auto-unboxing a
     * null throws NullPointerException, so test for null first.
     */
    native Integer native_xmCheckVerifyCode(String account, String verifyCode);
    native boolean native_xmGetVerifyCode(String account, int resetPwdOrRegister, int codeType);
    native boolean native_xmResetPswByVerifyCode(String account, String verifyCode, String password);
    native boolean native_xmResetPswByPsw(String account, String oldPassword, String newPassword);
    native boolean native_xmLogout();
    native boolean native_SetMgrConnect(XmMgrBaseConnect mgrConnect);
    /**
     * The lists come back from native code; whether they may be modified or are shared is decided
     * there.
     */
    native List<XmDevice> native_xmGetDeviceListFromNet();
    native List<XmDeviceBriefInfo> native_xmGetDeviceListFromNetBrief(String token);
    native List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int cameraId);
    native Integer native_xmShareDevice(int cameraId, String userId, String password, String nick, String token);
    native boolean native_xmDeleteShareDevice(int cameraId, int shareCode);
    native boolean native_xmDisconnectMgr();
    native boolean native_xmMgrSignin();
    native boolean native_xmConnectDevInLan(long nInitCode, int nNetType);
    /**
     * Both search starters take the same XmLanSearchInfo and return a plain int, so there is no
     * null result to guard against.
     */
    native int native_xmBeginSearchDevInApTCP(XmLanSearchInfo searchInfo);
    native int native_xmBeginSearchDevInLan(XmLanSearchInfo searchInfo);
    native boolean native_xmEndSearchDevInLan();
    /**
     * Takes an int handle, not a camera id, as do native_xmGetAllConfigInfo and the track and
     * cloud state calls; the compiler cannot tell the two kinds of int apart.
     */
    native XmFwParams native_xmGetFwParams(int handle);
    native Boolean native_xmCheckAccountExist(String account);
    native XmDevice native_xmBindDevice(String onlineKey, String password);
    native boolean native_xmStopBindLanIpc();
    native boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);
    native boolean native_xmPauseCycleBroadcast(boolean pause);
    native boolean native_xmStopCycleBroadcast();
    native XmLanBindInfo native_xmBindLanIpc(String ssid, String ssidPassword, String name, XmSysDataDef.XmBroadcastInfo broadcastInfo);
    native boolean native_xmSyncLanIpcTime(String uuid);
    native boolean native_xmReConfigMgrIp(String mgrIp);
    /**
     * Overloaded with the byte[] form below; Java picks the form by argument type, so a bare null
     * argument is ambiguous and needs a cast to compile.
     */
    native String native_xmGetUuidBySsid(String ssid);
    native Integer native_xmGetCameraId(String uuid);
    native Integer native_xmGetDevBindState(String uuid);
    /**
     * Because the name is overloaded, the default JNI symbol for each form carries its argument
     * signature as a suffix. The byte[] form passes the SSID without any Java charset conversion.
     */
    native String native_xmGetUuidBySsid(byte[] ssid_str);


    public native void testFuc1(int len, int count);

    public native XmSysDataDef.XmTestInfo testFunc(String str_in, XmSysDataDef.XmTestInfo in, int count);



    native boolean native_ipc_tfcardFormat(int mCameraId);


    /**
     * The distributor reaches native code as a local reference, valid only during the call; native
     * code that keeps it for later use must hold a global reference. The same applies to the
     * callbacks passed to the IPC status and stream registration calls.
     */
    native void native_registeEventDistributor(XmSysEventDistributor eventDistributor);

    /**
     * The four controller getters return objects produced on the native side; whether repeated
     * calls give the same instance is decided there.
     */
    native XmRealplayController native_xmGetRealplayController();
    native XmPlaybackController native_xmGetPlaybackController();
    native XmFilePlayController native_xmGetFileplayController();
    native XmPTZPlayController native_xmGetPTZPlayController();

    native boolean native_xmPanoExInit(XmPanoEx[] xmPanoExArr);

    //ipc
    native boolean native_xmGetOnlineState(int iCameraID);
    native boolean native_xmSendTalkData(int cameraId, byte[] data, long length);
    native boolean native_xmCtrlTalk(int cameraId, boolean enable);
    native Boolean native_xmTalkSwitchState(int cameraId);
    native XmLedBright native_xmGetBrightness(int cameraId);
    native boolean native_xmCtrlBright(int mCameraId, int mode, int bright);
    native List<XmAlarmFile> native_xmParseAllNetTfIndexFile(XmAllNetTfIndexFile mXmAllnetTfIndexFile);
    /**
     * native_xmGetSwitchAlarm and native_xmGetAlarmSwitch differ only in word order and both
     * return XmAlarmInfo. As distinct native methods, each needs its own implementation, and the
     * same holds for the two alarm setters.
     */
    native XmAlarmInfo native_xmGetSwitchAlarm(int cameraId);
    native XmAlarmInfo native_xmGetAlarmSwitch(int mCameraId);
    native boolean native_xmSetAlarmSwitch(int cameraId, XmAlarmInfo info);
    native XmRecordStorageLocation native_xmGetRecordStorageLocation(int mCameraId);
    native boolean native_xmSetRecordStorageLocation(int mCameraId, XmRecordStorageLocation location);
    native boolean native_xmSearchRemoteIndexFile(int mCameraId, XmShmTime fileDate, String remotePath);
    /**
     * The range uses the legacy android.text.format.Time class, passed with the refresh flag.
     */
    native List<XmRemoteFile> native_xmGetRemoteFiles(int mCameraId, Time startTime, Time endTime, boolean refresh);
    public native void native_cacheErrData(int camId, int errCode, String msg);
    native XmErrInfo native_getErrData();
    native XmEncryption native_ipc_getEncryption(int cameraId);
    native boolean native_xmSetEncryption(int cameraId, XmEncryption mOldEncryption, String oldPsw, String newpsw);
    native XmAppVersion native_xmGetAppVersion(int cameraId);
    native XmDeviceVersion native_xmGetDeviceVersion(int cameraId);
    native boolean native_xmStartUpgrade(int cameraId, String path);
    native boolean native_xmStopUpgrade(int cameraId);

    /**
     * The Recrrd getter and setter pair around the same XmRecordTime type.
     */
    native XmRecordTime native_xmGetRecrrdTime(int mCameraId);
    native boolean native_xmSetRecrrdTime(int mCameraId, XmRecordTime recrrdTime);
    native XmVolume native_xmGetVolume(int mCameraId);
    native boolean native_xmSetVolume(int mCameraId, XmVolume tmp);
    native XmVolume native_ipc_getVolumeWithExtra(int cameraId);
    native boolean native_xmSetZonetype(int mCameraId, int zoneName, long timeStamp);
    native XmTimezone native_xmGetZonetype(int mCameraId);
    native boolean native_ipc_reboot(int cameraId);
    native boolean native_ipc_calibrate(int mCameraId, int newFlag);
    native XmWifi native_xmGetWifi(int mCameraId);
    native boolean native_xmSetPtzGuard(int cameraId, XmSetIpcGurad ptzGuard);
    native XmIpcGuardInfo native_xmGetPtzGuardInfo(int cameraId);
    native XmAllConfigInfo native_xmGetAllConfigInfo(int handle);
    native XmMotionParam native_xmGetMotionParam(int mCameraId);
    native boolean native_xmSetMotionParam(int mCameraId, XmMotionParam mMotionParam);
    native List<XmTFCard> native_xmGetTFCardInfo(int cameraId);
    native boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback callback);
    native boolean native_xmUnregisterIPCStatusCb();
    /**
     * Nine String arguments follow the camera id in a fixed order, so swapping any two still
     * compiles.
     */
    native int native_xmCloudDownload(int mCameraId, String path, String localPath, String url1, String access_token, String access_token2, String access_token3, String originUrl, String url2, String url3);
    native void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback callback);
    native XmTrackState native_xmGetTrackState(int handle);
    native boolean native_xmSetTrackState(int handle, XmTrackState state);
    native List<XmCloudInfo> native_xmParseCloudInfo(String token, long duration, long filter);
    native Integer native_xmDownloadAlarmPic(String picurl, XmAlarm alarm, int source);
    native XmCloudState native_xmGetCloudState(int handle);
    native boolean native_xmSetCloudState(int handle, boolean state);
    native XmCloudeOrderInfo native_xmGetCloudOrderInfo(int mCameraId);
    native XmCloudCredentialInfo native_xmGetCloudCredentialInfo(int mCameraId, int cameraId);
    native XmCloudeOrderInfo native_xmMakeSeverPublishOrderToIPC(int mCameraId);
    native XmCloudeOrderInfo native_xmRemindCloudOrderToServer(int mCameraId);
    native boolean native_xmSetApPsw(int camid, String pwd);
    native boolean native_xmModifyDevName(int cameraId, String deviceNewName);
    native boolean native_xmDeleteDevice(int cameraId, String deviceLoginPsw);
    /**
     * The install state is set as an int but read back as a boxed Integer, which may be null.
     */
    native boolean native_xmSetInstallState(int camid, int state);
    native Integer native_xmGetInstallState(int mCameraId);
    /**
     * Both the set and get calls for LmParam use XmLedBright, the same type native_xmGetBrightness
     * returns.
     */
    native boolean native_xmSetLmParam(int mCameraId, XmLedBright info);
    native XmLedBright native_xmGetLmParam(int iCameraId);
    native boolean native_xmSetSwitchAlarm(int mCameraId, XmAlarmInfo boolAlarmSwitch);
    native boolean native_xmSetLangType(int mCameraId, int lang);
    native XmLanguage native_xmGetLangType(int mCameraId);





}
