/*
 * Implements each DeviceResponseListener callback with an empty body, so a subclass can override
 * only the device, account, log and setting results it needs and leave the rest ignored. No method
 * here keeps state, calls another method or depends on call order. Unlike
 * DeviceInternalResponseListener, the callbacks here take no ResponseEntity, except
 * didSuperCustom. Values reach an override by position, so the parameter names used in this class
 * have no effect on what it receives.
 */
package com.selbenix.sdk.listener;

import android.util.SparseArray;

import com.selbenix.cloud.net.ResponseEntity;
import com.selbenix.sdk.entity.APPDeviceInfoEntity;
import com.selbenix.sdk.entity.AlarmEmailEntity;
import com.selbenix.sdk.entity.DoorSensorCallLog;
import com.selbenix.sdk.entity.DoorSensorTradeEntity;
import com.selbenix.sdk.entity.MonitorInfo;
import com.selbenix.sdk.entity.OutletEntity;
import com.selbenix.sdk.entity.ReportInfoEntity;
import com.selbenix.sdk.entity.SensorStatusEntity;
import com.selbenix.sdk.entity.TimingArmEntity;
import com.selbenix.sdk.entity.TimingSwitchEntity;
import com.selbenix.sdk.entity.UserInfoEntity;
import com.selbenix.sdk.entity.WD3CallPhone;
import com.selbenix.sdk.entity.ZoneAttrEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备监听适配器
 *
 */
public class DeviceResponseAdapterListener implements DeviceResponseListener {

	/**
	 * An override receives the sensor state as a SensorStatusEntity, together with the device id,
	 * the user name and a result string.
	 */
	@Override
	public void didSuperSensorStatusUpdate(int cmd, String deviceId, String userName, String result,
			SensorStatusEntity sensorStatusEntity) {
	}
	@Override
	public void didSuperGetPageOffline(int cmd, String deviceId, String userName, String result, int data) {
	}
	@Override
	public void didSuperSetTramperAlarm(int cmd, String deviceId, String result, String msg, int data) {
	}
	@Override
	public void didSuperGetDeviceStatus(int cmd, String deviceId, String userName, String version, int flag) {
	}
	
	/**
	 * The whole bound-device list arrives in one call, together with the online and offline counts
	 * and the other int fields that come before it.
	 */
	@Override
	public void didSuperGetAllDecides_APP(int cmd, String user_account, int deviceCount, int name, int alerm_number, int alerm_condition, int onlineCount, int offlineCount, ArrayList<APPDeviceInfoEntity> deviceList) {
	}
	
	/**
	 * This callback and didSuperGetMonitorList have the same parameter shape but are separate
	 * methods, so a subclass that wants both must override each one.
	 */
	@Override
	public void didSuperGetSpecifiedMonitorList(int cmd, String user_account, int deviceCount, int name, int alerm_number, int alerm_condition, int onlineCount, int offlineCount, ArrayList<MonitorInfo> deviceList) {
	}
	
	@Override
	public void didSuperGetMonitorList(int cmd, String user_account, int deviceCount, int name, int alerm_number, int alerm_condition, int onlineCount, int offlineCount, ArrayList<MonitorInfo> deviceList) {
	}

	/**
	 * No command word or device id comes with this call, so an override has to read every field it
	 * needs from the raw JSONObject.
	 */
	@Override
	public void didSuperGetPage1(JSONObject infoObject) {
	}

	@Override
	public void didSuperSetPanelPush(int cmd, String deviceId, String user, String result, int data) {
	}

	/**
	 * No device id is passed, only the command word, a numeric return code and a message.
	 */
	@Override
	public void didSuperSetDeviceCMD(int cmd, int ret_code, String msg) {
	}

	@Override
	public void didSuperSetArmingEmail(int cmd, String result, String user, AlarmEmailEntity data) {
	}

	@Override
	public void didSuperGetArmingEmails(int cmd, String result, String user, ArrayList<AlarmEmailEntity> data) {
	}

	@Override
	public void didSuperSetDeviceStatusExt(int cmd, String deviceId, String result, String msg, String cmdType) {
	}

	@Override
	public void didSuperSetSensorName(int cmd, String deviceId, String user, int index, String data) {
	}

	@Override
	public void didSuperSetZoneName(int cmd, String deviceId, String user, int index, String data) {
	}

	/**
	 * Only the command word of the failed setting is passed, with no result or message.
	 */
	@Override
	public void didSuperServerParamSetError(int cmd) {
	}

	/**
	 * Event reports arrive here as a ReportInfoEntity, with no command word.
	 */
	@Override
	public void didSuperEventResponse(ReportInfoEntity entity) {
	}

	@Override
	public void didSuperSendCIDToServer(int cmd, String deviceId, int result) {
	}

	@Override
	public void didSuperSetServerInfo(int cmd, String deviceId, String userName, String serverAddress, String result, String msg) {
	}

	@Override
	public void didSuperSetServerCID(int cmd, String deviceId, String userName, String cid, String result) {
	}

	@Override
	public void didSuperSetDeviceTime(int cmd, String deviceId, String result, String msg, String time) {
	}

	/**
	 * The users bound to a device arrive as a list of UserInfoEntity after the two string values.
	 */
	@Override
	public void didSuperGetBindUsers(int cmd, String result, String percent, ArrayList<UserInfoEntity> userList) {
	}

	@Override
	public void didSuperBindDevice(int cmd, String result, APPDeviceInfoEntity entity) {
	}

	@Override
	public void didSuperShareDevice(int cmd, String did, APPDeviceInfoEntity entity) {
	}

	@Override
	public void didSuperSetUserPwd(int cmd, String result) {
	}

	@Override
	public void didSuperUnbindDevice(int cmd, String delete_did, APPDeviceInfoEntity entity) {
	}

	@Override
	public void didSuperSetUserNickName(int cmd, String userAccount, String result) {
	}

	@Override
	public void didSuperSetDeviceZoneAttr(int cmd, String result, String index, String msg, ZoneAttrEntity entity) {
	}

	/**
	 * The ints before RecoedList describe the log query and which slice of records the list holds.
	 */
	@Override
	public void didSuperGetSpecifiedUserLogList(int cmd, String did, int v, int startTime,
			int endTime, int recoedCount, int startIndex, int pageSize, ArrayList<ReportInfoEntity> RecoedList) {
	}

	/**
	 * maxPage and curPage let an override work out whether more pages follow; for example, curPage
	 * 2 with maxPage 5 leaves three pages still to fetch.
	 */
	@Override
	public void didSuperGetRecentLogList(int cmd, String did, int result, int recordCount, int startIndex, int pageSize,
			int maxPage, int curPage, ArrayList<ReportInfoEntity> RecoedList) {
	}

	/**
	 * Heartbeat results come without a command word, and the final int carries the ready-to-arm
	 * result.
	 */
	@Override
	public void didSuperHeatBeatResponse(String serverAddress, String setAlertEntitys, int ready2ArmResult) {
	}

	@Override
	public void didSuperGetAllNames(int cmd, String userName, String result, JSONArray sensor_name, JSONArray IPC_name) {
	}

	@Override
	public void didSuperModifyEventlogState(int cmd, String userName, String password, String did, String result) {
	}

	@Override
	public void didSuperGetSpecifiedDecides_APP(int cmd, String User_account, int deviceCount, int manufactureId, int userCount, int result, int isAttention,
			int index, ArrayList<APPDeviceInfoEntity> deviceList) {
	}

	@Override
	public void didSuperModifyDevicePwdNew(int cmd, String deviceId, String result, String emailCode) {
	}

	@Override
	public void didSuperSetDevicePwd(int cmd, String deviceId, String result, String msg, String pwd) {
	}

	/**
	 * didSuperLogin has two overloads in this class, and overriding one of them does not catch
	 * calls made to the other.
	 */
	@Override
	public void didSuperLogin(int cmd, String user_account, String user_pwd, String nickName, String serverAddress) {
	}

	/**
	 * This overload receives the server addresses as a SparseArray keyed by int instead of as a
	 * single string.
	 */
	@Override
	public void didSuperLogin(int cmd, String user_account, String user_pwd, String user_id, String device_id, String push_group_id,
			boolean isFirst, int serverStatus, SparseArray<String> ipArray) {
	}

	/**
	 * Logout results arrive as the command word plus three strings.
	 */
	@Override
	public void didSuperLogout(int cmd, String user_account, String user_pwd, String result) {
	}

	/**
	 * This is the only callback in this class that receives the raw ResponseEntity, so an override
	 * must parse the response itself.
	 */
	@Override
	public void didSuperCustom(ResponseEntity response) {
	}

	@Override
	public void didSuperSetReadyToArm(int cmd, String deviceId, String result, String msg, int data) {
	}

	@Override
	public void didSuperSetPanelLockKey(int cmd, String deviceId, String result, String msg, int data) {
	}

	@Override
	public void didSuperSetRemoteAttr(int cmd, String deviceId, String result, String msg, int data) {
	}

	@Override
	public void didSuperSetKeyboardSound(int cmd, String deviceId, String result, String msg, int data) {
	}

	@Override
	public void didSuperSetEventPushStatue(int cmd, String deviceId, int openClose) {
	}

	@Override
	public void didSuperSetEventSound(int cmd, String deviceId, int result, String data) {
	}

	/**
	 * Call logs are paged: reportNum, beginIndex, pageSize, pageIndex and totalPage come with the
	 * list and a time string.
	 */
	@Override
	public void didSuperGetDoorSensorCallLogs(int cmd, String deviceId, int reportNum, int beginIndex, int pageSize,
			int pageIndex, int totalPage, String time, ArrayList<DoorSensorCallLog> list) {
	}

	/**
	 * Trade logs use the same paging fields as call logs and also pass a double named money ahead
	 * of the list.
	 */
	@Override
	public void didSuperGetDoorSensorTradeLogs(int cmd, String deviceId, int reportNum, int beginIndex, int pageSize,
			int pageIndex, int totalPage, String time, double money, ArrayList<DoorSensorTradeEntity> list) {
	}

	/**
	 * The payment upload result carries a result code, a message and the money amount as a double.
	 */
	@Override
	public void didSuperWechatPayUpload(int cmd, String deviceId, String resultCode, String msg, double money) {
	}

	@Override
	public void didSuperSetRingTimes(int cmd, String deviceId, String resultCode, String msg, int data) {
	}

	@Override
	public void didSuperSetAutoArm(int cmd, String deviceId, String resultCode, String resultMsg, TimingArmEntity entity) {
	}

	@Override
	public void didSuperSetAutoSwitch(int cmd, String deviceId, String resultCode, String resultMsg, TimingSwitchEntity entity) {
	}

	@Override
	public void didSuperSetDeviceName(int cmd, String user, String deviceId, String result, String name) {
	}

	@Override
	public void didSuperSetDeviceLanguage(int cmd, String deviceId, String resultCode, String resultMsg, int data) {
	}

	@Override
	public void didSuperSetAlarmTone(int cmd, String deviceId, String resultCode, String msg, int type) {
	}

	@Override
	public void didSuperSetAlarmNumber(int cmd, String deviceId, String number1, String resultCode, int type, String msg) {
	}

	@Override
	public void didSuperSetVoiceVol(int cmd, String deviceId, String resultCode, String msg, int vol) {
	}

	@Override
	public void didSuperSetAlarmVol(int cmd, String deviceId, String resultCode, String msg, int vol) {
	}

	/**
	 * Two ints come with this callback, type and status, after the result code and message.
	 */
	@Override
	public void didSuperSetOutletStatus(int cmd, String deviceId, String resultCode, String msg, int type, int status) {
	}

	/**
	 * The outlet names arrive twice, as the raw JSONArray and as a list of OutletEntity, along
	 * with a power string.
	 */
	@Override
	public void didSuperGetW11OutletNames(int cmd, String deviceId, String result, String msg, String power, JSONArray names, ArrayList<OutletEntity> list) {
	}

	@Override
	public void didSuperSetW11OutletName(int cmd, String deviceId, String result, String msg, String name, OutletEntity entity) {
	}

	@Override
	public void didSuperSetSirenStatus(int cmd, String deviceId, String resultCode, String msg, int sirenStatus) {
	}

	@Override
	public void didSuperSetDoorSensorCall(int cmd, String deviceId, String result, WD3CallPhone data) {
	}

	@Override
	public void didSuperGetDoorSensorCall(int cmd, String deviceId, String result, ArrayList<WD3CallPhone> data) {
	}

	/**
	 * The door sensor information arrives both as the raw JSONObject and as an APPDeviceInfoEntity
	 * built for the same device.
	 */
	@Override
	public void didSuperGetDoorSensorInfo(int cmd, String deviceId, JSONObject infoObject, APPDeviceInfoEntity appDeviceInfoEntity) {
	}

}
