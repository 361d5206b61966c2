/*
 * Top-level facade of the SDK. It hands out the sub-managers and controllers (accounts, talk and
 * info per camera, binders, realplay, playback, file play, panorama), the event distributor and
 * the log configuration. It also wraps init, login, manager connection, device lists, sharing,
 * remote file search and version queries. Most calls return a boolean and pass their result to a
 * listener parameter with onSuc and onErr. The login methods declare exceptions named for a
 * missing or unfinished init.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;
import android.text.format.Time;

import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.log.IXmLogConfig;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;

import java.util.List;

/**
 * The camera SDK's entry point (XmSystem.getInstance()).
 */
public interface IXmSystem {
    IXmSysEventDistributor xmGetSysEventDistributor();

    IXmLogConfig xmGetLoggerConfiger();

    boolean isInited();

    /**
     * Takes a server code directly, while xmInit takes only a country code; both report through an
     * OnXmSimpleListener.
     */
    boolean xmInitWithServerCodeAndCountryCode(Context context, String servercode, String countryCode, OnXmSimpleListener listener);

    boolean xmInit(Context context, String countryCode, OnXmSimpleListener listener);

    String xmGetMgrIp();

    boolean xmParseCountryCodeToServerCode(Context context, String countryCode, OnXmListener<String> listener);

    int xmGetServercodeConfigType();

    boolean xmReLocateCountry(String countryCode, OnXmListener<String> listener);

    boolean xmConnectToDevServer(String conCountryCode, int camerId, OnXmSimpleListener listener);

    boolean xmCheckAccountPermisstion(XmPermissonAction action);

    boolean xmCheckPermisson(XmPermissonAction action, int camrerId);

    boolean xmCheckFeature(XmFeatureAction action, int cameraId);

    /**
     * start and end are android.text.format.Time values that bound the search; the matching files
     * reach onSuc as one list.
     */
    boolean xmGetRemoteDeviceListFromNet(int cameraId, Time start, Time end, OnXmListener<List<XmRemoteFile>> listener);

    boolean xmSearchRemoteIndexFile(int camerId, XmShmTime time, String indexFile, OnXmSimpleListener listener);

    boolean xmParseAllNetTfIndexFile(XmAllNetTfIndexFile allNetTfIndexFile, OnXmListener<List<XmAlarmFile>> listener);

    /**
     * Both list calls pass List<XmDevice> to a listener; xmFindDevice instead returns a single
     * XmDevice for a cameraId directly.
     */
    boolean xmRefreshDeviceList(OnXmListener<List<XmDevice>> listener);

    /**
     * Brief variant that takes a deviceCategory string and passes XmDeviceBriefInfo objects
     * instead of full devices.
     */
    boolean xmRefreshDeviceListBrief(String deviceCategory, OnXmListener<List<XmDeviceBriefInfo>> listener);

    boolean xmGetDeviceList(OnXmListener<List<XmDevice>> listener);

    XmDevice xmFindDevice(int cameraId);

    boolean xmCheckDevIsCommonServer(int cameraId);

    boolean xmGetOnlineState(int cameraId, OnXmSimpleListener listener);

    XmAccount xmGetCurAccount();

    /**
     * Each login method hands an XmAccount to its listener, the same type that xmGetCurAccount
     * returns; all but xmLoginDemo also declare AnotherUserLoginedException.
     */
    boolean xmAmazonLogin(String userName, String pwd, String mobile, int loginType, OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLocalLogin(OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLogin(String userName, String passwd, OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    boolean xmLoginDemo(OnXmListener<XmAccount> listener) throws NotInitException, InInitTimeException;

    boolean xmLogout();

    void registerOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    void unregisterOnMgrConnectChangeListener(OnXmMgrConnectStateChangeListener listener);

    /**
     * Manager connection group: this call takes an XmMgrBaseConnect, isXmMgrConnected, xmMgrSignin
     * and xmMgrDisconnect round it out, and registered OnXmMgrConnectStateChangeListener instances
     * receive a boolean.
     */
    boolean xmSetMgrConnect(XmMgrBaseConnect xmMgrBaseConnect, OnXmSimpleListener onXmSimpleListener);

    boolean isXmMgrConnected();

    boolean xmMgrSignin(OnXmSimpleListener listener);

    boolean xmMgrDisconnect();

    boolean xmShareDevice(int cameraId, String uuid, String shareAccount, OnXmListener<Integer> listener);

    boolean xmDeleteShareDevice(int cameraId, int shareId, OnXmSimpleListener listener);

    boolean xmGetDeviceSharedUsers(int cameraId, OnXmListener<List<XmSharedUserInfo>> listener);

    boolean xmDeleteDevice(int cameraId, String uuid, OnXmSimpleListener listener);

    boolean xmGetDeviceVersion(int cameraId, OnXmListener<XmDeviceVersion> listener);

    boolean xmGetAppVersion(OnXmListener<XmAppVersion> listener);

    String xmGetSDKVersion();

    int xmGetSDKVersionCode();

    String xmGetUserLoginCountry();

    String xmGetServerCode();

    IXmAccountManager xmGetAccountManager();

    /**
     * Talk and info managers are fetched per camera id; reMoveInfoManager takes the same id.
     */
    IXmTalkManager xmGetTalkManager(int camerId);

    IXmInfoManager xmGetInfoManager(int cameraId);

    void reMoveInfoManager(int camerId);

    IXmBinderManager xmGetBinderManager();

    IXmRealplayCameraCtrl xmGetRealplayController();

    IXmPlaybackCameraCtrl xmGetPlaybackController();

    IXmFilePlayCtrl xmGetFilePlayController();

    IXmPTZPlayCtrl xmGetPTZPlayController();

    /**
     * Returns XmErrInfo, the type that the listeners' onErr methods receive.
     */
    XmErrInfo xmGetErrInfo();

    boolean xmDowncloudFile(int cameraId, XmCloudCredentialInfo credentialInfo, String indexFile, String fileDir, OnXmSimpleListener listener);

    /**
     * Returns its list directly instead of through a listener, and its start and end are long
     * values rather than Time.
     */
    List<XmCloudInfo> parseCloudFileByIndex(String indexFileName, long start, long end);

    boolean xmGetLocalNetType(OnXmListener<XmNetTypeInfo> listener);

    IXmExtraBinderManager xmGetExtraBinderManager();

    boolean xmGetDeviceByType(int deviceType, int deviceSubType, OnXmListener<XmDevice> listener);
}
