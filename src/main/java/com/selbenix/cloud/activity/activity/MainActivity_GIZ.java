/*
 * Hosts the app's bottom-tab screen and serves as the DeviceCMDListener bridge between the tabs'
 * fragments and the account and device calls inherited from BaseActivity. Fragments call the
 * request methods here. Replies come back through the did* callbacks, which pack their results
 * into Messages for the single handler. The handler passes each result only to the fragment of the
 * tab now shown, which it finds by that tab's tag. Request methods post delayed timeout messages
 * that the matching reply cancels. The same handler also runs a repeating LAN device search loop
 * and the logout flow, and onDestroy saves and disconnects every camera in the shared list.
 */
package com.selbenix.cloud.activity.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.velrevia.R;
import com.velrevia.sdk.VelreViaSDK;
import com.velrevia.tools.HiSearchSDK;
import com.selbenix.BaseActivity;
import com.selbenix.account.LoginActivity;
import com.selbenix.listener.DeviceCMDListener;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.selbenix.sdk.util.ui.ToastUtils;
import com.elnodor.base.CrashApplication;
import com.elnodor.base.DatabaseManager;
import com.elnodor.base.HiTools;
import com.elnodor.bean.HiDataValue;
import com.elnodor.bean.HiSearchResult_selbenix;
import com.elnodor.bean.MyCamera;
import com.elnodor.main.AboutFragment;
import com.elnodor.main.CameraFragment_selbenix;
import com.elnodor.main.MessageFragment;
import com.elnodor.main.VideoFragment_GIZ;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MainActivity_GIZ extends BaseActivity implements DeviceCMDListener {


    /**
     * Tab icons in tab order. onCreate swaps in a three-entry array for the test account, and
     * initTabHost indexes this with each fraList position, so it needs at least as many entries as
     * fraList.
     */
    private int[] drawable = {R.drawable.selector_camera,
            R.drawable.selector_message, R.drawable.selector_picture,
            R.drawable.selector_about};
    /**
     * Assigned in initTabHost, returned by getShadowView and passed to hideSoftKeyboard each time
     * the screen resumes.
     */
    private View view_shadow;
    private FragmentTabHost tabHost;// 底部菜单
    /**
     * Fragment class per tab. The matching tabString[i] is both the tab label and the tag under
     * which FragmentTabHost stores that tab's fragment, so getCurrentFtagment(tabString[i]) finds
     * the fragment of tab i and the labels must be distinct.
     */
    private Class<?>[] fraList;
    private String[] tabString;
    /**
     * Index of the shown tab. It starts from the intent's pageIndex and is updated by the
     * tab-change listener. Every handler case checks it, so results reach only the visible
     * fragment and results meant for other tabs are dropped.
     */
    private int currentFragment = 0;
    /**
     * Holds whichever confirm dialog was built last, either the time-zone mismatch dialog or the
     * sign-out dialog, so that the logout cases and onDestroy can dismiss it.
     */
    private Dialog logoutDialog;
    /**
     * Static so other classes can read which tab layout was built; it is rewritten on each
     * onCreate.
     */
    public static boolean IS_TEST_ACCOUNT;

    private static final String TEST_ACCOUNT = "test.account@mail.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the tab setup because it may set currentFragment from the intent, and
        // initTabHost then selects that tab.
        initSelbenix();
        // The test account gets three tabs with no VideoFragment_GIZ, so index 2 is the About tab
        // and there is no index 3. Other accounts get four tabs and the default drawable array,
        // with labels from the tab_name resource, which must hold at least four strings.
        if (TEST_ACCOUNT.equals(settingManager.getUsername())) {
            IS_TEST_ACCOUNT = true;
            fraList = new Class<?>[]{CameraFragment_selbenix.class,
                    MessageFragment.class, AboutFragment.class};
            tabString = new String[]{"设备", "消息", "我"};
            drawable = new int[]{R.drawable.selector_camera,
                    R.drawable.selector_message, R.drawable.selector_about};
        } else {
            IS_TEST_ACCOUNT = false;
            fraList = new Class<?>[]{CameraFragment_selbenix.class,
                    MessageFragment.class, VideoFragment_GIZ.class,
                    AboutFragment.class};
            tabString = getResources().getStringArray(R.array.tab_name);
        }
        HiTools.checkPermissionAll(this);
        initTabHost();
        // initSDK's success callback sets this flag, so once init has succeeded, later onCreate
        // calls skip it.
        if (!HiDataValue.isSDKInitOK) {
            initSDK();
        }
        // 设置当前时间减CurrentTime大于8小时再检查更新
        // 如果超过了8个小时 检查更新
        if (!CrashApplication.IS_GOOGLE_PLAY
                && System.currentTimeMillis() - settingManager.getCurrentTime() >= 8 * 60 * 60 * 1000) {
            // The threshold is 8 × 60 × 60 × 1000 = 28,800,000 ms. The timestamp is stored only
            // after silenceUpdateAction returns, so if it throws, the next onCreate tries again.
            // Builds flagged IS_GOOGLE_PLAY never run this check.
            try {
                BDAutoUpdateSDK.silenceUpdateAction(getApplicationContext(), true);
                settingManager.setCurrentTime(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is written to the bundle and the superclass is not called, so no fragment state is
     * saved. On recreation, onCreate rebuilds the tabs from the intent's pageIndex.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 隐藏软键盘
        DialogUtils.hideSoftKeyboard(view_shadow);
    }

    /**
     * Starts the SDK asynchronously. HiDataValue.isSDKInitOK becomes true only when both counts
     * passed to onSuccess are zero or more, and onFali clears it. A success with a negative count
     * leaves the flag as it was.
     */
    private void initSDK() {
        VelreViaSDK.init(new VelreViaSDK.VelreViaInitCallback() {

            @Override
            public void onSuccess(int p2pNum, int channelNum) {
                if (p2pNum >= 0 && channelNum >= 0) {
                    HiDataValue.isSDKInitOK = true;
                    Log.e("huyu_MainActivity",
                            "VelreViaSDK INIT success");
                }
            }

            @Override
            public void onFali(int error, int errorExt) {
                HiDataValue.isSDKInitOK = false;
                Log.e("huyu_MainActivity",
                        "VelreViaSDK INIT fail");
            }
        });
    }

    private void initTabHost() {
        view_shadow = findViewById(R.id.view_shadow);
        tabHost = (FragmentTabHost) findViewById(R.id.main_fragment_tabhost);
        // setup must run before any addTab call; each tab's fragment is placed into the
        // fragment_main_content container.
        tabHost.setup(this, getSupportFragmentManager(),
                R.id.fragment_main_content);
        tabHost.getTabWidget().setDividerDrawable(
                android.R.color.transparent);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Builds one indicator view per fragment class, with icon drawable[i] and label
        // tabString[i]. The label also serves as the tab tag, which FragmentTabHost uses as the
        // fragment tag.
        for (int i = 0; i < fraList.length; i++) {
            View itemView = inflater.inflate(
                    R.layout.fragment_tabhost_switch_image, null);
            ImageView imageView = (ImageView) itemView
                    .findViewById(R.id.main_tabhost_imv);
            TextView textView = (TextView) itemView
                    .findViewById(R.id.main_tabhost_tv);
            imageView.setImageResource(drawable[i]);
            textView.setText(tabString[i]);
            TabHost.TabSpec itemTabSpec = tabHost.newTabSpec(tabString[i])
                    .setIndicator(itemView);
            tabHost.addTab(itemTabSpec, fraList[i], null);
        }
        // Maps the tag of the newly selected tab back to its index by scanning tabString. For
        // example, selecting the tab tagged tabString[1] sets currentFragment to 1.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabString.length; i++) {
                    if (tabString[i].equals(tabId)) {
                        currentFragment = i;
                    }
                }
            }
        });
        // Selects the tab chosen by the intent's pageIndex, or tab 0 when none was given.
        tabHost.setCurrentTab(currentFragment);
    }

    /**
     * 获取阴影View
     */
    public View getShadowView() {
        return view_shadow;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(logoutDialog);
        // Pending timeouts would otherwise reach the tabs' fragments, which are gone by now.
        handler.removeCallbacksAndMessages(null);
        // For each camera in the shared list: unsaved settings are written to the database, its
        // stored alarm state is reset to 0, and its IO listener is removed. disconnect runs on a
        // new thread per camera so onDestroy does not wait for it.
        for (final MyCamera camera : HiDataValue.CameraList) {
            if (camera.isSetValueWithoutSave()) {
                camera.updateInDatabase(this);
            }
            new DatabaseManager(this).updateAlarmStateByUID(
                    camera.getUid(), 0);
            camera.unregisterIOSessionListener();
            new Thread() {
                public void run() {
                    camera.disconnect();
                }
            }.start();
        }
    }


    @Override
    public void onBackPressed() {
        // On the device tab, a Back press while the add panel is open (isHideAdd false) closes the
        // panel and is consumed. Any other Back press goes to exit().
        if (currentFragment == 0) {
            CameraFragment_selbenix f = (CameraFragment_selbenix) getCurrentFtagment(tabString[0]);
            if (!f.isHideAdd) {
                f.hideAdd();
                return;
            }
        }
        exit();
    }

    private void initSelbenix() {
        Intent intent = getIntent();
        if (intent != null) {
            // With AutoLogin set and login way 0, signs in again with the stored username and
            // password and also logs that username into the application's second SDK. Other login
            // ways do nothing here.
            boolean autoLogin = intent.getBooleanExtra("AutoLogin", false);
            if (autoLogin) {
                if (settingManager.getAccountLoginWay() == 0) {
                    login(settingManager.getUsername(), settingManager.getUserPwd());
                    //Puwei_Selbenix_----------登录
                    CrashApplication.sPuweiSDK.loginAccount(settingManager.getUsername());
                }
            }
            // Initial tab index, 0 when the extra is absent; it is read before initTabHost runs.
            currentFragment = intent.getIntExtra("pageIndex", 0);
        }
        checkTimeZoneServer();
    }

    /**
     * 如果时区与所连服务器不符时提示用户重新登录
     */
    private void checkTimeZoneServer() {
        String serverIP = settingManager.getServerIP();
        // A connected-server value of 4 skips the check. Otherwise, if the server derived from the
        // time zone differs from the connected one, a dialog is shown whose confirm button runs
        // doLogout.
        int currentServer = NetworkUtils.getCurrentConnectedServer(serverIP);
        if (currentServer == 4) {
            return;
        }
        int server = NetworkUtils.getCurrentTimeZoneServer();
        if (server != currentServer) {
            logoutDialog = DialogUtils.getTipsDialog3(this, getString(R.string.kr_tips), getString(R.string.kr_wd3_warm_text), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doLogout();
                }
            });
            logoutDialog.show();
        }
    }

    /**
     * 获取当前Fragment
     */
    private Fragment getCurrentFtagment(String tag) {
        Fragment fragment = null;
        FragmentManager fm = getSupportFragmentManager();
        // Returns null when no fragment has been added under the tag yet. Callers cast the result
        // directly, and the handler's catch absorbs any failure.
        fragment = fm.findFragmentByTag(tag);
        return fragment;
    }


    @Override
    public void didGetAllDecides_APP(int code, String msg, int total, int pageIndex, int current, int pageSize,
                                     ArrayList<APPDeviceInfoEntity> list) {
        // Cancels the 10 s timeout posted by getAllDeviceList before reporting, so a reply within
        // that window prevents the timeout message. Code 0 means success; any other code sends msg
        // as the failure text.
        handler.removeMessages(Handler_key.RECEIVE_DATA_TIMEOUT.ordinal());
        Log.e("didGetAllDecides_APP", "code:" + code);
        if (code == 0) {
            Message.obtain(handler, Handler_key.RECEIVE_DATA_SUCCESS.ordinal()).sendToTarget();
        } else {
            Message.obtain(handler, Handler_key.RECEIVE_DATA_FAILED.ordinal(), msg).sendToTarget();
        }
    }

    @Override
    public void didGetRecentLogList(int code, String msg, int total,
                                    int pageIndex, int current, int pageSize,
                                    ArrayList<ReportInfoEntity> list) {
        // On success the message carries "current/total"; for example, current 20 and total 57
        // give "20/57". The report timeout is cancelled later in the handler, not here.
        if (code == 0) {
            Message.obtain(handler,
                    Handler_key.RECEIVE_REPORT_SUCCESS.ordinal(),
                    current + "/" + total).sendToTarget();
        } else {
            LogUtils.e("TAG09 mainactivity收到获取报告信息回调错误", "错误信息：" + msg);
            Message.obtain(handler, Handler_key.RECEIVE_REPORT_FAILED.ordinal(),
                    msg).sendToTarget();
        }
    }

    @Override
    public void didBindDevice(int code, String msg,
                              APPDeviceInfoEntity appDeviceInfoEntity) {
        // As with the other device callbacks, the result is packed into a Bundle so the handler
        // can unpack it on its own thread. The BIND_DEVICE case takes no action on it.
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        bundle.putParcelable("APPDeviceInfoEntity", appDeviceInfoEntity);
        Message.obtain(handler, Handler_key.BIND_DEVICE.ordinal(), bundle)
                .sendToTarget();
    }

    @Override
    public void didUnbindDevice(int code, String msg,
                                APPDeviceInfoEntity appDeviceInfoEntity) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        bundle.putParcelable("APPDeviceInfoEntity", appDeviceInfoEntity);
        Message.obtain(handler, Handler_key.UNBIND_DEVICE.ordinal(), bundle)
                .sendToTarget();
    }

    @Override
    public void didLogout(int code, String msg, String invalidation_key,
                          String invalidation_secret) {
        // The result code travels in arg1 and the text in obj; the handler treats arg1 0 as a
        // completed logout.
        Message.obtain(handler, Handler_key.LOGOUT.ordinal(), code, 0, msg).sendToTarget();
    }

    @Override
    public void didShareDevice(int code, String msg,
                               APPDeviceInfoEntity appDeviceInfoEntity) {
        // Only the code and message are passed on; the entity argument is not forwarded.
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        Message.obtain(handler, Handler_key.SHARE_DEVICE.ordinal(), bundle)
                .sendToTarget();
    }

    @Override
    public void didSetUserNickName(int code, String msg, String nickName) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        bundle.putString("nickName", nickName);
        Message.obtain(handler, Handler_key.SET_NICKNAME.ordinal(), bundle)
                .sendToTarget();
    }

    @Override
    public void getAllDeviceList(int pageIndex, int pageSize) {
        // Each device list request posts a 10,000 ms timeout. didGetAllDecides_APP cancels it when
        // a reply arrives; otherwise the device tab gets didReceiveData(2, ...).
        getSuperAllDeviceList(pageIndex, pageSize);
        handler.sendEmptyMessageDelayed(Handler_key.RECEIVE_DATA_TIMEOUT.ordinal(), 10000);
    }

    @Override
    public void getRecentLogList(int PageIndex, int PageSize) {
        // Follows the same pattern with a 10 s report timeout, which the handler's
        // RECEIVE_REPORT_SUCCESS and RECEIVE_REPORT_FAILED cases cancel.
        getSuperRecentLogList(PageIndex, PageSize);
        handler.sendEmptyMessageDelayed(
                Handler_key.RECEIVE_REPORT_TIMEOUT.ordinal(), 10 * 1000);
    }

    @Override
    public void shareDevice(String friendId, String imeiOrMac,
                            String invalidTime) {
        // The superclass method takes invalidTime second and imeiOrMac third, the reverse of this
        // method's parameter order.
        shareSuperDevice(friendId, invalidTime, imeiOrMac);
    }



    @Override
    public void setUserNickName(String userName) {
        setSuperUserNickname(userName);
    }



    @Override
    public void setDevice(APPDeviceInfoEntity entity) {
        setCurrentDevice(entity);
    }

    @Override
    public void setDevName(APPDeviceInfoEntity entity, String deviceName,
                           String deviceToken) {
        // Makes the entity the current device before the rename request is sent.
        setCurrentDevice(entity);
        setDeviceName(entity, deviceName, deviceToken);
    }

    @Override
    public void signout() {
        // Confirming runs doLogout. The dialog is kept in logoutDialog so the LOGOUT and
        // LOGOUT_TIMEOUT cases can dismiss it.
        logoutDialog = DialogUtils.getTipsDialog2(this, null,
                getResources().getString(R.string.kr_confirm_logout),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                });
        logoutDialog.show();
    }

    @Override
    public ArrayList<APPDeviceInfoEntity> getDeviceCache() {
        return getSuperDeviceCache();
    }

    @Override
    public ArrayList<ReportInfoEntity> getReportCache() {
        return getSuperReportCache();
    }

    @Override
    public void bindDevice(String imeiOrMAc, String deviceName,
                           String devicePwd, String eptId) {
        bindSuperDevice(imeiOrMAc, deviceName, devicePwd, eptId);
    }

    @Override
    public void unbindDevice(String imeiOrMAc, String eptId) {
        unbindSuperDevice(imeiOrMAc, eptId);
    }

    @Override
    public SettingManager getSp() {
        return settingManager;
    }

    @Override
    public void setDeviceStatus(String mac, boolean isArmDevice) {
        setSuperDeviceStatus(mac, isArmDevice);

    }

    /**
     * Starts the account logout, logs out of the second SDK and empties the shared camera list at
     * once, so a later onDestroy finds no cameras to save or disconnect. If no didLogout arrives
     * within 5000 ms, LOGOUT_TIMEOUT opens the login screen anyway.
     */
    private void doLogout() {
        logout();
        CrashApplication.sPuweiSDK.logoutAccount();
        HiDataValue.CameraList.clear();
        handler.sendEmptyMessageDelayed(Handler_key.LOGOUT_TIMEOUT.ordinal(),
                5000);
    }


    @Override
    public void resumeDiacoverESP() {
        // Both search controls go through the handler, so starting, stopping and the timed steps
        // all run in order on one thread.
        handler.sendEmptyMessage(Handler_key.SEARCH_START.ordinal());
    }

    @Override
    public void pauseDiscoverESP() {
        handler.sendEmptyMessage(Handler_key.SEARCH_STOP.ordinal());
    }


    // 局域网搜索结果
    public ConcurrentLinkedQueue<HiSearchResult_selbenix> getSearchList() {
        // Returns the live queue, not a copy; it is cleared at the start of each search round and
        // filled by the search callback.
        return list;
    }

    @Override
    public void didGetDeviceList(boolean isSuccess, List<XmDevice> devices, XmErrInfo errInfo) {
        // Success is encoded as arg1 0 and failure as 1, with the device list in obj; errInfo is
        // not forwarded.
        Message.obtain(handler, Handler_key.N68_GET_DEVICE.ordinal(), isSuccess ? 0 : 1, 0, devices).sendToTarget();
    }

    @Override
    public void didSetDeviceName(int code, String msg, String deviceId, String name, String address) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        bundle.putString("deviceId", deviceId);
        bundle.putString("name", name);
        bundle.putString("address", address);
        Message.obtain(handler, Handler_key.SET_DEVICE_NAME.ordinal(), bundle).sendToTarget();
    }

    @Override
    public void didSetDeviceStatusExt(int code, String msg, String imeiOrMac, String ustate) {
        // The device fragment's didSetDeviceArm reads these bundle keys. didEventResponse and
        // didGetOrSetDeviceStatus also call this method with their own ustate strings.
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        bundle.putString("imeiOrMac", imeiOrMac);
        bundle.putString("ustate", ustate);
        Message.obtain(handler, Handler_key.SET_DEVICE_ARM.ordinal(), bundle).sendToTarget();
    }

    @Override
    public void didGetDevOnlineStateResult(boolean isOnline, int doorbellId) {
        Bundle bundle = new Bundle();
        // The doorbell id is stored under the key "cameraId". The handler passes the whole bundle
        // to the device fragment as didReceiveData(3, bundle).
        bundle.putBoolean("isOnline", isOnline);
        bundle.putInt("cameraId", doorbellId);
        Message.obtain(handler, Handler_key.N68_ONLINE_STATE_CHANGE.ordinal(), bundle).sendToTarget();
    }

    @Override
    public void didShareDevice(boolean isSuccess, XmErrInfo errInfo) {
        // Only success is forwarded, as arg1 0 versus 1; errInfo is dropped.
        Message.obtain(handler, Handler_key.N68_SHARE_DEVICE.ordinal(), isSuccess ? 0 : 1,0).sendToTarget();
    }

    @Override
    public void didEventResponse(ReportInfoEntity entity) {
        // Queues the tab refresh first. The event's sno and flag then decide whether to send a
        // synthetic successful status reply: sno "441" gives "remainalarming", flag "e" with sno
        // "401" or "403" gives "disalarming", and flag "r" with those codes gives "alarming".
        // Other events only trigger the refresh.
        handler.sendEmptyMessage(Handler_key.STATE_CHANGED.ordinal());
        String number = entity.getSno();
        String flag = entity.getFlag();
        String imeiOrMac = entity.getImeiOrMac();
        if (number.equals("441")) {
            this.didSetDeviceStatusExt(0, "", imeiOrMac, "remainalarming");
        }
        if (flag.equals("e") && (number.equals("401") || number.equals("403"))) {
            this.didSetDeviceStatusExt(0, "", imeiOrMac, "disalarming");
        }
        if (flag.equals("r") && (number.equals("401") || number.equals("403"))) {
            this.didSetDeviceStatusExt(0, "", imeiOrMac, "alarming");
        }
    }

    @Override
    public void didGetOrSetDeviceStatus(int code, String msg, String imeiOrMac, String cmd, int isOpen) {
        // Maps the numeric state to the same strings didEventResponse uses: 2 gives
        // "remainalarming", 1 gives "disalarming", and any other value, such as 0, gives
        // "alarming". code and msg pass through unchanged.
        String isOpen_s = isOpen == 2 ? "remainalarming" : isOpen == 1 ? "disalarming" : "alarming";
        this.didSetDeviceStatusExt(code, msg, imeiOrMac, isOpen_s);
    }

    /**
     * Created without a Looper argument, so it is bound to the main thread that builds the
     * activity. Every did* callback reposts here, so fragment calls happen on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // msg.what is always a Handler_key ordinal set by this class when posting. The enum
            // order can change freely because sender and receiver both use ordinal().
            Handler_key key = Handler_key.values()[msg.what];
            // Any exception in a case, such as a null or wrongly typed fragment from the tag
            // lookup, is printed and the message is dropped.
            try {
                switch (key) {

                    case RECEIVE_DATA_SUCCESS:
                        // didReceiveData codes used by this handler: 0 is success, 1 is failure
                        // with the server text, 2 is a timeout with a string resource, and 3 is an
                        // online-state bundle.
                        if (currentFragment == 0) {
                            Log.e("zrj", "didReceiveData");
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .didReceiveData(0, "");
                        }
                        break;

                    case RECEIVE_DATA_FAILED:
                        if (currentFragment == 0) {
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .didReceiveData(1, msg.obj);
                        }
                        break;

                    case RECEIVE_DATA_TIMEOUT:
                        if (currentFragment == 0) {
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .didReceiveData(2,
                                            getString(R.string.kr_loading_data_timeout));
                        }
                        break;

                    case RECEIVE_REPORT_SUCCESS:
                        // A report reply of either kind cancels the 10 s timeout posted by
                        // getRecentLogList.
                        handler.removeMessages(Handler_key.RECEIVE_REPORT_TIMEOUT
                                .ordinal());
                        if (1 == currentFragment) {
                            ((MessageFragment) getCurrentFtagment(tabString[1]))
                                    .didReceiveData(0, (String) msg.obj);
                        }
                        break;

                    case RECEIVE_REPORT_FAILED:
                        handler.removeMessages(Handler_key.RECEIVE_REPORT_TIMEOUT
                                .ordinal());
                        if (1 == currentFragment) {
                            ((MessageFragment) getCurrentFtagment(tabString[1]))
                                    .didReceiveData(1, (String) msg.obj);
                        }
                        break;

                    case RECEIVE_REPORT_TIMEOUT:
                        if (1 == currentFragment) {
                            ((MessageFragment) getCurrentFtagment(tabString[1]))
                                    .didReceiveData(2, null);
                        }
                        break;
                    // Refreshes whichever of the first two tabs is visible: the device tab
                    // rebuilds its data, and the message tab reloads.
                    case STATE_CHANGED:
                        if (currentFragment == 0) {
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .genData();
                        } else if (1 == currentFragment) {
                            ((MessageFragment) getCurrentFtagment(tabString[1]))
                                    .didDataUpload();
                        }
                        break;
                    case BIND_DEVICE:
                        break;

                    case UNBIND_DEVICE:
                        if (currentFragment == 0) {
                            Bundle bundle = (Bundle) msg.obj;
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .didUnbindDevice(
                                            bundle.getInt("code"),
                                            bundle.getString("msg"),
                                            (APPDeviceInfoEntity) bundle
                                                    .getParcelable("APPDeviceInfoEntity"));
                        }
                        break;

                    case SHARE_DEVICE:
                        if (currentFragment == 0) {
                            Bundle bundle = (Bundle) msg.obj;
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .didShareDevice(bundle.getInt("code"),
                                            bundle.getString("msg"));
                        }
                        break;

                    case SET_NICKNAME:
                        // Index 3 is the About tab only in the four-tab layout. The test-account
                        // layout has no tab 3, so this result is not delivered there.
                        if (3 == currentFragment) {
                            Bundle bundle = (Bundle) msg.obj;
                            ((AboutFragment) getCurrentFtagment(tabString[3]))
                                    .didSetUserNickname(bundle.getInt("code"),
                                            bundle.getString("msg"),
                                            bundle.getString("nickName"));
                        }
                        break;

                    // Cancels the pending 5 s timeout. arg1 0 opens the login screen, dismisses
                    // the confirm dialog, clears the stored login data and finishes the activity;
                    // any other code only shows the error text.
                    case LOGOUT:
                        handler.removeMessages(Handler_key.LOGOUT_TIMEOUT
                                .ordinal());
                        if (msg.arg1 == 0) {
                            Intent intent = new Intent(MainActivity_GIZ.this,
                                    LoginActivity.class);
                            startActivity(intent);
                            logoutDialog.dismiss();
                            settingManager.logout();
                            finish();
                        } else {
                            ToastUtils.showShort(MainActivity_GIZ.this, (String) msg.obj);
                        }
                        break;

                    // Reached when no logout reply came within 5 s. Takes the same exit as a
                    // successful logout, and also records the logout state flag.
                    case LOGOUT_TIMEOUT:
                        Intent intent = new Intent(MainActivity_GIZ.this,
                                LoginActivity.class);
                        startActivity(intent);
                        logoutDialog.dismiss();
                        settingManager.logout();
                        settingManager.setLogoutState(true);
                        finish();
                        break;

                    case SET_DEVICE_ARM:
                        if (currentFragment == 0) {
                            Bundle bundle = (Bundle) msg.obj;
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .didSetDeviceArm(bundle);
                        }
                        break;

                    case SET_DEVICE_NAME:
                        if (currentFragment == 0) {
                            Bundle bundle = (Bundle) msg.obj;
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .didSetDeviceName(bundle);
                        }
                        break;

                    case SEARCH_START:
                        // A start request while a round is running returns from handleMessage
                        // without doing anything.
                        if (isSearching) {
                            return;
                        }
                        // Each round builds a new search object, clears the previous results,
                        // searches for 5 s and then posts SEARCH_END.
                        searchSDK = new HiSearchSDK(
                                new HiSearchSDK.ISearchResult() {

                                    @Override
                                    public void onReceiveSearchResult(
                                            HiSearchSDK.HiSearchResult result) {
                                        if (TextUtils.isEmpty(result.uid.substring(0, 4))) {
                                            return;
                                        }
                                        // Converts each result and adds it to the concurrent
                                        // queue, which allows adding while other code reads it
                                        // without locking.
                                        list.add(HiSearchResult_selbenix.translate(result));
                                    }
                                });
                        list.clear();
                        searchSDK.search2();
                        isSearching = true;
                        LogUtils.e("huyu_MainActivity_handleMessage",
                                "开始搜索局域网设备");
                        handler.sendEmptyMessageDelayed(
                                Handler_key.SEARCH_END.ordinal(), 5 * 1000);
                        break;

                    case SEARCH_STOP:
                        // Cancels both the pending end of a round and the next scheduled round, so
                        // the loop stays stopped until resumeDiacoverESP. The search object is
                        // stopped only if a round was running.
                        handler.removeMessages(Handler_key.SEARCH_END.ordinal());
                        handler.removeMessages(Handler_key.SEARCH_START
                                .ordinal());
                        LogUtils.e("huyu_MainActivity_handleMessage",
                                "停止搜索局域网设备");
                        if (isSearching) {
                            isSearching = false;
                            searchSDK.stop();
                        }
                        break;

                    case SEARCH_END:
                        // Ends the round, tells the device tab to refresh from the queue, and
                        // schedules the next round after 10,000 ms when nothing was found or
                        // 15,000 ms otherwise. The loop repeats this way until SEARCH_STOP.
                        searchSDK.stop();
                        isSearching = false;
                        LogUtils.e("huyu_MainActivity_handleMessage",
                                "局域网 " + "N66" + " 设备搜索完毕");
                        handler.sendEmptyMessage(Handler_key.SEARCH_RESULT_UPDATE
                                .ordinal());
                        handler.sendEmptyMessageDelayed(
                                Handler_key.SEARCH_START.ordinal(), list.size() == 0 ? 10000 : 15 * 1000);

                        break;

                    case SEARCH_RESULT_UPDATE:
                        if (currentFragment == 0) {
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0]))
                                    .didSearchEnd();
                        }
                        break;

                    // arg1 0 means success and is passed on as true.
                    case N68_SHARE_DEVICE:
                        if (currentFragment == 0) {
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0])).didShareN68Device(msg.arg1==0);
                        }
                        break;

                    case N68_ONLINE_STATE_CHANGE:
                        if (currentFragment == 0) {
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0])).didReceiveData(3, msg.obj);
                        }
                        break;

                    // arg1 is 0 for success and 1 for failure; obj is the device list from
                    // didGetDeviceList.
                    case N68_GET_DEVICE:
                        if (currentFragment == 0) {
                            ((CameraFragment_selbenix) getCurrentFtagment(tabString[0])).didRefreshN68Device(msg.arg1, (ArrayList) msg.obj);
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Results of the current LAN search round, exposed through getSearchList.
     */
    private ConcurrentLinkedQueue<HiSearchResult_selbenix> list = new ConcurrentLinkedQueue<>();

    private HiSearchSDK searchSDK;
    /**
     * True from SEARCH_START until SEARCH_END or SEARCH_STOP; it prevents overlapping search
     * rounds.
     */
    private boolean isSearching;

    /**
     * Message kinds for the handler; each value's ordinal is used as Message.what.
     */
    private enum Handler_key {
        RECEIVE_REPORT_SUCCESS, RECEIVE_REPORT_FAILED, RECEIVE_REPORT_TIMEOUT, RECEIVE_DATA_SUCCESS, RECEIVE_DATA_FAILED, RECEIVE_DATA_TIMEOUT, STATE_CHANGED, BIND_DEVICE, UNBIND_DEVICE, SHARE_DEVICE, SET_NICKNAME, LOGOUT, LOGOUT_TIMEOUT, SET_DEVICE_ARM, SET_DEVICE_NAME, SEARCH_START, SEARCH_STOP, SEARCH_END, SEARCH_RESULT_UPDATE, N68_ONLINE_STATE_CHANGE, N68_DELETE_DEVICE,N68_SHARE_DEVICE,N68_GET_DEVICE
    }
}
