/*
 * Keeps the app signed in to the mgr server from a background service. Two triggers call
 * connectMgr: onChange reporting a drop while the current account is not local, and a connectivity
 * broadcast reporting a connected network. The first connectivity broadcast after onCreate is
 * skipped. connectMgr runs at most once per second and retries failed sign-ins every second
 * through mHandler. When the server has stayed disconnected for MaxMgrConnectTime since
 * mConnectMgrTime, it stops retrying and broadcasts MGR_CONNECT_OUTTIME_ACTION. mConnectMgrTime is
 * shared by every path: zero means no outage is being timed.
 */
package com.calviza.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velrevia.R;
import com.calviza.util.handler.BaseHandler;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

public class MgrServerConnectService extends Service implements OnXmMgrConnectStateChangeListener {

    /**
     * Sent when the retry window runs out. No retry is queued after it, so a new attempt needs
     * another drop report or network change. A network change does not reset the clock, so it
     * broadcasts again at once while still disconnected.
     */
    public static final String MGR_CONNECT_OUTTIME_ACTION = "com.showmo.mgr.connect.outtime";
    /**
     * 60 * 1000 = 60000 ms, measured from mConnectMgrTime, the moment the drop was reported or,
     * if none was reported, the first failed sign-in.
     */
    public static final long MaxMgrConnectTime = 60 * 1000;

    private SettingManager sp;
    private NetBroadcastReceiver receiver = new NetBroadcastReceiver();
    private IXmSystem mSys;
    /**
     * Set in onCreate and cleared by the first connectivity broadcast. That broadcast is dropped
     * so the one delivered right after registration does not start a sign-in.
     */
    private boolean isFirstIn;
    private BaseHandler<MgrServerConnectService> mHandler = new BaseHandler<>(this);
    /**
     * Start of the current outage in milliseconds, with 0 meaning none is being timed.
     * onChange(false) and the first failed sign-in set it. onChange(true) and a successful sign-in
     * clear it.
     */
    private long mConnectMgrTime = 0;
    /**
     * Time of the last connectMgr run that got past the one-second throttle.
     */
    private long mLastRefreshTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mSys = XmSystem.getInstance();
        // From API 26 a notification must name an existing channel, so the channel is created
        // before the foreground notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            String id = "1";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = getString( R.string.n65_notification_chanel_name );
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel( id, name, importance );
            NotificationManager notificationManager = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
            if (notificationManager != null) {
                notificationManager.createNotificationChannel( mChannel );
            }
            Notification notification = new Notification.Builder( getApplicationContext(), id )
                    .setSmallIcon( R.drawable.ic_launcher ).build();
            startForeground(2, notification);
        }
        isFirstIn = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
        sp = SettingManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start of the service, not only the first. onDestroy undoes it.
        mSys.registerOnMgrConnectChangeListener(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSys.unregisterOnMgrConnectChangeListener(this);
        unregisterReceiver(receiver);
        // Drops any queued one-second retry so connectMgr does not run after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onChange(boolean connectState) {
        LogUtils.w("PW_SDK", "MgrServerConnectService connectState change:" + connectState);
        if (!connectState) {
            // Each reported drop restarts the clock, so the 60 s window counts from the latest
            // drop. The clock is set even for local accounts, which get no sign-in here.
            mConnectMgrTime = System.currentTimeMillis();
            if (mSys.xmGetCurAccount() != null && !mSys.xmGetCurAccount().isLocal())
                connectMgr();
        } else {
            // The connection is back, so nothing is being timed and the timeout check in
            // connectMgr is skipped.
            mConnectMgrTime = 0;
        }
    }

    private class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (isFirstIn) {
                    isFirstIn = false;
                    return;
                }
                // Only a CONNECTED state triggers a sign-in; losing the network is ignored here.
                NetworkInfo info = intent.getParcelableExtra("networkInfo");
                if (NetworkInfo.State.CONNECTED == info.getState()) {
                    //连接
                    LogUtils.w("PW_SDK", "更换网络，即将重新连接mgr服务器");
                    // Unlike onChange, no account check is made before signing in.
                    connectMgr();
                }
            }
        }
    }

    private void connectMgr() {
        // Throttle: with the last run at 4500 and now 5000, 500 < 1000 and the call is ignored. A
        // retry posted 1000 ms after a failure still passes unless another trigger ran in between.
        if (System.currentTimeMillis() - mLastRefreshTime < 1000) {
            return;
        }
        mLastRefreshTime = System.currentTimeMillis();

        // Example: drop at 10000 and a still-disconnected server at 70000 gives 60000 >=
        // MaxMgrConnectTime, so the broadcast goes out and no sign-in is attempted.
        if (mConnectMgrTime != 0 && !mSys.isXmMgrConnected()) {
            if ((System.currentTimeMillis() - mConnectMgrTime) >= MaxMgrConnectTime) {
                sendBroadcast(new Intent(MGR_CONNECT_OUTTIME_ACTION));
                return;
            }
        }

        // The sign-in is asynchronous, and its result only updates mConnectMgrTime or queues the
        // next try.
        mSys.xmMgrSignin(new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                mConnectMgrTime = 0;
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // Only the first failure starts the clock, so later failures do not push the
                // timeout back.
                if (mConnectMgrTime == 0) {
                    mConnectMgrTime = System.currentTimeMillis();
                }
                // The retry chain continues until a sign-in succeeds, the timeout check above
                // stops it, or onDestroy clears the handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectMgr();
                    }
                }, 1000);
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

}
