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
 * Nearly every method takes the ResponseEntity first, then the command word.
 * didSuperServerParamSetError, didSuperEventResponse and didSuperHeatBeatResponse take no
 * ResponseEntity. The interface has no default methods, so adding or changing a signature breaks
 * every implementing class. Result types are not uniform: most callbacks pass result as a String,
 * but didSuperSendCIDToServer, didSuperSetEventSound, didSuperGetRecentLogList and
 * didSuperGetSpecifiedDecides_APP pass it as an int. didSuperLogin is overloaded, and the two
 * forms differ only in their parameter lists, so every implementer has to supply both. In the
 * second form serverAddress is a SparseArray keyed by int, not a single address string.
 */
public interface DeviceInternalResponseListener {

	// 布防、撤防、留守类型
	int TYPE_ARM = 0;
	/**
	 * Interface fields are implicitly public static final. These are compile-time constants copied
	 * into callers, so a changed value reaches only the classes recompiled afterwards.
	 */
	int TYPE_DISARM = 1;
	int TYPE_STAY = 2;

	/**
	 * Sensor status update response
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param userName
	 * @param result
	 * @param sensorStatusEntity
	 */
	public void didSuperSensorStatusUpdate(ResponseEntity response, int cmd,
			String deviceId, String userName, String result,
			SensorStatusEntity sensorStatusEntity);

	/**
	 * Device status response
	 * 
	 * @param cmd
	 * @param deviceId
	 *            device id
	 * @param userName
	 * @param result
	 * @param status
	 */

	void didSuperGetDeviceStatus(ResponseEntity response, int cmd,
			String deviceId, String userName, String result, int status);

	/**
	 * The result of getting the user's bound devices
	 * 
	 * @param response
	 * @param cmd
	 *            command word
	 * @param user_account
	 *            account
	 * @param deviceCount
	 * @param name
	 * @param alerm_number
	 * @param alerm_condition
	 * @param onlineCount
	 * @param offlineCount
	 * @param deviceList
	 *            List of devices
	 */
	void didSuperGetAllDecides_APP(ResponseEntity response, int cmd,
			String user_account, int deviceCount, int name, int alerm_number,
			int alerm_condition, int onlineCount, int offlineCount,
			ArrayList<APPDeviceInfoEntity> deviceList);

	/***
	 * Getting the data on the second page of the device
	 * 
	 * @param response
	 * @param infoObject
	 */
	void didSuperGetPage1(ResponseEntity response, JSONObject infoObject);

	/**
	 * 设置面板推送的回调
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param user
	 * @param result
	 * @param data
	 */
	public void didSuperSetPanelPush(ResponseEntity response, int cmd,
			String deviceId, String user, String result, int data);

	/***
	 * 获取设备的离线页信息
	 * 
	 * @param response
	 * @param cmd
	 *            命令字
	 * @param deviceId
	 *            设备ID
	 * @param userName
	 *            用户名
	 * @param data
	 * @param battery
	 */

	void didSuperGetPageOffline(ResponseEntity response, int cmd,
			String deviceId, String userName, String data, int battery);

	/**
	 * 设备命令执行结果
	 * 
	 * @param response
	 * @param cmd
	 * @param ret_code
	 * @param msg
	 */
	void didSuperSetDeviceCMD(ResponseEntity response, int cmd, int ret_code,
			String msg);

	/**
	 * 设置布防邮箱
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param data
	 */
	void didSuperSetArmingEmail(ResponseEntity response, int cmd,
			String deviceId, String result, AlarmEmailEntity data);

	/**
	 * 获取布防邮箱列表
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param data
	 */
	void didSuperGetArmingEmails(ResponseEntity response, int cmd,
			String deviceId, String result, ArrayList<AlarmEmailEntity> data);

	/**
	 * 设置设备扩展状态
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param cmdType
	 */
	void didSuperSetDeviceStatusExt(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, String cmdType);
	/**
	 * Unlike most setter callbacks here, this one and didSuperSetZoneName have no separate result
	 * parameter. Any status has to be read from response, with index and data identifying what was
	 * set.
	 */
	void didSuperSetSensorName(ResponseEntity response, int cmd,
			String deviceId, String user, int index, String data);
	/**
	 * Same parameter list as didSuperSetSensorName, so the compiler cannot catch an implementation
	 * placed under the wrong one of the two.
	 */
	void didSuperSetZoneName(ResponseEntity response, int cmd,
			String deviceId, String user, int index, String data);

	/**
	 * 服务器参数设置失败
	 * 
	 * @param cmd
	 */
	void didSuperServerParamSetError(int cmd);

	/***
	 * 获取门磁信息
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param infoObject
	 * @param appDeviceInfoEntity
	 */

	void didSuperGetDoorSensorInfo(ResponseEntity response, int cmd,
			String deviceId, JSONObject infoObject,
			APPDeviceInfoEntity appDeviceInfoEntity);

	/**
	 * 设置服务器信息
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param userName
	 * @param serverAddress
	 * @param result
	 * @param msg
	 */
	void didSuperSetServerInfo(ResponseEntity response, int cmd,
			String deviceId, String userName, String serverAddress,
			String result, String msg);

	/**
	 * 设置服务器CID
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param userName
	 * @param cid
	 * @param result
	 */
	void didSuperSetServerCID(ResponseEntity response, int cmd,
			String deviceId, String userName, String cid, String result);

	/***
	 * 事件上报
	 * 
	 * @param entity
	 */
	void didSuperEventResponse(ReportInfoEntity entity);// 直接返回上报的实体消息

	/***
	 * 发送CID到服务器
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 */
	void didSuperSendCIDToServer(ResponseEntity response, int cmd,
			String deviceId, int result);

	/**
	 * 设置设备时间
	 * 
	 * @param response
	 * @param cmd
	 *            命令
	 * @param deviceId
	 *            设备ID
	 * @param result
	 * @param msg
	 * @param time
	 */
	void didSuperSetDeviceTime(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, String time);

	/**
	 * 获得一个设备关联的用户
	 * 
	 * @param response
	 * @param cmd
	 *            命令
	 * @param did
	 *            设备id
	 * @param result
	 *            执行结果
	 * @param userList
	 *            关联用户列表
	 */

	void didSuperGetBindUsers(ResponseEntity response, int cmd, String did,
			String result, ArrayList<UserInfoEntity> userList);

	/**
	 * 绑定设备
	 * 
	 * @param response
	 * @param cmd
	 *            命令
	 * @param result
	 *            执行结果
	 * @param entity
	 *            设备信息实体
	 */
	void didSuperBindDevice(ResponseEntity response, int cmd,
			String result, APPDeviceInfoEntity entity);

	/**
	 * 分享设备
	 * 
	 * @param response
	 * @param cmd
	 *            命令
	 * @param result
	 *            执行结果
	 * @param entity
	 */
	void didSuperShareDevice(ResponseEntity response, int cmd, String result,
			APPDeviceInfoEntity entity);

	/**
	 * Passes name as its own argument next to the OutletEntity. It is the single-outlet
	 * counterpart of didSuperGetW11OutletNames.
	 */
	void didSuperSetW11OutletName(ResponseEntity response, int cmd, String deviceId, String result, String msg, String name, OutletEntity entity);

	/**
	 * 修改用户密码
	 * 
	 * @param response
	 * @param cmd
	 *            命令
	 * @param result
	 *            执行结果
	 */
	void didSuperSetUserPwd(ResponseEntity response, int cmd, String result);

	/**
	 * 删除设备
	 * 
	 * @param response
	 * @param cmd
	 *            命令
	 * @param result
	 *            执行结果
	 * @param entity
	 */
	void didSuperUnbindDevice(ResponseEntity response, int cmd,
			String result, APPDeviceInfoEntity entity);

	/**
	 * 设置用户昵称
	 * 
	 * @param response
	 * @param cmd
	 *            命令
	 * @param userAccount
	 *            用户账号
	 * @param result
	 *            执行结果
	 */
	void didSuperSetUserNickName(ResponseEntity response, int cmd,
			String userAccount, String result);

	/**
	 * Arguments are positional: deviceId, result, msg, then the ZoneAttrEntity. The
	 * DeviceResponseListener form of this callback has no ResponseEntity and names its String
	 * parameters differently, so map them by position.
	 */
	void didSuperSetDeviceZoneAttr(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, ZoneAttrEntity entity);

	/**
	 * Get all device names and IPC names (two lists)
	 * 
	 * @param response
	 * @param cmd
	 * @param userName
	 * @param result
	 * @param sensor_name
	 * @param IPC_name
	 */
	void didSuperGetAllNames(ResponseEntity response, int cmd,
			String userName, String result, JSONArray sensor_name,
			JSONArray IPC_name);

	/**
	 * Same parameter list as didSuperGetMonitorList, and the same as didSuperGetAllDecides_APP
	 * apart from the MonitorInfo element type. The counts arrive as separate ints and are not
	 * derived from deviceList, so they can disagree with its size.
	 */
	void didSuperGetSpecifiedMonitorList(ResponseEntity response, int cmd,
			String user_account, int deviceCount, int name, int alerm_number,
			int alerm_condition, int onlineCount, int offlineCount,
			ArrayList<MonitorInfo> deviceList);

	/**
	 * 获取监控列表
	 * 
	 * @param cmd
	 * @param name
	 * @param deviceCount
	 * @param name1
	 * @param alerm_number
	 * @param alerm_condition
	 * @param onlineCount
	 * @param offlineCount
	 * @param deviceList
	 */
	void didSuperGetMonitorList(ResponseEntity response, int cmd,
			String name, int deviceCount, int name1, int alerm_number,
			int alerm_condition, int onlineCount, int offlineCount,
			ArrayList<MonitorInfo> deviceList);

	/**
	 * 修改设备密码
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 */
	void didSuperModifyDevicePwdNew(ResponseEntity response, int cmd,
			String deviceId, String result, String msg);

	/**
	 * 设置设备密码
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param pwd
	 */
	void didSuperSetDevicePwd(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, String pwd);

	/**
	 * 设置设备名称
	 * 
	 * @param cmd
	 * @param user
	 * @param deviceId
	 * @param result
	 * @param name
	 */
	void didSuperSetDeviceName(ResponseEntity response, int cmd,
			String user, String deviceId, String result, String name);

	/**
	 * 获取门磁呼叫号码列表的回调
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param data
	 */
	void didSuperGetDoorSensorCall(ResponseEntity response, int cmd,
			String deviceId, String result, ArrayList<WD3CallPhone> data);

	/**
	 * 设置门磁呼叫号码的回调
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param data
	 */
	void didSuperSetDoorSensorCall(ResponseEntity response, int cmd,
			String deviceId, String result, WD3CallPhone data);

	/**
	 * 设置准备布防
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param data
	 */
	void didSuperSetReadyToArm(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, int data);

	/**
	 * 设置面板锁键
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param data
	 */
	void didSuperSetPanelLockKey(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, int data);

	/**
	 * 设置防拆报警
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param data
	 */
	void didSuperSetTramperAlarm(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, int data);

	/**
	 * 设置遥控属性
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param data
	 */
	void didSuperSetRemoteAttr(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, int data);

	/**
	 * 设置键盘音
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param data
	 */
	void didSuperSetKeyboardSound(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, int data);

	/**
	 * 设置事件推送状态
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param openClose
	 */
	void didSuperSetEventPushStatue(ResponseEntity response, int cmd,
			String deviceId, int openClose);

	/**
	 * 设置事件提示音
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param data
	 */
	void didSuperSetEventSound(ResponseEntity response, int cmd,
			String deviceId, int result, String data);

	/**
	 * 获取门磁呼叫记录
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param reportNum
	 * @param beginIndex
	 * @param pageSize
	 * @param pageIndex
	 * @param totalPage
	 * @param time
	 * @param list
	 */
	void didSuperGetDoorSensorCallLogs(ResponseEntity response, int cmd,
			String deviceId, int reportNum, int beginIndex,
			int pageSize, int pageIndex, int totalPage, String time,
			ArrayList<DoorSensorCallLog> list);

	/**
	 * 获取门磁交易记录
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param reportNum
	 * @param beginIndex
	 * @param pageSize
	 * @param pageIndex
	 * @param totalPage
	 * @param time
	 * @param money
	 * @param list
	 */
	void didSuperGetDoorSensorTradeLogs(ResponseEntity response, int cmd,
			String deviceId, int reportNum, int beginIndex,
			int pageSize, int pageIndex, int totalPage, String time,
			double money, ArrayList<DoorSensorTradeEntity> list);

	/**
	 * 微信支付上传
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param resultCode
	 * @param msg
	 * @param money
	 */
	void didSuperWechatPayUpload(ResponseEntity response, int cmd,
			String deviceId, String resultCode, String msg, double money);

	/**
	 * 设置警笛状态
	 */
	void didSuperSetSirenStatus(ResponseEntity response, int cmd,
			String deviceId, String resultCode, String msg, int sirenStatus);

	/**
	 * 设置定时布防参数回调
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param resultCode
	 * @param resultMsg
	 * @param entity
	 */
	void didSuperSetAutoArm(ResponseEntity response, int cmd,
			String deviceId, String resultCode, String resultMsg,
			TimingArmEntity entity);

	/**
	 * 设置自动控制定时器参数回调
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param resultCode
	 * @param resultMsg
	 * @param entity
	 */
	void didSuperSetAutoSwitch(ResponseEntity response, int cmd,
			String deviceId, String resultCode, String resultMsg,
			TimingSwitchEntity entity);

	/**
	 * 设置设备语言回调
	 * 
	 * @param response
	 * @param cmd
	 * @param deviceId
	 * @param resultCode
	 * @param resultMsg
	 * @param data
	 */
	void didSuperSetDeviceLanguage(ResponseEntity response, int cmd,
			String deviceId, String resultCode, String resultMsg, int data);

	/**
	 * 设置音量大小
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param vol
	 */
	void didSuperSetVoiceVol(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, int vol);

	/**
	 * 设置警铃音量
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param vol
	 */
	void didSuperSetAlarmVol(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, int vol);

	/**
	 * 设置警铃音调
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param resultCode
	 * @param msg
	 * @param type
	 */
	void didSuperSetAlarmTone(ResponseEntity response, int cmd,
			String deviceId, String resultCode, String msg, int type);

	/**
	 * 设置报警号码
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param number1
	 * @param resultCode
	 * @param type
	 * @param msg
	 */
	void didSuperSetAlarmNumber(ResponseEntity response, int cmd,
			String deviceId, String number1, String resultCode, int type,
			String msg);

	/**
	 * 设置响铃次数
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param resultCode
	 * @param msg
	 * @param data
	 */
	void didSuperSetRingTimes(ResponseEntity response, int cmd,
			String deviceId, String resultCode, String msg, int data);

	/**
	 * 设置插座状态
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param type
	 * @param sltus
	 */
	void didSuperSetOutletStatus(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, int type, int sltus);

	/**
	 * 获取W11插座名称
	 * 
	 * @param cmd
	 * @param deviceId
	 * @param result
	 * @param msg
	 * @param power
	 * @param names
	 * @param list
	 */
	void didSuperGetW11OutletNames(ResponseEntity response, int cmd,
			String deviceId, String result, String msg, String power,
			JSONArray names, ArrayList<OutletEntity> list);

	/***
	 * 获取服务器返回的指定用户记录列表
	 * 
	 * @param cmd
	 *            命令字
	 * @param did
	 *            主机id
	 * @param v
	 * @param startTime
	 * @param endTime
	 * @param recoedCount
	 *            返回的记录总数
	 * @param startIndex
	 *            返回的使用索引
	 * @param pageSize
	 *            每页显示的记录数
	 * @param RecoedList
	 *            记录列表
	 */
	void didSuperGetSpecifiedUserLogList(ResponseEntity response, int cmd,
			String did, int v, int startTime, int endTime,
			int recoedCount, int startIndex, int pageSize,
			ArrayList<ReportInfoEntity> RecoedList);

	/***
	 * 获取服务器返回的最近事件列表
	 * 
	 * @param cmd
	 *            命令字
	 * @param deviceId
	 *            主机id
	 * @param result
	 *            返回的结果
	 * @param reportCount
	 *            返回的记录总数
	 * @param beginIndex
	 *            返回的使用索引
	 * @param pageSize
	 *            每页显示的记录数
	 * @param maxPage
	 *            返回的最大页数
	 * @param curPage
	 *            返回当前页数
	 * @param RecoedList
	 *            事件列表
	 */
	void didSuperGetRecentLogList(ResponseEntity response, int cmd,
			String deviceId, int result, int reportCount, int beginIndex,
			int pageSize, int maxPage, int curPage,
			ArrayList<ReportInfoEntity> RecoedList);

	/***
	 * 心跳响应
	 * 
	 * @param result
	 *            返回的结果
	 * @param deviceId
	 * @param reday2ArmResult
	 */
	public void didSuperHeatBeatResponse(String result, String deviceId,
			int reday2ArmResult);

	/***
	 * 修改事件记录状态的结果
	 * 
	 * @param cmd
	 *            命令字
	 * @param userName
	 * @param password
	 * @param deviceId
	 * @param result
	 */
	void didSuperModifyEventlogState(ResponseEntity response, int cmd,
			String userName, String password, String deviceId, String result);

	/***
	 * 获取指定设备列表
	 * 
	 * @param cmd
	 *            命令字
	 * @param userName
	 * @param deviceCount
	 * @param manufactureId
	 * @param userCount
	 * @param result
	 * @param subscribeFlag
	 * @param index
	 * @param deviceList
	 */
	void didSuperGetSpecifiedDecides_APP(ResponseEntity response, int cmd,
			String userName, int deviceCount, int manufactureId,
			int userCount, int result, int subscribeFlag, int index,
			ArrayList<APPDeviceInfoEntity> deviceList);

	/***
	 * 登录结果
	 * 
	 * @param cmd
	 *            命令字
	 * @param userName
	 * @param password
	 * @param nickName
	 * @param serverAddress
	 */
	void didSuperLogin(ResponseEntity response, int cmd, String userName,
			String password, String nickName, String serverAddress);

	/***
	 * 登录结果
	 * 
	 * @param cmd
	 *            命令字
	 * @param userName
	 * @param password
	 * @param userId
	 * @param ipcId
	 * @param pushGroupId
	 * @param isRegisted
	 * @param resultCode
	 * @param serverAddress
	 */
	void didSuperLogin(ResponseEntity response, int cmd, String userName,
			String password, // 密码
			String userId, String ipcId, String pushGroupId, // 组ID
			boolean isRegisted, // 是否注册
			int resultCode,
			SparseArray<String> serverAddress);// 服务器地址

	/***
	 * 登出
	 * 
	 * @param response
	 * @param operatorType
	 *            登出类型
	 * @param userName
	 *            用户名
	 * @param deviceId
	 * @param tranId
	 */
	void didSuperLogout(ResponseEntity response, int operatorType,
			String userName, String deviceId, String tranId);

	/***
	 * 自定义请求的响应
	 * 
	 * @param response
	 */
	void didSuperCustom(ResponseEntity response);
}
