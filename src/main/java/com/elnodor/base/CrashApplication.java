/*
 * Application object that sets up push delivery, crash reporting, several device SDKs, WeChat, a
 * sound pool and a screen-on receiver, and owns a shared Volley request queue. onCreate first runs
 * initCloudChannel, which creates the notification channel and then registers Alibaba push and the
 * vendor push channels, in every process that creates the application. shouldInit then stops the
 * remaining setup outside the main process, so the static instance and SDK fields are filled only
 * there. Network requests go through addToRequestQueue, which tags each request, sets its retry
 * policy and adds it to a queue created lazily on first use.
 */
package com.elnodor.base;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrevia.R;
import com.velrevia.sdk.VelreViaSDK;
import com.calviza.base.PuweiSDK;
import com.selbenix.cloud.push.MyScreenStateBroadcastReceiver;
import com.selbenix.cloud.push.WSD05SoundPoolUtlis;
import com.selbenix.sdk.control.SelbenixWifiSDK;
import com.selbenix.sdk.util.net.NetworkUtils;
import com.selbenix.sdk.util.ui.CrashHandler;
import com.selbenix.sdk.util.ui.SettingManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elnodor.bean.HiDataValue;

import java.util.List;

public class CrashApplication extends MultiDexApplication {
    /**
     * Assigned only in the main process, after shouldInit passes, so getInstance returns null in
     * other processes and before onCreate reaches that assignment.
     */
    private static CrashApplication app;
    private RequestQueue mRequestQueue;
    public static final int PAGE_SIZE = 1000;
    private final String TAG = "TAG_Application";

    /**
     * 设置是否为google play
     */
    public static final boolean IS_GOOGLE_PLAY = (NetworkUtils.getCurrentTimeZoneServer() != 1);
    public IWXAPI api;// 微信


    /**
     * Both SDK statics are assigned only in the main process; in any other process they stay null.
     */
    public static SelbenixWifiSDK sSelbenixWifiSDK;// 智能家居wifi绑定sdk
    public static PuweiSDK sPuweiSDK;// 普威爾sdk


    @Override
    public void onCreate() {
        super.onCreate();

        // ===========================初始化阿里云===========================
        initCloudChannel(this);

        // 只在主进程初始化App
        if (!shouldInit()) {
            // Everything below runs only in the main process, while the push setup above has
            // already run in this process too.
            return;
        }
        app = this;
        HiDataValue.ANDROID_VERSION = HiTools.getAndroidVersion();// 获取安卓版本号
        CrashHandler.getInstance().init(this);
        String buglyServer = System.getProperty("elnodor.bugly.server");// Bugly's upload server; unset keeps Bugly's own
        if (buglyServer != null) CrashReport.setServerUrl(buglyServer);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // ===========================初始化智能家居的WiFi连接SDK===========================
        sSelbenixWifiSDK = SelbenixWifiSDK.getInstance(this);// 创建实例
        SelbenixWifiSDK.setDebugMode(false);// 设置是否Debug模式
        sSelbenixWifiSDK.init("YOUR_SELBENIX_APP_KEY", "aliyun", "KR-WSD05", false, 1000, 1);// 初始化

        // =========================初始化普威尔sdk=======================
        sPuweiSDK = PuweiSDK.getInstance(this);
        sPuweiSDK.initSDK("CN");

        // ============================初始化微信========================
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // ============================初始化声音池========================
        WSD05SoundPoolUtlis.getInstance().init(getApplicationContext());
        // the screen coming on re-opens a pending alarm; SCREEN_ON reaches only receivers registered in code
        registerReceiver(new MyScreenStateBroadcastReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));

        // ============初始化HiChipSDK==========
        VelreViaSDK.init(velreViaInitCallback);
    }

    /**
     * 监听SDK的初始化结果
     */
    private VelreViaSDK.VelreViaInitCallback velreViaInitCallback = new VelreViaSDK.VelreViaInitCallback() {
        // The enclosing field is initialised when the application object is constructed, so it is
        // already non-null when onCreate passes it to VelreViaSDK.init.
        @Override
        public void onSuccess(int threadId, int code) {
            // A negative thread id or code leaves isSDKInitOK unchanged instead of clearing it;
            // only the failure callback sets it to false.
            if (threadId >= 0 && code >= 0) {
                HiDataValue.isSDKInitOK = true;
                Log.e("huyu", "VelreViaSDK INIT success");
            }
        }

        @Override
        public void onFali(int threadId, int code) {
            HiDataValue.isSDKInitOK = false;
            Log.e("huyu", "VelreViaSDK INIT fail");
        }
    };

    /**
     * Returns true only when the running-process list has an entry with this process's pid whose
     * name equals the package name, the default name of the main process; a process with any other
     * name, such as one with a colon suffix, gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    //获取实例
    public synchronized static CrashApplication getInstance() {
        return app;
    }


    /**
     * 初始化阿里云
     */
    private void initCloudChannel(final Context context) {
        // 初始化8.0的推送通道
        initNotificationChannel();
        // 创建DeviceId并注册推送服务
        PushServiceFactory.init(context);
        // Registration completes asynchronously: onSuccess saves the device id and only afterwards
        // calls onAppStart.
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // 关闭日志
        pushService.setLogLevel(-1);
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // 把deviceID保存到本地
                SettingManager.getInstance(CrashApplication.this).setRegistId(pushService.getDeviceId());
                Log.w(TAG, "init ALiPush 成功" + ", DeviceId = " + pushService.getDeviceId());
                // 使推送生效
                pushService.onAppStart();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failed registration is only logged; nothing here retries it.
                Log.e(TAG, "init ALiPush 失败" + " -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        // 小米通道
        MiPushRegister.register(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");

        // 初始化华为通道
        HuaWeiRegister.register(context);

        // 初始化FCM
        GcmRegister.register(context, "YOUR_FCM_SENDER_ID", "YOUR_FCM_APPLICATION_ID");
    }


    /**
     * 初始化8.0的通知渠道
     */
    private void initNotificationChannel() {
        // Notification channels exist only from API 26, so older versions return without creating
        // one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        //Android 8.0的必须创建
        //id相当于创建的时候的传入的通知渠道ID，name相当于传入的渠道名。
        String id = "1";
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(id, getString(R.string.n65_notification_chanel_name), NotificationManager.IMPORTANCE_HIGH);
        if (mNotificationManager != null) {
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every start is harmless.
            mNotificationManager.createNotificationChannel(mChannel);
        }    //最后在notificationmanager中创建该通知渠道
    }


    /**
     * 创建一个支持提供volley请求队列的对象
     *
     * @return
     */
    private RequestQueue getRequestQueue() {
        // 说明mRequestQueue还没有初始化
        if (mRequestQueue == null) {
            // The second null check under the class lock stops two threads that both saw null from
            // each creating a queue.
            synchronized (CrashApplication.class) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(getApplicationContext());
                }
            }
        }
        return mRequestQueue;
    }

    /**
     * 添加具体的请求到我的请求队列中
     *
     * @param <T>
     */
    public <T> void addToRequestQueue(Request<T> request) {
        // All requests share this one tag, so they can be cancelled together through it.
        request.setTag(TAG);
        //设置请求超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, (float) 1.0));
        // The retry policy allows 3 retries with a backoff multiplier of 1.0, so Volley doubles
        // the timeout on each retry: 20 s, then 40 s, 80 s and 160 s, over at most four attempts.
        getRequestQueue().add(request);
    }
}
