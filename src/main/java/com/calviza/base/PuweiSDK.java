/*
 * Wraps the XmSystem SDK as a single shared object that turns this app's username into a derived
 * cloud account, signs in, keeps a local device list and relays every async result to one
 * CalviZaSDKListener. Control runs in a chain: initSDK success calls loginAccount with the stored
 * username, login success calls loginMgr, and a successful MGR sign-in calls getDeviceList to fill
 * n68DevicesCache. The MAC and camera-id lookups, deleteDevice and shareDevice all read that
 * cache, so they find nothing until a list fetch has finished. loginMgr also starts watching MGR
 * connection changes and network broadcasts, and connectMgr re-signs in on a drop, at most once
 * per second.
 */
package com.calviza.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calviza.config.LanConfigBind;
import com.calviza.config.LanSearch;
import com.calviza.config.SmartConfigBind;
import com.calviza.listener.CalviZaSDKListener;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用顺序：
 * initSDK()
 * loginAccount()
 * loginMgr()
 * getDeviceList()
 */
public class PuweiSDK implements OnXmMgrConnectStateChangeListener {

    public static final String TAG = "PW_SDK";

    private static final String PW_PWD = "PW_PASSWORD_PLACEHOLDER";
    /**
     * Appended to derived account names: the phone suffix when the username has no "@", the email
     * suffix when it does.
     */
    private static final String PW_SUFIX_PHONE = "_p_calviza";
    private static final String PW_SUFIX_EMAIL = "_e_calviza";

    /**
     * Only used to derive the account-name tag: lowercased to "kr-wsd05", substring(3) gives
     * "wsd05", so every derived name carries "_wsd05".
     */
    private static final String PW_DEV_TYPE = "KR-WSD05";

    /**
     * 配网错误类型
     */
    public static final int CONFIG_ERROR_TYPE_ADDED_SUCCESS = 0;
    public static final int CONFIG_ERROR_TYPE_ADDED_BY_OTHER = 1;
    public static final int CONFIG_ERROR_TYPE_ADDED_BY_SELF = 2;
    public static final int CONFIG_ERROR_TYPE_DEV_CONNECT_MGR_ERR = 3;
    public static final int CONFIG_ERROR_TYPE_ADDED_ERROR = 4;


    /**
     * Guards loginAccount against a second login; set true only in the login success callback and
     * recomputed by logoutAccount.
     */
    public boolean isLogin = false;

    private Context context;
    private IXmSystem xmSystem;
    private Handler mHandler;
    /**
     * Lazily created in getInstance; the Context passed on later calls is ignored.
     */
    private static PuweiSDK sPuweiSDK;
    private CalviZaSDKListener mCalviZaSDKListener;

    private SmartConfigBind mSmartConfig;
    private LanSearch mLanSearch;
    private LanConfigBind mLanConfigBind;

    /**
     * The device list from the last successful getDeviceList or refreshDeviceList, replaced
     * wholesale each time; the getter returns this same list object, so holders of it see later
     * refreshes.
     */
    public ArrayList<XmDevice> n68DevicesCache = new ArrayList<>();

    /**
     * Time of the last sign-in attempt in connectMgr, used to drop attempts made within 1000 ms of
     * the previous one.
     */
    private long mLastRefreshTime = 0;
    private XmSysEvent.OnXmDevAlarmListener mListener;

    private XmSysEvent.OnXmDevOnlineStateChangeListener onlineStateListener;

    private NetBroadcastReceiver receiver;

    /**
     * Makes the network receiver ignore the first connectivity broadcast it gets.
     */
    private boolean isFirstIn = true;

    private PuweiSDK(Context context) {
        // The singleton lives as long as the process, so it keeps the application context rather
        // than a possibly short-lived Activity context.
        this.context = context.getApplicationContext();
        xmSystem = XmSystem.getInstance();
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance;
        // connectMgr retries are posted to that thread.
        mHandler = new Handler();
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each building one.
     */
    public static PuweiSDK getInstance(Context context) {
        if (sPuweiSDK == null) {
            synchronized (PuweiSDK.class) {
                if (sPuweiSDK == null) {
                    sPuweiSDK = new PuweiSDK(context);
                }
            }
        }
        return sPuweiSDK;
    }

    public void setCalviZaSDKListener(CalviZaSDKListener calviZaSDKListener) {
        mCalviZaSDKListener = calviZaSDKListener;
    }

    public ArrayList<XmDevice> getN68DevicesCache() {
        return n68DevicesCache;
    }

    /***********************************************SDK初始化**************************************************/

    /**
     * SDK初始化
     *
     * @param countryCode 国家码，为空时使用CN
     */
    public void initSDK(String countryCode) {
        // An empty or null code falls back to "CN" before it reaches xmInit.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "CN";
        }
        xmSystem.xmInit(context, countryCode, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w(TAG, "PW_SDK initSDK Error:" + xmErrInfo);
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onSDKInit(false, xmErrInfo);
                }
            }

            @Override
            public void onSuc() {
                LogUtils.i(TAG, "PW_SDK initSDK OK");
                // Auto-login runs before onSDKInit is reported, so the listener may hear of login
                // progress while init success is still being delivered.
                loginAccount(SettingManager.getInstance(context).getUsername());
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onSDKInit(true, null);
                }
            }
        });
    }

    /**
     * Stops the MGR and network watchers and drops the listener; later async results still arrive
     * but notify no one.
     */
    public void unInitSDK() {
        unregister();
        mCalviZaSDKListener = null;
    }

    /***********************************************账号登录**************************************************/

    /**
     * 账号登录
     *
     * @param userName 当前账号用户名，例如手机号，邮箱
     */
    public void loginAccount(String userName) {
        // Both early returns exit silently, with no onLoginAccount callback, so a caller waiting
        // on that callback gets nothing when the name is empty or a login already succeeded.
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        if (isLogin) {
            return;
        }
        try {
            String pwUserName;
            // The derived account name is built from the app username, e.g. a phone-style name
            // "abc" becomes "abc_wsd05_p_calviza".
            String suffix = PW_DEV_TYPE.toLowerCase().substring(3);
            String deviceInfo = "_" + suffix;
            // Email-style names keep only the part before the first "@": "abc" followed by "@" and
            // a domain becomes "abc_wsd05_e_calviza", so two emails with the same local part map
            // to the same account.
            if (userName.contains("@")) {
                pwUserName = userName.substring(0, userName.indexOf("@")) + deviceInfo + PW_SUFIX_EMAIL;
            } else {
                pwUserName = userName + deviceInfo + PW_SUFIX_PHONE;
            }
            LogUtils.i(TAG, "用户名：" + pwUserName);
            // Every derived account signs in with the same fixed password constant; only the name
            // differs per user.
            xmSystem.xmLogin(pwUserName, PW_PWD, new OnXmListener<XmAccount>() {
                @Override
                public void onSuc(XmAccount xmAccount) {
                    LogUtils.i(TAG, "PW_SDK loginAccount OK");
                    isLogin = true;
                    if (mCalviZaSDKListener != null) {
                        mCalviZaSDKListener.onLoginAccount(true, xmAccount, null);
                    }
                    loginMgr();
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w(TAG, "PW_SDK loginAccount Error:" + xmErrInfo);
                    // A failed login also calls xmLogout before reporting, leaving the SDK in a
                    // logged-out state.
                    xmSystem.xmLogout();
                    if (mCalviZaSDKListener != null) {
                        mCalviZaSDKListener.onLoginAccount(false, null, xmErrInfo);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the name or starting the login is reported as a failure
            // with null error info, so listeners must accept a null XmErrInfo on failure.
            e.printStackTrace();
            LogUtils.w(TAG, "PW_SDK loginAccount Error");
            if (mCalviZaSDKListener != null) {
                mCalviZaSDKListener.onLoginAccount(false, null, null);
            }
        }
    }

    /**
     * 账号登出
     */
    public void logoutAccount() {
        boolean result = xmSystem.xmLogout();
        // isLogin becomes false only when xmLogout reports success; a failed logout leaves it
        // true, which keeps blocking loginAccount.
        isLogin = !result;
    }

    /**
     * 连接MGR
     */
    public void loginMgr() {
        // The sign-in result arrives later; the watcher registration below runs at once, without
        // waiting for it.
        xmSystem.xmMgrSignin(new OnXmSimpleListener() {

            @Override
            public void onSuc() {
                Log.i(TAG, "MgrSignin OK!， 开始获取PW设备列表");
                // getDeviceList only fills the cache and sends no listener callback; use
                // refreshDeviceList when the listener needs the list.
                getDeviceList();  //获取MGR服务器设备列表
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onLoginMgr(true, null);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w(TAG, "MgrSignin Error:" + xmErrInfo);
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onLoginMgr(false, xmErrInfo);
                }
            }
        });

        // Clearing the previous registrations first means repeated loginMgr calls leave one
        // connection listener and one receiver, not a new receiver per call.
        unregister();
        xmSystem.registerOnMgrConnectChangeListener(this);
        receiver = new NetBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, mFilter);
    }

    /**
     * 取消mgr连接状态监听
     */
    public void unregister() {
        // The connection listener is unregistered on every call, while the receiver is
        // unregistered only when one exists, because Android throws on unregistering a receiver
        // that was never registered.
        xmSystem.unregisterOnMgrConnectChangeListener(this);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /***********************************************设备添加/删除**************************************************/

    /**
     * 启动微连配网
     *
     * @param ssid     无线名称
     * @param password 无线密码
     */
    public void startSmartConfigBind(String ssid, String password) {
        // A new SmartConfigBind is built on each start and gets the listener that is set at this
        // moment.
        mSmartConfig = new SmartConfigBind(context, mCalviZaSDKListener);
        mSmartConfig.startConfig(ssid, password);
    }

    /**
     * 微连配网在App端结束，等待结果
     */
    public void halfSmartConfigBind() {
        if (mSmartConfig != null) {
            mSmartConfig.configHalfFinished();
        }
    }

    /**
     * 停止微连配网
     */
    public void stopSmartConfigBind() {
        if (mSmartConfig != null) {
            mSmartConfig.stopConfig();
        }
    }

    /**
     * 启动局域网搜索
     */
    public void startLanSearch() {
        // The LanSearch object is created once and reused, so it keeps the listener that was set
        // when it was first built, even if setCalviZaSDKListener is called later.
        if (mLanSearch == null) {
            mLanSearch = new LanSearch(context, mCalviZaSDKListener);
        }
        mLanSearch.startSearch();
    }

    /**
     * 停止局域网搜索
     */
    public void stopLanSearch() {
        if (mLanSearch != null) {
            mLanSearch.stopSearch();
        }
    }

    /**
     * 局域网搜索在App端结束，等待结果
     */
    public void lanSearchEnd() {
        if (mLanSearch != null) {
            mLanSearch.finishSearch();
        }
    }

    /**
     * 启动局域网配网
     *
     * @param uuid     局域网设备UUID
     * @param password 局域网设备密码
     */
    public void startLanConfigBind(String uuid, String password) {
        // Any running LAN bind is stopped before a new one with the new uuid and password replaces
        // it.
        if (mLanConfigBind != null) {
            mLanConfigBind.stopLanBind();
        }
        mLanConfigBind = new LanConfigBind(context, uuid, password, mCalviZaSDKListener);
        mLanConfigBind.startLanBind();
    }

    /**
     * 局域网配网在App端结束，等待结果
     */
    public void halfLanBind() {
        if (mLanConfigBind != null) {
            mLanConfigBind.lanBindHalfFinished();
        }
    }

    /**
     * 停止局域网配网
     */
    public void stopLanConfigBind() {
        if (mLanConfigBind != null) {
            mLanConfigBind.stopLanBind();
        }
    }

    /**
     * 删除设备
     *
     * @param mac 设备的mac地址
     */
    public void deleteDevice(String mac) {
        // The MAC is looked up case-insensitively in the cached list, so deletion needs a finished
        // list fetch to find the camera id and uuid.
        XmDevice xmDevice = getXmDeviceFromMac(mac);
        if (xmDevice != null) {
            xmSystem.xmDeleteDevice(xmDevice.getmCameraId(), xmDevice.getmUuid(), new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w(TAG, "PW_SDK deleteDevice Error:" + xmErrInfo);
                    if (mCalviZaSDKListener != null) {
                        mCalviZaSDKListener.onDeleteDevice(false, xmErrInfo);
                    }
                }

                @Override
                public void onSuc() {
                    LogUtils.i(TAG, "PW_SDK deleteDevice OK");
                    if (mCalviZaSDKListener != null) {
                        mCalviZaSDKListener.onDeleteDevice(true, null);
                    }
                }
            });
        } else {
            // With an empty cache the device is treated as absent from the cloud list and reported
            // as deleted, letting the caller remove it locally.
            if (n68DevicesCache.isEmpty()) {
                LogUtils.i(TAG, "PW_SDK " + mac + " is not in PW CameraList, will remove.");
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onDeleteDevice(true, null);
                }
                return;
            }
            for (int i = 0; i < n68DevicesCache.size(); i++) {
                if (mac.equals(n68DevicesCache.get(i).getmUuid())) {
                    //has this device in PW DeviceList
                } else {
                    LogUtils.i(TAG, "PW_SDK " + mac + " is not in PW CameraList, will remove.");
                    if (mCalviZaSDKListener != null) {
                        mCalviZaSDKListener.onDeleteDevice(true, null);
                    }
                    return;
                }
            }
            LogUtils.w(TAG, "PW_SDK deleteDevice Error: " + mac + " in n68DevicesCache but not in XMSDK internal cache.");
        }
    }

    /**
     * 删除分享的设备
     *
     * @param cameraId 设备的id
     * @param userId   分享的用户id
     */
    public void deleteShareDevice(int cameraId, int userId) {
        xmSystem.xmDeleteShareDevice(cameraId, userId, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w(TAG, "PW_SDK deleteShareDevice Error:" + xmErrInfo);
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onDeleteShareDevice(false, xmErrInfo);
                }
            }

            @Override
            public void onSuc() {
                LogUtils.i(TAG, "PW_SDK deleteShareDevice OK");
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onDeleteShareDevice(true, null);
                }
            }
        });
    }

    /**
     * 分享设备
     *
     * @param deviceMac 分享的设备MAC地址
     * @param userName  分享给的账号
     */
    public void shareDevice(String deviceMac, String userName) {
        // Only cached devices can be shared; an unknown MAC logs a warning and sends no
        // onShareDevice callback.
        XmDevice xmDevice = getXmDeviceFromMac(deviceMac);
        if (xmDevice != null) {
            String pwUserName;
            String suffix = PW_DEV_TYPE.toLowerCase().substring(3);
            String deviceInfo = "_" + suffix;

            // The share target goes through the same name mapping as loginAccount, so it names the
            // other user's derived account, not their raw username.
            if (userName.contains("@")) {
                pwUserName = userName.substring(0, userName.indexOf("@")) + deviceInfo + PW_SUFIX_EMAIL;
            } else {
                pwUserName = userName + deviceInfo + PW_SUFIX_PHONE;
            }

            xmSystem.xmShareDevice(xmDevice.getmCameraId(), xmDevice.getmUuid(), pwUserName, new OnXmListener<Integer>() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    LogUtils.w(TAG, "PW_SDK shareDevice Error:" + xmErrInfo);
                    if (mCalviZaSDKListener != null) {
                        mCalviZaSDKListener.onShareDevice(false, xmErrInfo);
                    }
                }

                @Override
                public void onSuc(Integer integer) {
                    LogUtils.i(TAG, "PW_SDK shareDevice OK, share to userId = " + integer);
                    if (mCalviZaSDKListener != null) {
                        mCalviZaSDKListener.onShareDevice(true, null);
                    }
                }
            });
        } else {
            LogUtils.w(TAG, "PW_SDK shareDevice Error: xmDevice = null");
        }
    }

    /**
     * 列出设备被分享给的用户们
     *
     * @param cameraId 设备的id
     */
    public void getDeviceSharedUsers(int cameraId) {
        // The result list is handed to the listener as received; on error the list argument is
        // null.
        xmSystem.xmGetDeviceSharedUsers(cameraId, new OnXmListener<List<XmSharedUserInfo>>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w(TAG, "PW_SDK getDeviceSharedUsers Error:" + xmErrInfo);
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDeviceSharedUsers(false, null, xmErrInfo);
                }
            }

            @Override
            public void onSuc(List<XmSharedUserInfo> xmSharedUserInfos) {
                LogUtils.i(TAG, "PW_SDK getDeviceSharedUsers OK");
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDeviceSharedUsers(true, xmSharedUserInfos, null);
                }
            }
        });
    }

    /***********************************************设备列表**************************************************/

    /**
     * 获取设备列表
     */
    public void getDeviceList() {
        // Failures are only logged here; the listener is not told, and the cache keeps its
        // previous contents.
        xmSystem.xmGetDeviceList(new OnXmListener<List<XmDevice>>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w(TAG, "PW_SDK getDeviceList Error:" + xmErrInfo);
            }

            @Override
            public void onSuc(List<XmDevice> xmDevices) {
                LogUtils.i(TAG, "PW_SDK getDeviceList OK, size = " + xmDevices.size());
                // Clear then addAll replaces the cache with exactly the server's list, so devices
                // removed on the server drop out of the lookups.
                n68DevicesCache.clear();
                n68DevicesCache.addAll(xmDevices);
            }
        });
    }

    /**
     * 刷新设备列表
     */
    public void refreshDeviceList() {
        // Same cache replacement as getDeviceList, but results are also sent to onGetDeviceList,
        // with a null list on error.
        xmSystem.xmRefreshDeviceList(new OnXmListener<List<XmDevice>>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w(TAG, "PW_SDK refreshDeviceList Error:" + xmErrInfo);
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDeviceList(false, null, xmErrInfo);
                }
            }

            @Override
            public void onSuc(List<XmDevice> xmDevices) {
                LogUtils.i(TAG, "PW_SDK refreshDeviceList OK, size = " + xmDevices.size());
                n68DevicesCache.clear();
                n68DevicesCache.addAll(xmDevices);
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDeviceList(true, xmDevices, null);
                }
            }
        });
    }

    /**
     * 获取设备在线状态 单次
     *
     * @param cameraId 设备id
     */
    public void getDevOnlineState(final int cameraId) {
        // The one-shot result carries no online flag; success or failure of this call is what the
        // listener receives.
        xmSystem.xmGetOnlineState(cameraId, new OnXmSimpleListener() {

            @Override
            public void onSuc() {
                LogUtils.w(TAG, "PW_SDK " + getMacFromCameraId(cameraId) + " getDevOnlineState OK");
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDevOnlineState(true, null);
                }
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w(TAG, "PW_SDK " + getMacFromCameraId(cameraId) + " getDevOnlineState Error:" + xmErrInfo);
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDevOnlineState(false, xmErrInfo);
                }
            }
        });
    }

    /**
     * 开始监听设备在线状态变化
     */
    public void getDevOnlineStateStart() {
        // Each push names the device by camera id; the MAC in the log line comes from the cache,
        // so it is found only for cached devices.
        onlineStateListener = new XmSysEvent.OnXmDevOnlineStateChangeListener() {

            @Override
            public void onDevOnlineChange(int cameraId, boolean isOnline) {
                LogUtils.w(TAG, "PW_SDK onDevOnlineChange mac = " + getMacFromCameraId(cameraId) + (isOnline ? "; online" : "; offline"));
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDevOnlineStateResult(isOnline, cameraId);
                }
            }
        };

        // Pushes arrive through the SDK's event distributor until getDevOnlineStateEnd unregisters
        // the stored listener.
        xmSystem.xmGetSysEventDistributor().registerOnDevOnlineStateListener(onlineStateListener);
    }

    /**
     * 停止监听设备在线状态变化
     */
    public void getDevOnlineStateEnd() {
        if (onlineStateListener != null) {
            xmSystem.xmGetSysEventDistributor().unregisterOnDevOnlineStateListener(onlineStateListener);
        }
    }

    /***********************************************其他方法**************************************************/

    /**
     * 查看登录的云账号信息
     *
     * @return 返回云账号信息，包含了邮箱/手机号等信息@{@link XmAccount}
     */
    public XmAccount getAccountInfo() {
        return xmSystem.xmGetCurAccount();
    }

    /**
     * 获取设备信息/是否在线
     *
     * @param cameraId 设备id
     * @return 返回一个对象@{@link XmDevice}
     */
    public XmDevice getCameraInfo(int cameraId) {
        // Reads the SDK's own device record, not n68DevicesCache, so it can answer even when the
        // local cache has not been filled.
        return xmSystem.xmFindDevice(cameraId);
    }

    /**
     * 根据Mac地址获取设备id
     *
     * @param deviceMac 设备Mac地址
     * @return 设备id
     */
    public int getCameraIdFromMac(String deviceMac) {
        // Matching is case-insensitive against each cached device's uuid, which serves as its MAC
        // here; 0 is returned when nothing matches.
        for (int i = 0; i < n68DevicesCache.size(); i++) {
            if (n68DevicesCache.get(i).getmUuid().equalsIgnoreCase(deviceMac)) {
                return n68DevicesCache.get(i).getmCameraId();
            }
        }
        return 0;
    }

    /**
     * 根据设备id获取设备mac地址
     *
     * @param cameraId id
     * @return 设备mac地址
     */
    public String getMacFromCameraId(int cameraId) {
        // Reverse of getCameraIdFromMac using the cache; an empty string is returned when no
        // cached device has this camera id.
        for (int i = 0; i < n68DevicesCache.size(); i++) {
            if (n68DevicesCache.get(i).getmCameraId() == cameraId) {
                return n68DevicesCache.get(i).getmUuid();
            }
        }
        return "";
    }

    /**
     * 根据Mac地址获取XmDevice
     *
     * @param deviceMac 设备Mac地址
     * @return 设备对象，未找到时为null
     */
    public XmDevice getXmDeviceFromMac(String deviceMac) {
        // Unlike getCameraIdFromMac, null entries in the cache are passed over instead of being
        // dereferenced.
        for (int i = 0; i < n68DevicesCache.size(); i++) {
            XmDevice xmDevice = n68DevicesCache.get(i);
            if ((xmDevice != null) && (xmDevice.getmUuid().equalsIgnoreCase(deviceMac))) {
                return xmDevice;
            }
        }
        return null;
    }

    /**
     * 获取设备版本信息
     */
    public void getDeviceVersion(int cameraID) {
        // Result goes to onGetDeviceVersion, with a null version object on error.
        xmSystem.xmGetDeviceVersion(cameraID, new OnXmListener<XmDeviceVersion>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                LogUtils.w(TAG, "PW_SDK getDeviceVersion Error:" + xmErrInfo);
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDeviceVersion(false, null, xmErrInfo);
                }
            }

            @Override
            public void onSuc(XmDeviceVersion xmDeviceVersion) {
                LogUtils.i(TAG, "PW_SDK getDeviceVersion OK");
                if (mCalviZaSDKListener != null) {
                    mCalviZaSDKListener.onGetDeviceVersion(true, xmDeviceVersion, null);
                }
            }
        });
    }

    /**
     * 查询权限
     */
    public boolean checkDevicePermission(XmPermissonAction permissonAction, int cameraId) {
        // Synchronous pass-through to the SDK, as are the feature and account-permission checks
        // below, so the answers come from the SDK's current state.
        return xmSystem.xmCheckPermisson(permissonAction, cameraId);
    }

    /**
     * 查询该设备是否支持
     */
    public boolean checkDeviceFeature(XmFeatureAction featureAction, int cameraId) {
        boolean hasFeature = xmSystem.xmCheckFeature(featureAction, cameraId);
        return hasFeature;
    }

    /**
     * 查询当前用户权限
     */
    public boolean checkAccountPermission(XmPermissonAction permissonAction) {
        boolean hasAccountPermission = xmSystem.xmCheckAccountPermisstion(permissonAction);
        return hasAccountPermission;
    }

    /**
     * 接收报警信息
     */
    public void startReceiveAlarmInfo() {
        // The stored listener is the one stopReceiveAlarmInfo unregisters; a second start replaces
        // the field, so only the newest listener can then be removed.
        mListener = new XmSysEvent.OnXmDevAlarmListener() {

            @Override
            public void onAlarm(XmAlarm xmAlarm) {

            }
        };
        xmSystem.xmGetSysEventDistributor().registerOnAlarmListener(mListener);
    }

    /**
     * 停止接收报警信息
     */
    public void stopReceiveAlarmInfo() {
        if (mListener != null) {
            xmSystem.xmGetSysEventDistributor().unregisterOnAlarmListener(mListener);
        }
    }

    /**
     * Called by the SDK when the MGR connection state changes, because loginMgr registered this
     * object as the connection listener.
     */
    @Override
    public void onChange(boolean isConn) {
        LogUtils.w(TAG, "MgrServerConnectService connectState change:" + isConn);
        if (!isConn) {
            //mgr disconnect
            XmAccount account = xmSystem.xmGetCurAccount();
            // A reconnect is attempted only for a signed-in cloud account; with no account or a
            // local-mode account, a drop is just logged.
            if (account != null && !account.isLocal()) {// !local mode
                LogUtils.w(TAG, "MgrServerConnectService try connectMgr");
                connectMgr();
            }
        }
    }

    private void connectMgr() {
        // Already connected means there is nothing to do, which also stops retry loops once a
        // sign-in succeeds.
        if (xmSystem.isXmMgrConnected()) {// has connected
            return;
        }
        // Calls within 1000 ms of the last attempt are dropped, so the connection callback and the
        // network receiver firing together start one sign-in, not two.
        if ((System.currentTimeMillis() - mLastRefreshTime) < 1000) {// too dense
            return;
        }
        // The timestamp is taken before signing in, so the retry posted 1000 ms after a failure
        // always finds at least 1000 ms elapsed and passes the check above.
        mLastRefreshTime = System.currentTimeMillis();
        xmSystem.xmMgrSignin(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                LogUtils.w(TAG, "MgrServerConnectService MgrServer Signin OK");
            }

            @Override
            public void onErr(XmErrInfo XmErrInfo) {
                // A failed sign-in retries every second on the handler's thread until it succeeds
                // or the connection check above reports connected.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectMgr();
                    }
                }, 1000);
            }
        });

    }

    /**
     * Re-signs in to MGR when the device reaches a connected network, since a network switch may
     * leave the MGR link stale.
     */
    private class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current
                // state at once; skipping that first delivery avoids a reconnect just because
                // loginMgr registered the receiver.
                if (isFirstIn) {
                    isFirstIn = false;
                    return;
                }
                // Only a change to the CONNECTED state triggers a reconnect; disconnect broadcasts
                // are ignored here and left to the MGR connection listener.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (NetworkInfo.State.CONNECTED == info.getState()) {
                    //网络切换情况下，重启mgr连接
                    LogUtils.w(TAG, "更换网络，即将重新连接mgr服务器");
                    connectMgr();
                }
            }
        }
    }

}
