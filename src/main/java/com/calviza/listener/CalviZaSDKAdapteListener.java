/*
 * Gives CalviZaSDKListener a do-nothing base: every callback, from SDK init and login through LAN
 * search, config binding, sharing, device list and version queries, takes its success flag and
 * payload and returns without touching them. Callers can pass an anonymous subclass wherever a
 * CalviZaSDKListener is needed and override only the results they wait for.
 */
package com.calviza.listener;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;

import java.util.List;

/**
 * Implements every CalviZaSDKListener callback with an empty body, so a subclass overrides only the
 * results it cares about. Any callback it does not override is silently dropped.
 */
public class CalviZaSDKAdapteListener implements CalviZaSDKListener {

	@Override
	public void onSDKInit(boolean isSuccess, XmErrInfo errInfo) {

	}

	@Override
	public void onLoginMgr(boolean isSuccess, XmErrInfo errInfo) {

	}

	@Override
	public void onLoginAccount(boolean isSuccess, XmAccount account, XmErrInfo errInfo) {

	}

	@Override
	public void onGetPlaybackFiles(boolean isSuccess, List<XmRemoteFile> remoteFileList,
			XmErrInfo errInfo) {

	}

	@Override
	public void onLanSearchStart(boolean isSuccess, XmErrInfo errInfo) {

	}

	@Override
	public void onLanSearchResult(boolean isSuccess, List<XmDevice> deviceList,
			XmErrInfo errInfo) {

	}

	/**
	 * Same parameter shape as onLanConfigBind: besides the success flag and error, it carries a
	 * device, a numeric code and two text fields.
	 */
	@Override
	public void onSmartConfigBind(boolean isSuccess, XmDevice device, int code,
			String info, String extraInfo, XmErrInfo errInfo) {

	}

	@Override
	public void onGetDevOnlineState(boolean isSuccess, XmErrInfo errInfo) {

	}

	/**
	 * Unlike the other callbacks, this one carries no XmErrInfo, only an int state alongside the
	 * success flag.
	 */
	@Override
	public void onGetDevOnlineStateResult(boolean isSuccess, int state) {

	}

	@Override
	public void onDeleteShareDevice(boolean isSuccess, XmErrInfo errInfo) {

	}

	@Override
	public void onGetDeviceSharedUsers(boolean isSuccess,
			List<XmSharedUserInfo> sharedUsers, XmErrInfo errInfo) {

	}

	@Override
	public void onDeleteDevice(boolean isSuccess, XmErrInfo errInfo) {

	}

	@Override
	public void onShareDevice(boolean isSuccess, XmErrInfo errInfo) {

	}

	@Override
	public void onGetDeviceList(boolean isSuccess, List<XmDevice> deviceList,
			XmErrInfo errInfo) {

	}

	@Override
	public void onLanConfigBind(boolean isSuccess, XmDevice device, int code,
			String info, String extraInfo, XmErrInfo errInfo) {

	}

	@Override
	public void onGetDeviceVersion(boolean isSuccess, XmDeviceVersion version,
			XmErrInfo errInfo) {

	}

}
