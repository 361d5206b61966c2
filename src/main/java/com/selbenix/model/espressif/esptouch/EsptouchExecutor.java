/*
 * Starts one provisioning task for a given SSID and reports its results to an ESPListener. start2
 * first resolves the network's BSSID, taking it from the current connection or else from up to ten
 * Wi-Fi scans. It then builds an EsptouchTaskImpl and waits for one result on a new thread. The
 * task field is never cleared, so each executor accepts only one successful start2 call.
 */
package com.selbenix.model.espressif.esptouch;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.selbenix.model.espressif.listener.ESPListener;
import com.selbenix.model.espressif.listener.IEsptouchResult;

import java.util.ArrayList;
import java.util.List;

public class EsptouchExecutor {

  private EsptouchTask task;
  private Context context;
  
  private ESPListener listener;
  
  public EsptouchExecutor(ESPListener listener){
    this.listener = listener;
  }

  /**
   * startScan is asynchronous, so the results returned may come from an earlier scan; a null list
   * becomes empty.
   */
  private List<ScanResult> scanWifi(){
    WifiManager wifiManager = (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    wifiManager.startScan();
    List<ScanResult> scanResults = wifiManager.getScanResults();
    if(scanResults == null){
      scanResults = new ArrayList<ScanResult>();
    }
      return scanResults;
  }

  private WifiInfo currentWifiInfo(){
    WifiManager wifiManager = (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    return wifiManager.getConnectionInfo();
  }

  /**
   * Android wraps some SSIDs in double quotes, and these are stripped: "home" in quotes becomes
   * home.
   */
  private String getSsid(WifiInfo wifiInfo){
    String ssid = null;
    if(wifiInfo != null) {
      int len = wifiInfo.getSSID().length();
      if(wifiInfo.getSSID().startsWith("\"") && wifiInfo.getSSID().endsWith("\"")){
        ssid = wifiInfo.getSSID().substring(1, len-1);
      }else{
        ssid = wifiInfo.getSSID();
      }
    }
    return ssid;
  }
  
  /**
   * Tries the current connection first, then up to ten scans with 100 ms pauses, so scanning waits
   * about 900 ms in all before giving up with null.
   */
  private String findBssid(String ssid){
    WifiInfo cInfo = currentWifiInfo();
    if(cInfo != null && ssid.equals(getSsid(cInfo))){
      return cInfo.getBSSID();
    }
    for(int i=0; i<10; ++i) {
      if(i>0) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      List<ScanResult> scanResults = scanWifi();
      for(ScanResult result : scanResults) {
        if(ssid.equals(result.SSID)) {
          return result.BSSID;
        }
      }
    }
    return null;
  }
  
  /**
   * Returns false when a task already exists or no BSSID is found; the context must be stored
   * first because the scan helpers read it.
   */
  public synchronized boolean start2(String ssid,String password,Context mContext) {
    if(task != null) {
      String msg = "Esptouch1 ERROR: task is executing, do nothing else";
      Log.e("Esptouch1", msg);
      return false;
    }
    this.context = mContext;
    String bssid = findBssid(ssid);
    if(bssid == null) {
      String msg = "Esptouch1 WARN: can't get bssid by ssid";
      Log.w("Esptouch1", msg);
      return false;
    }
    task = new EsptouchTaskImpl(ssid, bssid, password, mContext);
    new Thread() {
      @Override
      public void run() {
        // Blocks this background thread until one result arrives, then calls the listener on the
        // same thread.
        List<IEsptouchResult> results = task.awaitResults(1);
        if(listener != null) listener.didReceiveResult(results);
      }
    }.start();
    return true;
  }
  
  public synchronized void stop() {
      if(task != null) {
          task.stop();
      }
  }
}
