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
 * Callback interface the SDK uses to deliver results. It has no default methods, so every
 * implementer must supply every method, including both didSuperLogin overloads, and adding a
 * method breaks every implementer. Most callbacks start with code, the response code, and tag, the
 * request identifier, so a listener can tell which request a result belongs to.
 * didSuperEventResponse, didSuperHeatBeatResponse, didSuperServerParamSetError and didSuperCustom
 * carry no tag, so they cannot be matched to a request that way. TYPE_ARM, TYPE_DISARM and
 * TYPE_STAY are 0, 1 and 2, for arm, disarm and stay arm. Their values are fixed ints, so changing
 * one changes the meaning of any stored or compared value.
 */
public interface DeviceResponseListener {

	/** 布防 */
	int TYPE_ARM = 0;
	/** 撤防 */
	int TYPE_DISARM = 1;
	/** 留守布防 */
	int TYPE_STAY = 2;

	/**
	 * Callback for reading the alarm emails. code is the response code and tag the request
	 * identifier. entity is the list of AlarmEmailEntity returned for userName. Unlike
	 * didSuperSetArmingEmail, it delivers a whole list rather than a single entity.
	 */
	public void didSuperGetArmingEmails(int code, String tag, String userName, ArrayList<AlarmEmailEntity> entity);

	/**
	 * 设置报警邮箱接口回调
	 *
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param entity
	 */
	void didSuperSetArmingEmail(int code, String tag, String userName, AlarmEmailEntity entity);

	/**
	 * Callback for setting a zone's attributes. It echoes userName and pwd together with the
	 * ZoneAttrEntity, so a listener can match the result to the account that sent the request.
	 */
	void didSuperSetDeviceZoneAttr(int code, String tag, String userName, String pwd, ZoneAttrEntity entity);

	/**
	 * 用户登录接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param pwd
	 * @param key
	 */
	void didSuperLogin(int code, String tag, String userName, String pwd, String key);

	/**
	 * 用户登录接口回调
	 * @param code
	 * @param tag
	 * @param userName
	 * @param pwd
	 * @param key
	 * @param ip
	 * @param success
	 * @param port
	 * @param appSettingOption
	 */
	void didSuperLogin(int code, String tag, String userName, String pwd, String key, String ip, boolean success, int port, SparseArray<String> appSettingOption);

	/**
	 * 用户退出登录接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param pwd
	 */
	void didSuperLogout(int code, String tag, String userName, String pwd);

	/**
	 * 用户绑定设备接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param appDeviceInfoEntity
	 *            App端设备信息实体
	 */
	void didSuperBindDevice(int code, String tag, APPDeviceInfoEntity appDeviceInfoEntity);

	/**
	 * 用户分享设备接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param appDeviceInfoEntity
	 *            App端设备信息实体
	 */
	void didSuperShareDevice(int code, String tag, APPDeviceInfoEntity appDeviceInfoEntity);

	/**
	 * 用户解绑设备接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param appDeviceInfoEntity
	 *            App端设备信息实体
	 */
	void didSuperUnbindDevice(int code, String tag, APPDeviceInfoEntity appDeviceInfoEntity);

	/**
	 * F3相关：设定 布撤防 、撤防报警
	 * 
	 * @param code
	 *            响应码
	 * @param cmd
	 * @param tag
	 *            请求标识码
	 */
	void didSuperSetDeviceCMD(int code, int cmd, String tag);

	/**
	 * F3相关：获取推送配置接口回调
	 * 
	 * @param obj
	 */
	void didSuperGetPage1(JSONObject obj);

	/**************************************** 用户信息部分 ********************************************************/

	/**
	 * 绑定用户列表接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param entity
	 */
	public void didSuperGetBindUsers(int code, String tag, String userName,

			ArrayList<UserInfoEntity> entity);

	/**
	 * App用户设置登录密码接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 */
	void didSuperSetUserPwd(int code, String tag);

	/**
	 * App用户提交昵称接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param nickName
	 *            昵称
	 */
	void didSuperSetUserNickName(int code, String tag, String nickName);

	/**
	 * 修改device的密码(新)接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param pwd
	 *            密码
	 */
	void didSuperModifyDevicePwdNew(int code, String tag, String serialNumber, String pwd);

	/**************************************** 用户信息部分 ********************************************************/

	/**************************************** 设备回调部分 ********************************************************/

	/**
	 * N3开关的设备名进汇总接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param name
	 *            设备名字
	 * @param ids
	 *            ID
	 */
	void didSuperGetAllNames(int code, String tag,

			String serialNumber, JSONArray name, JSONArray ids);

	/**
	 * 获取门磁信息配置接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param status
	 *            门磁状态
	 * @param appDeviceInfoEntity
	 */
	void didSuperGetDoorSensorInfo(int code, String tag, JSONObject status, APPDeviceInfoEntity appDeviceInfoEntity);

	/**
	 * 门磁流水接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param entity1
	 *            门磁流水类
	 */
	void didSuperGetDoorSensorTradeLogs(int code, String tag, int status, int entity, int pageNum, int pagesize, int total, String userName, double pwd,
	                                    ArrayList<DoorSensorTradeEntity> entity1);

	/**
	 * 门磁通话记录接口回调
	 *
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param entity
	 *            通话记录列表
	 */
	void didSuperGetDoorSensorCallLogs(int code, String tag, int rowCount, int nowPage, int count, int pageCount, int pageSize, String extra,
	                                   ArrayList<DoorSensorCallLog> entity);

	/**
	 * 门磁告警通知电话接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param entity
	 */
	void didSuperGetDoorSensorCall(int code, String tag, String userName, ArrayList<WD3CallPhone> entity);

	/**
	 * 设置门磁告警通知电话接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param phone
	 *            门磁告警通知电话
	 * @param entity
	 */
	void didSuperSetDoorSensorCall(int code, String tag,

			String phone, WD3CallPhone entity);

	/**
	 * 设置事件推送状态回调
	 *
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param status
	 */
	void didSuperSetEventPushStatue(int code, String tag, int status);

	/**
	 * 微信支付回调
	 *
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param pwd
	 * @param totalPrice
	 *            付款金额
	 */
	void didSuperWechatPayUpload(int code, String tag, String serialNumber, String pwd, double totalPrice);

	/**
	 * 设置事件提示音回调
	 *
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param flag
	 * @param sound
	 */
	void didSuperSetEventSound(int code, String tag, int flag, String sound);

	/**
	 * F3相关：设定声音音量
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param serialNumber
	 *            设备串码
	 * @param volume
	 *            音量强度
	 */
	void didSuperSetVoiceVol(int code, String tag, String userName,

			String serialNumber, int volume);

	/**
	 * F3相关：设定告警音量
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param netState
	 * @param volume
	 * 			音量强度
	 */
	void didSuperSetAlarmVol(int code, String tag, String userName,String netState, int volume);

	/**
	 * F3开关相关：获取1-N路插座输出状态回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param serialNumber
	 *            设备串码
	 * @param statusNew
	 * @param names
	 *            名字
	 * @param entity
	 */
	public void didSuperGetW11OutletNames(int code, String tag, String userName,

			String serialNumber, String statusNew, JSONArray names, ArrayList<OutletEntity> entity);

	/**
	 * 设置W11设备输出开关
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * 			userName
	 * @param serialNumber
	 * 			设备串码
	 * @param outlet
	 * 			路数
	 * @param v
	 * 			状态
	 */
	public void didSuperSetOutletStatus(int code, String tag, String userName,

			String serialNumber, int outlet, int v);

	/**
	 * 设置W11路名称回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * 			userName
	 * @param pwd
	 * 			密码
	 * @param name
	 * @param entity
	 * 			实体类
	 */
	public void didSuperSetW11OutletName(int code, String tag, String userName,

			String pwd, String name, OutletEntity entity);

	/**
	 * F3相关：App端校正设备系统时间接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param serialNumber
	 *            设备串码
	 * @param timeStr
	 *            时间
	 */
	void didSuperSetDeviceTime(int code, String tag, String userName,

			String serialNumber, String timeStr);

	/**
	 * F3相关：App端设置面板操作音开关回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param serialNumber
	 *            设备串码
	 * @param flag
	 *            开关标识码 (1:打开;0:关闭)
	 */
	void didSuperSetKeyboardSound(int code, String tag, String userName,

			String serialNumber, int flag);

	/**
	 * F3相关：App端设置设备名回调
	 *
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param pwd
	 * @param name
	 *            名字
	 */
	void didSuperSetDeviceName(int code, String tag, String userName,

			String pwd, String name);

	/**
	 * 设定某个设备的防区名字
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 * @param serial
	 * @param zone
	 * @param name
	 */
	void didSuperSetZoneName(int code, String tag, String serial, int zone, String name);

	/**
	 * 设定某个设备的传感器名字
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 * @param serial
	 * @param zone
	 * @param name
	 */
	void didSuperSetSensorName(int code, String tag, String serial, int zone, String name);

	/**
	 * F3相关：App端设置设备密码回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param serialNumber
	 *            设备串码
	 * @param pwd
	 *            密码
	 */
	void didSuperSetDevicePwd(int code, String tag, String userName,

			String serialNumber, String pwd);

	/**
	 * 设定设备扩展状态回调
	 *
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param serialNumber
	 *            设备串码
	 * @param status
	 */
	void didSuperSetDeviceStatusExt(int code, String tag, String userName,

			String serialNumber, String status);

	/**
	 * 修改事件日志状态回调
	 *
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param serialNumber
	 *            设备串码
	 * @param state
	 */
	void didSuperModifyEventlogState(int code, String tag, String userName,

			String serialNumber, String state);

	/**
	 * App端设置服务器信息回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 * @param userName
	 * @param pwd
	 * @param key
	 * @param serialNumber
	 */
	public void didSuperSetServerInfo(int code, String tag, String userName, String pwd, String key, String serialNumber);

	/**
	 * App端设定设备状态回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param serialNumber
	 *            设备串码
	 * @param entity
	 *            SensorStatusEntity
	 */
	public void didSuperSensorStatusUpdate(int code, String tag,
			String userName,

			String serialNumber, SensorStatusEntity entity);

	/**
	 * F3键盘相关：App获取设备状态回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param endTime
	 * @param onlineState
	 *            在线状态
	 */
	public void didSuperGetDeviceStatus(int code, String tag,
			String serialNumber,

			String endTime, int onlineState);

	/**
	 * F3相关：App端获取指定的设备信息列表回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param entity1
	 */
	public void didSuperGetSpecifiedDecides_APP(int code, String tag, int rowCount, int nowPage, int count, int rowNUmber, int pageCound, int pageSize,
	                                            ArrayList<APPDeviceInfoEntity> entity1);

	/**
	 * F3开关相关：获取离线状态回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param statusNew
	 * @param isOnline
	 *            是否在线
	 */
	public void didSuperGetPageOffline(int code, String tag, String serialNumber,

			String statusNew, int isOnline);

	/**
	 * F3键盘相关：App修改设备遥控属性接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param userName
	 * @param pwd
	 * @param attr
	 */
	public void didSuperSetRemoteAttr(int code, String tag, String userName,

			String pwd, int attr);

	/**
	 * F3键盘相关：App获取设备最新日志
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 * @param entity1
	 */
	public void didSuperGetRecentLogList(int code, String tag, int rowCount, int nowPage, int count, int rowNUmber, int pageCound, int pageSize,
	                                     ArrayList<ReportInfoEntity> entity1);


	/**
	 * F3键盘相关：App获取指定用户日志列表回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 * @param entity1
	 */
	public void didSuperGetSpecifiedUserLogList(int code, String tag, int rowCount, int nowPage, int count, int rowNUmber, int pageCound, int pageSize,
	                                            ArrayList<ReportInfoEntity> entity1);

	/**************************************** 设备回调部分 ********************************************************/

	/**************************************** 推送回调部分 ********************************************************/

	/**
	 * 设备告警主动推送接口回调
	 * 
	 * @param entity
	 */
	public void didSuperEventResponse(ReportInfoEntity entity);

	/**
	 * App端获取所有设备列表回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param entity1
	 */
	public void didSuperGetAllDecides_APP(int code, String tag, int rowCount, int nowPage, int count, int rowNUmber, int pageCound, int pageSize,
	                                      ArrayList<APPDeviceInfoEntity> entity1);

	/**************************************** 推送回调部分 ********************************************************/

	/**************************************** 指定服务器部分 ********************************************************/

	/**
	 * App端查询指定用户和设备已绑定的监控设备列表回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param entity1
	 */
	public void didSuperGetMonitorList(int code, String tag, int rowCount, int nowPage, int count, int rowNUmber, int pageCound, int pageSize,
	                                   ArrayList<MonitorInfo> entity1);

	/**
	 * App端获取指定用户和设备已绑定的监控设备列表回调
	 * 
	 * @param code
	 *            响应码
	 * @param userName
	 *            注册用户
	 * @param entity1
	 */
	public void didSuperGetSpecifiedMonitorList(int code, String userName,

			int rowCount, int nowPage, int count, int rowNUmber, int pageCound, int pageSize,
			ArrayList<MonitorInfo> entity1);

	/**
	 * 服务器参数设置错误回调
	 * 
	 * @param code
	 *            响应码
	 */
	void didSuperServerParamSetError(int code);

	/**
	 * App端发送CID信息给服务器的接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param msg
	 * @param flag
	 */
	public void didSuperSendCIDToServer(int code, String msg, int flag);

	/**
	 * 心跳响应回调
	 * 
	 * @param userName
	 *            注册用户
	 * @param msg
	 * @param netState
	 */
	public void didSuperHeatBeatResponse(String userName,

			String msg, int netState);

	/**************************************** 指定服务器部分 ********************************************************/

	/**
	 * App设置设备语言接口回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 * @param value
	 *            (0中文；1：英语；2：西班牙语；3：德语；4：意大利语；5：法语；)
	 */
	public void didSuperSetDeviceLanguage(int code, String tag,
			String serialNumber, String msg, int value);

	/**
	 * 设定响铃次数回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 * @param flag
	 */
	public void didSuperSetRingTimes(int code, String tag, String serialNumber,

			String msg, int flag);

	/**
	 * 设定面板锁键回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 * @param flag
	 *            0 关闭，1 开启
	 */
	public void didSuperSetPanelLockKey(int code, String tag,
			String serialNumber, String msg, int flag);

	/**
	 * 设定面板推送回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 * @param flag
	 *            (0: 不推送；1：警情和故障；2≤推警情；3：推故障)
	 */
	public void didSuperSetPanelPush(int code, String tag,
			String serialNumber, String msg, int flag);

	/**
	 * 设定准备布防回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 * @param flag
	 *            1-可准备 0-不允许准备
	 */
	public void didSuperSetReadyToArm(int code, String tag,
			String serialNumber, String msg, int flag);

	/**
	 * 设定防拆报警回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param msg
	 *            返回内容
	 * @param serialNumber
	 *            设备串码
	 * @param d
	 *            tamper开关信息
	 */
	public void didSuperSetTramperAlarm(int code, String tag, String msg,

			String serialNumber, int d);

	/**
	 * 设定警笛状态回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 * @param flag
	 *            1-开 0-关
	 */
	public void didSuperSetSirenStatus(int code, String tag,
			String serialNumber, String msg, int flag);

	/**
	 * 设定告警音回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 * @param type
	 */
	public void didSuperSetAlarmTone(int code, String tag, String serialNumber,

			String msg, int type);

	/**
	 * 设定报警电话回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 */
	public void didSuperSetAlarmNumber(int code, String tag, String serialNumber,

			String msg, int flag, String number);

	/**
	 * 设定服务器CID回调
	 * 
	 * @param code
	 *            响应码
	 * @param tag
	 *            请求标识码
	 * @param serialNumber
	 *            设备串码
	 * @param msg
	 *            返回内容
	 */
	public void didSuperSetServerCID(int code, String tag, String serialNumber,

			String msg, String cid);

	/**
	 * Gets the whole ResponseEntity instead of unpacked fields. There are no separate code or tag
	 * parameters, so anything the listener needs has to be read from responseEntity.
	 */
	public void didSuperCustom(ResponseEntity responseEntity);

	/**************************************** 预约布撤防部分 **********************************************************/

	/**
	 * 预约布撤防部分 设定智能款的预约布撤防
	 * 
	 * @param code
	 *            响应码
	 * @param entity
	 *            设定智能款的预约布撤防接口返回 对象实体类
	 */
	public void didSuperSetAutoArm(int code, String tag, String userName,

			String pwd, TimingArmEntity entity);

	/**************************************** 预约布撤防部分 **********************************************************/

	/**************************************** 预约开关部分 **********************************************************/

	/**
	 * 设定智能款的预约开关
	 * 
	 * @param code
	 *            响应码
	 * @param entity
	 *            设定智能款的预约开关接口返回 对象实体类
	 */
	public void didSuperSetAutoSwitch(int code, String tag, String userName,

			String pwd, TimingSwitchEntity entity);

	/**************************************** 预约开关部分 **********************************************************/
}
