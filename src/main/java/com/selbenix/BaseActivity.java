/*
 * Acts as the base class for the app's screens. It wraps two device SDKs held as static fields on
 * CrashApplication, and it turns their listener callbacks into empty hook methods that subclasses
 * override. Each request method checks that its SDK instance is non-null and forwards its
 * arguments. With no instance, a request does nothing and a getter returns its fallback: an empty
 * list, null or 1. Each onResume hands this instance's three listeners to the SDKs that exist, and
 * each listener method calls a did... hook on this activity. exit and doExit add a
 * press-twice-to-quit flow that shuts the SDKs down and kills the process.
 */
package com.selbenix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.widget.Toast;

import com.velrevia.R;
import com.velrevia.sdk.VelreViaSDK;
import com.calviza.listener.CalviZaSDKAdapteListener;
import com.calviza.listener.CalviZaSDKListener;
import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.DoorSensorCallLog;
import com.selbenix.sdk.entity.DoorSensorTradeEntity;
import com.selbenix.sdk.entity.OutletEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.listener.AccountAdapterListener;
import com.selbenix.sdk.listener.AccountListener;
import com.selbenix.sdk.listener.DeviceResponseAdapterListener;
import com.selbenix.sdk.listener.DeviceResponseListener;
import com.selbenix.sdk.util.ui.DialogUtils;
import com.selbenix.sdk.util.ui.LogUtils;
import com.selbenix.sdk.util.ui.SettingManager;
import com.elnodor.base.CrashApplication;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    protected APPDeviceInfoEntity appDevice;
    /**
     * Subclasses own the showing of this dialog. onDestroy passes it to DialogUtils.dismissDialog,
     * so a dialog still open when the screen is destroyed is closed along with it.
     */
    public ProgressDialog pDialog;
    /**
     * Set true by the first exit() call and reset by a delayed Runnable two seconds later. While
     * it is true, the next exit() goes straight to doExit.
     */
    private boolean isExit = false;

    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before touching it.
     */
    public SettingManager settingManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingManager = SettingManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are handed over on every resume rather than once in onCreate. That way the
        // SDKs receive the listeners of whichever BaseActivity subclass is coming to the front,
        // and that screen's hooks get the later callbacks.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.setDeviceListener(deviceResponseListener);
            CrashApplication.sSelbenixWifiSDK.setAccountListener(mAccountListener);
        }
        // The two SDK fields are checked independently, so one may be present while the other is
        // null, and only the present one gets a listener.
        if (CrashApplication.sPuweiSDK != null){
            CrashApplication.sPuweiSDK.setCalviZaSDKListener(mCalviZaSDKListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissal is tied to destruction, not to onPause, so a dialog survives the screen going
        // to the background.
        DialogUtils.dismissDialog(pDialog);
    }

    //==========获取缓存==========
    public ArrayList<APPDeviceInfoEntity> getSuperDeviceCache(){
        // The new empty list is only the fallback when there is no SDK instance. Otherwise the
        // reference is replaced by whatever getSuperDeviceCache returns, and callers get that
        // object directly.
        ArrayList<APPDeviceInfoEntity> deviceEntityList = new  ArrayList<>();
        if (CrashApplication.sSelbenixWifiSDK != null) {
            deviceEntityList = CrashApplication.sSelbenixWifiSDK.getSuperDeviceCache();
        }
        return deviceEntityList;
    }

    public ArrayList<ReportInfoEntity> getSuperReportCache(){
        // Same fallback pattern as the device cache: an empty list without an SDK, otherwise the
        // SDK's own result.
        ArrayList<ReportInfoEntity> reportEntityList = new  ArrayList<>();
        if (CrashApplication.sSelbenixWifiSDK != null) {
            reportEntityList = CrashApplication.sSelbenixWifiSDK.getSuperReportCache();
        }
        return reportEntityList;
    }

    //--------注册账户--------
    /**
     * 获取注册验证码
     */
    public void getRegistVerifyCode(String phone){
        // The method returns nothing. Any outcome comes back later through the listeners set in
        // onResume, and mAccountListener routes a verify-code result to didGetRegistVerifyCode.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.getRegistVerifyCode(phone);
        }
    }

    /**
     * 通过手机号注册
     */
    public void registByPhone(String phone, String verifyCode, String pwd){
        // A registration result reaching mAccountListener is forwarded to didRegistByPhone with
        // its code and status.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.registByPhone(phone, verifyCode, pwd);
        }
    }

    /**
     * 通过邮箱注册
     */
    public void registByEmail(String email, String pwd){
        // Unlike the phone path, no verification code is passed. The email and password go through
        // as given.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.registByEmail(email, pwd);
        }
    }

    //------重设账户密码------
    /**
     * 获取重设密码验证码
     */
    public void getResetVerifyCode(String phone){
        // A reset verify-code result reaching mAccountListener is forwarded to
        // didGetResetVerifyCode.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.getResetVerifyCode(phone);
        }
    }

    /**
     * 通过手机号重设密码
     */
    public void resetByPhone(String phone, String verifyCode, String pwd){
        // A reset-by-phone result is forwarded by mAccountListener to didResetByPhone.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.resetByPhone(phone, verifyCode, pwd);
        }
    }

    /**
     * 通过邮箱重设密码
     */
    public void resetByEmail(String email, String pwd){
        // A reset-by-email result is forwarded by mAccountListener to didResetByEmail.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.resetByEmail(email, pwd);
        }
    }

    //--------设置TCP服务器--------
    public void initTCP(String ip, int port, boolean encrypt){
        // ip, port and encrypt are passed through without any check here. None of the listeners in
        // this class has a hook named for this call.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.initTCP(ip, port, encrypt);
        }
    }

    /**
     * 登录
     */
    public void login(String phoneOrEmail, String pwd){
        // The login reply arrives in deviceResponseListener.didSuperLogin, which calls didLogin
        // with only part of its fields.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.login(phoneOrEmail, pwd);
        }
    }

    /**
     * 登出
     */
    public void logout(){
        // A logout reply arrives in didSuperLogout and reaches didLogout with the account and
        // password fields as its last two arguments.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.logout();
        }
    }

    /**
     * 获取所有绑定的设备列表与状态
     */
    public void getSuperAllDeviceList(int page, int pageSize){
        // page and pageSize are forwarded unchanged. The device list reply reaches
        // didGetAllDecides_APP, both for server results and for devices found on the local
        // network.
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.getAllDeviceList(page, pageSize);
        }
    }

    //==========获取记录==========
    public void getSuperRecentLogList(int page, int pageSize){
        // Paging values pass through unchanged. Replies go through didSuperGetRecentLogList to
        // didGetRecentLogList.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.getRecentLogList(page, pageSize);
        }
    }

    //==========设置用户信息==========
    public void setSuperUserPwd(String oldPwd, String newPwd){
        // Both passwords are forwarded as given. A reply reaches didSetUserPwd with code and
        // status only.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.setUserPwd(oldPwd, newPwd);
        }
    }

    public void setSuperUserNickname(String nickname){
        // The reply hook didSetUserNickName also receives the new nickname, so a subclass can
        // update its display without keeping its own copy.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.setUserNickname(nickname);
        }
    }

    //==========设备相关==========
    public void bindSuperDevice(String deviceAdmin, String deviceKey, String deviceType, String deviceName){
        // This four-argument overload and the two-argument one below call different SDK overloads.
        // Replies from both reach didBindDevice with the bound device entity.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.bindDevice(deviceAdmin, deviceKey, deviceType, deviceName);
        }
    }

    public void bindSuperDevice(String deviceAdmin, String deviceName){
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.bindDevice(deviceAdmin, deviceName);
        }
    }

    public void unbindSuperDevice(String deviceAdmin, String deviceObject){
        // The reply reaches didUnbindDevice with the affected device entity.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.unbindDevice(deviceAdmin, deviceObject);
        }
    }

    public void shareSuperDevice(String deviceAdmin,String deviceObject, String friendPhone){
        // A reply from this SDK arrives as didSuperShareDevice and goes to the three-argument
        // didShareDevice.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.shareDevice(deviceAdmin, deviceObject, friendPhone);
        }
    }

    public void setDeviceName(APPDeviceInfoEntity device, String oldName, String newName){
        // Both the old and new names are sent. The reply hook didSetDeviceName receives them back
        // along with the device ID.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.setDeviceName(device, oldName, newName);
        }
    }

    public void setCurrentDevice(APPDeviceInfoEntity deviceInfo){
        // The current device is stored in the SDK, not in this activity, so getCurrentDevice reads
        // it back from there and it is shared by every screen using the same SDK instance.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.setCurrentDevice(deviceInfo);
        }
    }

    public void setPushFile(int isOpen, String deviceAdmin){
        // isOpen is an int flag passed through unchanged together with the device admin account.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.setPushFile(isOpen, deviceAdmin);
        }
    }

    public void setSuperDeviceStatus(String adminUser, boolean open){
        // Calls the SDK's setDeviceStatusExt. The matching listener callback forwards its on0off1
        // string and adminUser to didSetDeviceStatusExt.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.setDeviceStatusExt(adminUser, open);
        }
    }

    public APPDeviceInfoEntity getCurrentDevice(){
        // Stays null when there is no SDK instance, so callers must handle a null device as well
        // as an unset one.
        APPDeviceInfoEntity deviceInfo = null;
        if (CrashApplication.sSelbenixWifiSDK != null){
            deviceInfo = CrashApplication.sSelbenixWifiSDK.getCurrentDevice();
        }
        return deviceInfo;
    }

    //==========门磁相关==========
    public void getDoorSensorInfo(APPDeviceInfoEntity entity){
        // The door sensor info reply hands didGetDoorSensorInfo the raw JSONObject together with
        // the entity. Parsing it is left to the subclass.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.getDoorSensorInfo(entity);
        }
    }

    public void setDoorSensorInfo(APPDeviceInfoEntity entity){
        // The entity itself carries the settings to write. No separate parameters are taken.
        if (CrashApplication.sSelbenixWifiSDK != null){
            CrashApplication.sSelbenixWifiSDK.setDoorSensorInfo(entity);
        }
    }

    public void getDoorSensorCall(APPDeviceInfoEntity entity){
        if (CrashApplication.sSelbenixWifiSDK != null){
            // The call-phone list reply reaches didGetDoorSensorCall as an ArrayList of
            // WD3CallPhone for the given admin user.
            CrashApplication.sSelbenixWifiSDK.getDoorSensorCall(entity);
        }
    }

    public void setDoorSensorCall(APPDeviceInfoEntity entity, WD3CallPhone callPhone){
        if (CrashApplication.sSelbenixWifiSDK != null){
            // The reply hook didSetDoorSensorCall receives the WD3CallPhone back with the admin
            // user.
            CrashApplication.sSelbenixWifiSDK.setDoorSensorCall(entity, callPhone);
        }
    }

    public void getDoorSensorCallLogs(APPDeviceInfoEntity entity, int page){
        if (CrashApplication.sSelbenixWifiSDK !=null){
            // Only the page number is sent. The page size is not chosen here.
            CrashApplication.sSelbenixWifiSDK.getDoorSensorCallLogs(entity, page);
        }
    }

    public void getDoorSensorTradeLogs(APPDeviceInfoEntity entity, int page){
        if (CrashApplication.sSelbenixWifiSDK !=null){
            // Paging here works together with getWD3TradeLogPageIndex, which reports the SDK's
            // current trade-log page.
            CrashApplication.sSelbenixWifiSDK.getDoorSensorTradeLogs(entity, page);
        }
    }

    public int getWD3TradeLogPageIndex(){
        // Defaults to 1 when there is no SDK instance, so paging logic built on this value starts
        // at the first page.
        int index = 1;
        if (CrashApplication.sSelbenixWifiSDK !=null){
            index = CrashApplication.sSelbenixWifiSDK.getWD3TradeLogPageIndex();
        }
        return index;
    }

    public ArrayList<DoorSensorTradeEntity> getSuperTradeLogCache(){
        // Returns an empty list without an SDK, otherwise whatever trade log list the SDK holds in
        // its cache.
        ArrayList<DoorSensorTradeEntity> tradeLogList = new  ArrayList<>();
        if (CrashApplication.sSelbenixWifiSDK != null) {
            tradeLogList = CrashApplication.sSelbenixWifiSDK.getSuperTradeLogCache();
        }
        return tradeLogList;
    }

    //==========通用命令==========

    public void sendCustomCMD(String key, Map<String, Object> extParams){
        // Forwards the command key and parameter map unchanged. Nothing here validates the key or
        // inspects the map.
        if (CrashApplication.sSelbenixWifiSDK !=null){
            CrashApplication.sSelbenixWifiSDK.sendCustomCMD(key, extParams);
        }
    }

    public void setKeyboardSound(APPDeviceInfoEntity entity, int status){
        // status is forwarded as an int with no range check, as in the setters that follow. The
        // reply hook didSetKeyboardSound gets the resulting value as isOpen along with the device
        // ID.
        if (CrashApplication.sSelbenixWifiSDK !=null){
            CrashApplication.sSelbenixWifiSDK.setKeyboardSound(entity, status);
        }
    }

    public void setReadyToArm(APPDeviceInfoEntity entity, int status){
        // The reply reaches didSetReadyToArm with adminUser, deviceID and isOpen.
        if (CrashApplication.sSelbenixWifiSDK !=null){
            CrashApplication.sSelbenixWifiSDK.setReadyToArm(entity, status);
        }
    }

    public void setPanelLockKey(APPDeviceInfoEntity entity, int status){
        // The reply reaches didSetPanelLockKey with adminUser, deviceID and isOpen.
        if (CrashApplication.sSelbenixWifiSDK !=null){
            CrashApplication.sSelbenixWifiSDK.setPanelLockKey(entity, status);
        }
    }

    public void setOutletStatus(APPDeviceInfoEntity entity, int num, int status){
        // num and status both pass through unchecked. The reply hook didSetOutletStatus gets num
        // back with isOpen, so a subclass can tell which outlet changed.
        if (CrashApplication.sSelbenixWifiSDK !=null){
            CrashApplication.sSelbenixWifiSDK.setOutletStatus(entity, num, status);
        }
    }

    public void setSensorAddOrDel(APPDeviceInfoEntity entity, int type, int command){
        // type and command are forwarded as given. This class has no reply hook named for this
        // request.
        if (CrashApplication.sSelbenixWifiSDK !=null){
            CrashApplication.sSelbenixWifiSDK.setSensorAddOrDel(entity, type, command);
        }
    }

    public void setSirenStatus(APPDeviceInfoEntity entity, int status){
        // The reply reaches didSetSirenStatus with adminUser, deviceID and isOpen.
        if (CrashApplication.sSelbenixWifiSDK !=null){
            CrashApplication.sSelbenixWifiSDK.setSirenStatus(entity, status);
        }
    }

    /**
     * Built on the adapter class so only the six account callbacks are overridden. Each forwards
     * code and status unchanged to the same-named hook on this activity.
     */
    protected AccountListener mAccountListener = new AccountAdapterListener() {

        @Override
        public void didGetRegistVerifyCode(int code, String status) {
            BaseActivity.this.didGetRegistVerifyCode(code, status);
        }

        @Override
        public void didRegistByPhone(int code, String status) {
            BaseActivity.this.didRegistByPhone(code, status);
        }

        @Override
        public void didRegistByEmail(int code, String status) {
            BaseActivity.this.didRegistByEmail(code, status);
        }

        @Override
        public void didGetResetVerifyCode(int code, String status) {
            BaseActivity.this.didGetResetVerifyCode(code, status);
        }

        @Override
        public void didResetByPhone(int code, String status) {
            BaseActivity.this.didResetByPhone(code, status);
        }

        @Override
        public void didResetByEmail(int code, String status) {
            BaseActivity.this.didResetByEmail(code, status);
        }
    };

    /**
     * Most callbacks here pass their arguments straight through. Several drop fields or hand them
     * to hook parameters with different names, so check the forwarding line before relying on a
     * hook's parameter names.
     */
    protected DeviceResponseListener deviceResponseListener = new DeviceResponseAdapterListener(){
        @Override
        public void didSuperLogout(int code, String status, String account, String pwd) {
            // account and pwd fill didLogout's adminId and sessionID positions, in that order.
            BaseActivity.this.didLogout(code, status, account, pwd);
        }

        @Override
        public void didSuperLogin(int code, String status, String account, String nickname, String type, String adminId, boolean isOnline, int doorSensorCount, SparseArray<String> PushFile) {
            // Arguments go by position: account, nickname and type fill didLogin's adminId,
            // sessionID and endTime. adminId, isOnline, doorSensorCount and PushFile are not
            // passed on.
            BaseActivity.this.didLogin(code, status, account, nickname, type);
        }

        @Override
        public void didSuperEventResponse(ReportInfoEntity reportInfo) {
            BaseActivity.this.didEventResponse(reportInfo);
        }

        @Override
        public void didSuperGetAllDecides_APP(int code, String status, int page, int totalPage, int totalCount,
                                              int status_WebOrLan, int code1, int ext, ArrayList<APPDeviceInfoEntity> deviceInfoList) {
            // -1 marks devices found on the local network rather than from the server
            if (code1 == -1) {
                // The two branches differ only in the log message. Both reach the same hook, and
                // code1 itself is not forwarded.
                LogUtils.w("BaseActivity#didSuperGetAllDecides_APP","局域网发现ESP设备回调");
            } else {
                LogUtils.w("BaseActivity#didSuperGetAllDecides_APP","服务器获取设备回调");
            }
            // Arguments go by position: page, totalPage and totalCount fill the hook's first three
            // int parameters, named totalCount, page and totalPage. ext and code1 are dropped.
            BaseActivity.this.didGetAllDecides_APP(code, status, page, totalPage, totalCount,status_WebOrLan,deviceInfoList);
        }

        @Override
        public void didSuperGetRecentLogList(int code, String status, int page, int totalPage, int totalCount,
                                             int status_WebOrLan, int code1, int ext, ArrayList<ReportInfoEntity> reportInfoList) {
            // Same positional mapping as the device list: page, totalPage, totalCount into
            // totalCount, page, totalPage. code1 and ext are dropped.
            BaseActivity.this.didGetRecentLogList(code, status, page, totalPage, totalCount, status_WebOrLan, reportInfoList);
        }

        @Override
        public void didSuperServerParamSetError(int type) {
            BaseActivity.this.didServerParamSetError(type);
        }

        @Override
        public void didSuperSetUserPwd(int code, String status) {
            BaseActivity.this.didSetUserPwd(code, status);
        }

        @Override
        public void didSuperSetUserNickName(int code, String status, String newNickName) {
            BaseActivity.this.didSetUserNickName(code, status, newNickName);
        }

        @Override
        public void didSuperBindDevice(int code, String status, APPDeviceInfoEntity deviceInfo) {
            BaseActivity.this.didBindDevice(code, status, deviceInfo);
        }

        @Override
        public void didSuperUnbindDevice(int code, String status, APPDeviceInfoEntity deviceInfo) {
            BaseActivity.this.didUnbindDevice(code, status, deviceInfo);
        }

        @Override
        public void didSuperShareDevice(int code, String status, APPDeviceInfoEntity deviceInfo) {
            BaseActivity.this.didShareDevice(code, status, deviceInfo);
        }

        @Override
        public void didSuperSetDeviceName(int code, String status, String oldName, String newName, String deviceID) {
            BaseActivity.this.didSetDeviceName(code, status, oldName, newName, deviceID);
        }

        @Override
        public void didSuperSetEventSound(int code, String status, int isOpen, String adminUser) {
            BaseActivity.this.didPushSetEventSound(code, status, isOpen, adminUser);
        }

        @Override
        public void didSuperSetDeviceStatusExt(int code, String status, String extra, String adminUser, String on0off1) {
            // extra is dropped. The order is swapped so on0off1 comes before adminUser, matching
            // the hook's own parameter order.
            BaseActivity.this.didSetDeviceStatusExt(code, status, on0off1, adminUser);
        }

        @Override
        public void didSuperGetDoorSensorInfo(int code, String status, JSONObject jsonObject, APPDeviceInfoEntity deviceInfo) {
            BaseActivity.this.didGetDoorSensorInfo(code, status, jsonObject, deviceInfo);
        }

        @Override
        public void didSuperSetDoorSensorCall(int code, String status, String adminUser, WD3CallPhone callPhone) {
            BaseActivity.this.didSetDoorSensorCall(code, status, adminUser, callPhone);
        }

        @Override
        public void didSuperGetDoorSensorCall(int code, String status, String adminUser, ArrayList<WD3CallPhone> CallPhoneList) {
            BaseActivity.this.didGetDoorSensorCall(code, status, adminUser, CallPhoneList);
        }

        @Override
        public void didSuperGetDoorSensorCallLogs(int code, String status, int page, int totalPage, int totalCount,
                                                  int status_WebOrLan, int code1, String ext, ArrayList<DoorSensorCallLog> doorSensorCallLogList) {
            // page and totalPage are dropped. The hook receives ext first, then totalCount,
            // status_WebOrLan, code1 and the log list.
            BaseActivity.this.didGetDoorSensorCallLogs(code, status, ext, totalCount, status_WebOrLan, code1, doorSensorCallLogList);
        }

        @Override
        public void didSuperWechatPayUpload(int code, String status, String cardID, String payCode, double outDoorMoney) {
            BaseActivity.this.didWechatPayUpload(code, status, cardID, payCode, outDoorMoney);
        }

        @Override
        public void didSuperGetDoorSensorTradeLogs(int code, String status, int page, int totalPage, int totalCount,
                                                   int status_WebOrLan, int code1, String ext, double balance, ArrayList<DoorSensorTradeEntity> dorSensorTradeList) {
            // page and totalPage are dropped. totalCount is moved ahead of ext, and balance is
            // passed alongside the trade list.
            BaseActivity.this.didGetDoorSensorTradeLogs(code, status, totalCount, ext, status_WebOrLan, code1, balance, dorSensorTradeList);
        }

        @Override
        public void didSuperCustom(ResponseEntity entity) {
            // The ResponseEntity reaches the hook unchanged. No fields are unpacked here.
            BaseActivity.this.didSuperCustom(entity);
        }

        @Override
        public void didSuperSetKeyboardSound(int code, String status, String adminUser, String deviceID, int isOpen) {
            BaseActivity.this.didSetKeyboardSound(code, status, adminUser, deviceID, isOpen);
        }

        @Override
        public void didSuperSetReadyToArm(int code, String status, String adminUser, String deviceID, int isOpen) {
            BaseActivity.this.didSetReadyToArm(code, status, adminUser, deviceID, isOpen);
        }

        @Override
        public void didSuperSetPanelLockKey(int code, String status, String adminUser, String deviceID, int isOpen) {
            BaseActivity.this.didSetPanelLockKey(code, status, adminUser, deviceID, isOpen);
        }

        @Override
        public void didSuperSetW11OutletName(int code, String status, String oldName, String newName,
                                             String adminUser, OutletEntity outletInfo) {
            // Forwarded with all six arguments in the same order.
            BaseActivity.this.didSuperSetW11OutletName(code, status, oldName, newName, adminUser, outletInfo);
        }

        @Override
        public void didSuperGetAllNames(int code, String status, String adminUser, JSONArray sensorList,
                                        JSONArray outletList) {
            // Both JSONArray lists are handed over unparsed.
            BaseActivity.this.didSuperGetAllNames(code, status, adminUser, sensorList, outletList);
        }

        @Override
        public void didSuperSetOutletStatus(int code, String status, String adminUser, String deviceID, int num, int isOpen) {
            BaseActivity.this.didSetOutletStatus(code, status, adminUser, deviceID, num, isOpen);
        }

        @Override
        public void didSuperSetSensorName(int code, String status, String adminUser, int num, String deivceID) {
            // The parameter name deivceID is kept as is through to the hook.
            BaseActivity.this.didSuperSetSensorName(code, status, adminUser, num, deivceID);
        }

        @Override
        public void didSuperSetSirenStatus(int code, String status, String adminUser, String deviceID, int isOpen) {
            BaseActivity.this.didSetSirenStatus(code, status, adminUser, deviceID, isOpen);
        }

        @Override
        public void didSuperGetDeviceStatus(int code, String status, String deviceID, String ext, int status_WebOrLan) {
            // Arguments go by position: deviceID, ext and status_WebOrLan fill
            // didGetOrSetDeviceStatus's adminUser, deviceID and isOpen parameters.
            BaseActivity.this.didGetOrSetDeviceStatus(code, status, deviceID, ext, status_WebOrLan);
        }
    };

    /**
     * CalviZa callbacks are forwarded one to one with their arguments unchanged.
     */
    protected CalviZaSDKListener mCalviZaSDKListener = new CalviZaSDKAdapteListener(){
        @Override
        public void onLoginAccount(boolean success, XmAccount xmAccount, XmErrInfo xmErrInfo) {
            BaseActivity.this.didLoginAccount(success, xmAccount, xmErrInfo);
        }

        @Override
        public void onLoginMgr(boolean success, XmErrInfo xmErrInfo) {
            BaseActivity.this.didLoginMgr(success, xmErrInfo);
        }

        @Override
        public void onSmartConfigBind(boolean success, XmDevice xmDevice, int i, String s, String s1, XmErrInfo xmErrInfo) {
            BaseActivity.this.didSmartConfigBind(success, xmDevice, i, s, s1, xmErrInfo);
        }

        @Override
        public void onLanSearchStart(boolean success, XmErrInfo xmErrInfo) {
            BaseActivity.this.didLanSearchStart(success, xmErrInfo);
        }

        @Override
        public void onLanSearchResult(boolean success, List<XmDevice> xmDeviceList, XmErrInfo xmErrInfo) {
            BaseActivity.this.didLanSearchResult(success, xmDeviceList, xmErrInfo);
        }

        @Override
        public void onLanConfigBind(boolean success, XmDevice xmDevice, int i, String s, String s1, XmErrInfo xmErrInfo) {
            BaseActivity.this.didLanConfigBind(success, xmDevice, i, s, s1, xmErrInfo);
        }

        @Override
        public void onDeleteDevice(boolean success, XmErrInfo xmErrInfo) {
            BaseActivity.this.didDeleteDevice(success, xmErrInfo);
        }

        @Override
        public void onDeleteShareDevice(boolean success, XmErrInfo xmErrInfo) {
            BaseActivity.this.didDeleteShareDevice(success, xmErrInfo);
        }

        @Override
        public void onShareDevice(boolean success, XmErrInfo xmErrInfo) {
            // This resolves to the (boolean, XmErrInfo) overload of didShareDevice, not the
            // three-argument one used by the Selbenix listener. A subclass must override the
            // overload that belongs to the SDK it uses.
            BaseActivity.this.didShareDevice(success, xmErrInfo);
        }

        @Override
        public void onGetDeviceSharedUsers(boolean success, List<XmSharedUserInfo> xmSharedUserList, XmErrInfo xmErrInfo) {
            BaseActivity.this.didGetDeviceSharedUsers(success, xmSharedUserList, xmErrInfo);
        }

        @Override
        public void onGetDeviceList(boolean success, List<XmDevice> xmDeviceList, XmErrInfo xmErrInfo) {
            BaseActivity.this.didGetDeviceList(success, xmDeviceList, xmErrInfo);
        }

        @Override
        public void onGetPlaybackFiles(boolean success, List<XmRemoteFile> xmRemoteFileList, XmErrInfo xmErrInfo) {
            BaseActivity.this.didGetPlaybackFiles(success, xmRemoteFileList, xmErrInfo);
        }

        @Override
        public void onGetDevOnlineState(boolean success, XmErrInfo xmErrInfo) {
            BaseActivity.this.didGetDevOnlineState(success, xmErrInfo);
        }

        @Override
        public void onGetDevOnlineStateResult(boolean success, int i) {
            BaseActivity.this.didGetDevOnlineStateResult(success, i);
        }

        @Override
        public void onGetDeviceVersion(boolean success, XmDeviceVersion xmDeviceVersion, XmErrInfo xmErrInfo) {
            BaseActivity.this.didGetDeviceVersion(success, xmDeviceVersion, xmErrInfo);
        }
    };
//----------回调函数------▽▽▽▽▽▽▽▽▽------
    public void didGetRegistVerifyCode(int code, String status){}

    /**
     * Every hook in this block has an empty body, so a result whose hook is not overridden is
     * simply discarded. Subclasses override only the hooks for requests they make.
     */
    public void didRegistByPhone(int code, String status){}

    public void didRegistByEmail(int code, String status){}

    public void didGetResetVerifyCode(int code, String status){}

    public void didResetByPhone(int code, String status){}

    public void didResetByEmail(int code, String status){}

    public void didLogout(int code, String status, String adminId, String sessionID){}

    public void didLogin(int code, String status, String adminId, String sessionID, String endTime){}

    public void didEventResponse(ReportInfoEntity reportInfo){}

    /**
     * Parameter names here do not follow the order in which deviceResponseListener passes values;
     * see the forwarding line for which value lands where.
     */
    public void didGetAllDecides_APP(int code, String status, int totalCount, int page, int totalPage, int status_WebOrLan, ArrayList<APPDeviceInfoEntity> deviceInfoList){}

    public void didGetRecentLogList(int code, String status, int totalCount, int page, int totalPage, int status_WebOrLan, ArrayList<ReportInfoEntity> reportInfoList){}

    public void didServerParamSetError(int type){}

    public void didSetUserPwd(int code, String status){}

    public void didSetUserNickName(int code, String status, String newNickName){}

    public void didBindDevice(int code, String status, APPDeviceInfoEntity deviceInfo){}

    public void didUnbindDevice(int code, String status, APPDeviceInfoEntity deviceInfo){}

    public void didShareDevice(int code, String status, APPDeviceInfoEntity deviceInfo){}

    public void didSetDeviceName(int code, String status, String oldName, String newName, String deviceID){}

    public void didPushSetEventSound(int code, String status, int isOpen, String adminUser){}

    public void didSetDeviceStatusExt(int code, String status, String on0off1, String adminUser){}

    public void didGetDoorSensorInfo(int code, String status, JSONObject jsonObject, APPDeviceInfoEntity deviceInfo){}

    public void didSetDoorSensorCall(int code, String status, String adminUser, WD3CallPhone callPhone){}

    public void didGetDoorSensorCall(int code, String status, String adminUser, ArrayList<WD3CallPhone> callPhoneList){}

    public void didGetDoorSensorCallLogs(int code, String status, String ext, int totalCount,
                                         int status_WebOrLan, int code1, ArrayList<DoorSensorCallLog> doorSensorCallLogList){}

    public void didWechatPayUpload(int code, String status, String cardID, String payCode, double outDoorMoney){}

    public void didGetDoorSensorTradeLogs(int code, String status, int totalCount, String ext,
                                          int status_WebOrLan, int code1, double balance, ArrayList<DoorSensorTradeEntity> doorSensorTradeList){}

    /**
     * Also the name of the listener method that calls it. Inside the anonymous listener, the call
     * is qualified with BaseActivity.this so it reaches this method and does not recurse.
     */
    public void didSuperCustom(ResponseEntity entity){}

    public void didSetKeyboardSound(int code, String status, String adminUser, String deviceID, int isOpen){}

    public void didSetReadyToArm(int code, String status, String adminUser, String deviceID, int isOpen){}

    public void didSetPanelLockKey(int code, String status, String adminUser, String deviceID, int isOpen){}

    public void didSuperSetW11OutletName(int code, String status, String oldName, String newName,
                                         String adminUser, OutletEntity outletInfo){}

    public void didSuperGetAllNames(int code, String status, String adminUser, JSONArray sensorList, JSONArray outletList){}

    public void didSetOutletStatus(int code, String status, String adminUser, String deviceID, int num, int isOpen){}

    public void didSuperSetSensorName(int code, String status, String adminUser, int num, String deivceID){}

    public void didSetSirenStatus(int code, String status, String adminUser, String deviceID, int isOpen){}

    /**
     * Fed only by didSuperGetDeviceStatus, whose values arrive by position rather than by matching
     * names.
     */
    public void didGetOrSetDeviceStatus(int code, String status, String adminUser, String deviceID, int isOpen){}

//----------回调函数------△△△△-------
    public void exit() {
        // Example: presses at 0 s and 1.5 s exit, because isExit is still true at the second
        // press. Presses at 0 s and 2.5 s do not, because the Runnable reset isExit at 2 s, so the
        // second press shows the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getResources().getString(R.string.kr_press_again_to_exit), Toast.LENGTH_SHORT).show();
            // Handler() binds to the calling thread's Looper, so exit must be called from a thread
            // that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            doExit();
        }
    }

    public void doExit(){
        // VelreViaSDK.uninit runs unconditionally. The other two SDKs are uninitialised only if
        // their static fields are non-null.
        VelreViaSDK.uninit();
        if (CrashApplication.sSelbenixWifiSDK != null) {
            CrashApplication.sSelbenixWifiSDK.uninit();
        }
        if (CrashApplication.sPuweiSDK != null) {
            CrashApplication.sPuweiSDK.unInitSDK();
        }
        // Brings the home screen to the front so the user lands there before this activity
        // finishes and the process ends.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
        // finish only requests destruction, and the process is killed right after. Lifecycle
        // callbacks such as onDestroy, and its dialog dismissal, may never run, and the static SDK
        // fields vanish with the process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //----------Puwell回调函数------▽▽▽▽▽▽▽▽▽------
    public void didLoginAccount(boolean success, XmAccount xmAccount, XmErrInfo xmErrInfo){}

    /**
     * Hooks for mCalviZaSDKListener follow the same empty-default pattern. Each receives the
     * success flag and the SDK's XmErrInfo unchanged.
     */
    public void didLoginMgr(boolean success, XmErrInfo xmErrInfo){}

    public void didSmartConfigBind(boolean success, XmDevice xmDevice, int i, String s, String s1, XmErrInfo xmErrInfo){}

    public void didLanSearchStart(boolean success, XmErrInfo xmErrInfo){}

    public void didLanSearchResult(boolean success, List<XmDevice> xmDeviceList, XmErrInfo xmErrInfo){}

    public void didLanConfigBind(boolean success, XmDevice xmDevice, int i, String s, String s1, XmErrInfo xmErrInfo){}

    public void didDeleteDevice(boolean success, XmErrInfo xmErrInfo){}

    public void didDeleteShareDevice(boolean success, XmErrInfo xmErrInfo){}

    /**
     * This overload is called only for CalviZa share results. Selbenix share results go to
     * didShareDevice(int, String, APPDeviceInfoEntity).
     */
    public void didShareDevice(boolean success, XmErrInfo xmErrInfo){}

    public void didGetDeviceSharedUsers(boolean success, List<XmSharedUserInfo> xmSharedUserList, XmErrInfo xmErrInfo){}

    public void didGetDeviceList(boolean success, List<XmDevice> xmDeviceList, XmErrInfo xmErrInfo){}

    public void didGetPlaybackFiles(boolean success, List<XmRemoteFile> xmRemoteFileList, XmErrInfo xmErrInfo){}

    public void didGetDevOnlineState(boolean success, XmErrInfo xmErrInfo){}

    /**
     * The success flag and int arrive exactly as the SDK reported them. Nothing here interprets
     * the int.
     */
    public void didGetDevOnlineStateResult(boolean success, int i){}

    public void didGetDeviceVersion(boolean success, XmDeviceVersion xmDeviceVersion, XmErrInfo xmErrInfo){}
}
