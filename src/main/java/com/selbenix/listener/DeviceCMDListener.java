/*
 * Declares the operations a device-management layer exposes: signing out, fetching recent logs and
 * device lists, renaming, binding, unbinding, sharing and toggling devices, pausing or resuming
 * discovery, and reading cached device and report lists plus a SettingManager.
 */
package com.selbenix.listener;

import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.util.ui.SettingManager;

import java.util.ArrayList;

public interface DeviceCMDListener {
    public void signout();

    public void getRecentLogList(int num, int arm_bean_id);

    public void setDevName(APPDeviceInfoEntity devIno, String devName, String nickName);

    /**
     * The caller passes its raw time-zone offset and a daylight-saving status along with the
     * device-list request.
     */
    public void getAllDeviceList(int timeZoneRawOffset, int daylightStatus);

    public void setDevice(APPDeviceInfoEntity devInfo);

    public void resumeDiacoverESP();

    public void pauseDiscoverESP();

    public SettingManager getSp();

    public void setUserNickName(String userNickName);

    public ArrayList<APPDeviceInfoEntity> getDeviceCache();

    public ArrayList<ReportInfoEntity> getReportCache();

    public void bindDevice(String deviceStatus, String alarmBoxTitle, String macAddress, String mTimeZoneId);

    public void unbindDevice(String arm_user_id, String account);

    public void shareDevice(String arm_user_id, String otherphone, String account);

    public void setDeviceStatus(String account, boolean b);
}
