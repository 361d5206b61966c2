package com.calviza.listener;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;

import java.util.List;

/**
 * Each callback reports success as a boolean, and most also pass an XmErrInfo. A method added here
 * must also get an empty override in CalviZaSDKAdapteListener, or that class stops compiling.
 */
public interface CalviZaSDKListener {
	// 判断sdk是否初始化成功
	public void onSDKInit(boolean isSuccess, XmErrInfo errInfo);

	// 登录方法回调
	public void onLoginMgr(boolean success, XmErrInfo errInfo);
	public void onLoginAccount(boolean isSuccess, XmAccount account, XmErrInfo errInfo);

	// 获取回看数据回调
	public void onGetPlaybackFiles(boolean isSuccess,List<XmRemoteFile> remoteFileList, XmErrInfo errInfo);

	// 启动局域网搜索回调
	public void onLanSearchStart(boolean isSuccess, XmErrInfo errInfo);
	public void onLanSearchResult(boolean isSuccess, List<XmDevice> deviceList, XmErrInfo errInfo);
	public void onSmartConfigBind(boolean isSuccess, XmDevice device, int code, String info, String extraInfo, XmErrInfo errInfo);

	// 获取设备线上状态
	public void onGetDevOnlineState(boolean isSuccess, XmErrInfo errInfo);
	/**
	 * Carries the state as a plain int and has no error info, unlike onGetDevOnlineState above it.
	 */
	public void onGetDevOnlineStateResult(boolean isSuccess, int state);

	// 删除设备分享
	public void onDeleteShareDevice(boolean isSuccess, XmErrInfo errInfo);
	public void onGetDeviceSharedUsers(boolean isSuccess, List<XmSharedUserInfo> sharedUsers, XmErrInfo errInfo);

	// 删除设备回调
	public void onDeleteDevice(boolean isSuccess, XmErrInfo errInfo);
	
	// 分享设备回调
	public void onShareDevice(boolean isSuccess, XmErrInfo errInfo);

	// 获取设备列表
	public void onGetDeviceList(boolean isSuccess, List<XmDevice> deviceList,
			XmErrInfo errInfo);

	/**
	 * Same signature as onSmartConfigBind: the device, an int code and two info strings.
	 */
	public void onLanConfigBind(boolean isSuccess, XmDevice device, int code, String info, String extraInfo, XmErrInfo errInfo);
	// 获取设备版本回调
	public void onGetDeviceVersion(boolean isSuccess, XmDeviceVersion version, XmErrInfo errInfo);
}
