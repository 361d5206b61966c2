package com.nordaren.core.sysInterface;

import android.content.Context;

import com.nordaren.core.model.XmLinkType;

/**
 * Pairs new cameras: sends the Wi-Fi settings, finds the camera and binds it to the account.
 */
public interface IXmBinderManager {
    void setOnBindListener(OnXmBindListener listener);

    void beginApWork(Context context, String ssid, String pwd);

    void beginJustConfigWifi(Context context, String ssid, String pwd);

    void beginWork(Context context, String ssid, String pwd, XmLinkType type);

    void beginWork(Context context, String ssid, String pwd);

    void beginLanWork(Context context, String lanKey, String deviceName);

    void beginBoYunWork(Context context, String ssid, String pwd);

    void pauseWork();

    void continueWork();

    void exitSendWork();

    void exitSearchWork();

    void exitAllWork();
}
