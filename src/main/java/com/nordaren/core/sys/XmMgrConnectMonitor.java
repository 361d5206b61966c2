/*
 * Watches the manager connection and network changes so the link can be dropped and
 * re-established. register adds a connect-state listener to XmSystem and a broadcast receiver for
 * Wi-Fi and connectivity changes; unregister removes both only after a register. The receiver
 * tracks Wi-Fi, mobile and Wi-Fi-enabled states and calls disconnectMgr on certain transitions.
 * The state listener and the sign-in callback drive checkAndReconnect, which throttles attempts
 * and sends a timeout broadcast once a disconnect has lasted a minute.
 */
package com.nordaren.core.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.log.DeviceNetworkState;
import com.nordaren.log.handler.WeakMainHandler;
import com.nordaren.common.log.LogPrinter;

public class XmMgrConnectMonitor {
    private Context context;
    XmSystem xmSystem;

    WeakMainHandler<XmMgrConnectMonitor> mainHandler;
    private OnXmMgrConnectStateChangeListener connectListener = new MgrConnectStateListener(this);
    /**
     * Time of the last disconnect in ms, or 0 while connected; written by the state listener and
     * the sign-in callback.
     */
    long disconnectedAt = 0;
    /**
     * Time of the last check that went ahead, used to hold reconnect checks to one per second.
     */
    private long lastCheckAt = 0;
    private boolean registered = false;
    /**
     * wifiState, mobileState and wifiEnabledState each use 0 for not yet seen, 1 for up and 2 for
     * down; transitions between 1 and 2 decide when disconnectMgr is called.
     */
    private int wifiState = 0;
    private int mobileState = 0;
    private int wifiEnabledState = 0;
    private DeviceNetworkState networkStatus;
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();


    public XmMgrConnectMonitor(Context context) {
        this.context = context;
        networkStatus = new DeviceNetworkState(this.context);
        // Cast to XmSystem to reach its package-level members, such as connectMgr and the listener
        // registration.
        xmSystem = (XmSystem) XmSystem.getInstance();
        // Main-looper handler; the sign-in callback posts its delayed retries through it.
        mainHandler = new WeakMainHandler<>(this, Looper.getMainLooper());
    }

    public void register(){
        // Each call registers both the listener and the receiver again; the registered flag only
        // records that a register happened, so unregister does nothing before the first one.
        xmSystem.registerOnMgrConnectChangeListener(connectListener);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(networkReceiver, iFilter);

        registered = true;
    }
    public void unregister() {
        if (registered){
            xmSystem.unregisterOnMgrConnectChangeListener(connectListener);
            context.unregisterReceiver(networkReceiver);;
        }
        registered = false;
    }


    final void checkAndReconnect() {
        // Example: a call 400 ms after the last check returns at once without updating
        // lastCheckAt, so the throttle window is not extended.
        long deltaTime = System.currentTimeMillis() - lastCheckAt;
        if (deltaTime < 1000) {
            return;
        }
        lastCheckAt = System.currentTimeMillis();
        // Example: a disconnect at 0 s that is still down at 61 s gives 61000 ≥ 60000, so the
        // timeout broadcast is sent and no reconnect is tried; at 30 s it reconnects instead.
        if (disconnectedAt != 0 && !xmSystem.isXmMgrConnected() && System.currentTimeMillis() - disconnectedAt >= 60 * 1000) {
            context.sendBroadcast(new Intent("com.showmo.mgr.connect.outtime"));
            return;
        }
        // A new callback is made for each attempt; on failure it posts another call to this method
        // one second later.
        xmSystem.connectMgr(new MgrSigninCallback(this));
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                LogPrinter.debug("NetWorkChange","==CHANGED_ACTION=== "+networkStatus.isWifiConnected()+" "+networkStatus.isMobileConnected());
                if (networkStatus.isWifiConnected()) {
                    // Wi-Fi coming up while it was last seen down and mobile was up means traffic
                    // moved from mobile to Wi-Fi, and the manager connection is dropped.
                    if (wifiState == 2&&mobileState==1){
                        xmSystem.disconnectMgr();
                    }
                    wifiState = 1;
                } else {
                    // Wi-Fi going from connected to not connected drops the manager connection.
                    if (wifiState == 1){
                        xmSystem.disconnectMgr();
                    }
                    wifiState = 2;
                }
                if (networkStatus.isMobileConnected()) {
                    mobileState = 1;
                } else {
                    // Mobile data going from connected to not connected drops the connection as
                    // well.
                    if (mobileState == 1){
                        xmSystem.disconnectMgr();
                    }
                    mobileState = 2;
                }

            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                LogPrinter.debug("NetWorkChange","==WIFI_STATE_CHANGED_ACTION=== "+networkStatus.isWifiEnabled()+" "+networkStatus.getWifiState());
                if (networkStatus.isWifiEnabled()) {
                    wifiEnabledState = 1;
                } else {
                    // Wi-Fi being switched off after it was seen on drops the connection.
                    if (wifiEnabledState == 1) xmSystem.disconnectMgr();
                    wifiEnabledState = 2;
                }
            }else if (intent.getAction( ).equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
                ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // getNetworkInfo may return null for a network type the device lacks; a null entry
                // leaves that link counted as disconnected.
                NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // 3G/GPRS   0
                // wifi      1

                boolean isWifiDisconnected = true;
                // DISCONNECTED and UNKNOWN count as down; any other state, including CONNECTING,
                // counts as up.
                if (wifi !=null && (wifi != null && (wifi.getState() == State.DISCONNECTED || wifi.getState() == State.UNKNOWN))){
                    isWifiDisconnected = true;
                }else if (wifi != null){
                    isWifiDisconnected = false;
                }

                boolean isMobileDisconnected = true;
                if (gprs != null && (gprs != null && (gprs.getState() == State.DISCONNECTED || gprs.getState() == State.UNKNOWN))){
                    isMobileDisconnected = true;
                }else if (gprs!=null){
                    isMobileDisconnected= false;
                }

                LogPrinter.debug("NetWorkChange","===xmMgrDisconnectOld isWifiDisconnected:"+isWifiDisconnected+" isMobileDisconnected:"+isMobileDisconnected);
                // The connection is dropped only when both links count as down, e.g. Wi-Fi
                // DISCONNECTED and no mobile network info.
                if (isWifiDisconnected&& isMobileDisconnected){
                    xmSystem.disconnectMgr();
                }
            }
        }
    }

}
