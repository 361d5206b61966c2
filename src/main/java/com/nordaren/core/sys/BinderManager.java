/*
 * Keeps at most one active configuration worker and routes pause, continue and exit requests to
 * it. Each begin method stops the current worker, records a workType code, builds a new
 * StatusChecker subtype and calls isInitialized on it. The control methods map onto the worker's
 * isLoggedIn, isMgrConnected, isDeviceOnline and isCountryCodeReady. When a device uuid arrives
 * through onResult, a BindStateListener is registered on the LinkManager, which later calls back
 * into the abstract bindBySelf, bindByOther or unbindDevice that subclasses supply.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.sysInterface.IXmBinderManager;

public abstract class BinderManager extends SysBase implements StorageResultListener,IXmBinderManager {
	LinkManager bindStateChecker;

	public BinderManager(LinkManager cgp) {
		bindStateChecker = cgp;
	}


	// current work: 1 AP, 2 smart link, 3 LAN search, 4 BoYun search, 5 Wi-Fi config only
	private int workType = 0;

	/**
	 * Null until the first begin call. Every control method checks for null, so calling them
	 * before any begin does nothing.
	 */
	private StatusChecker currentWork;

	@Override
	public void beginApWork(Context context, String mSsid, String mPwd) {
		// Every begin method first ends the old worker with exitAllWork.
		exitAllWork();
		workType = 1;
		currentWork = new ApBindWorker();
		currentWork.isInitialized();
	}


	@Override
	public void beginJustConfigWifi(Context context, String mSsid, String mPwd) {
		exitAllWork();
		workType = 5;
		currentWork = new SsidLinkWorker(mSsid, mPwd, XmLinkType.MixLink, this, context, bindStateChecker,
				sysInterface,logger);
		((SsidLinkWorker)currentWork).setSkipUuidSearch(true);
		currentWork.isInitialized();
	}

	@Override
	public void beginWork(Context context, String mSsid, String mPwd, XmLinkType type) {
		exitAllWork();
		workType = 2;
		currentWork = new SsidLinkWorker(mSsid, mPwd, type, this, context, bindStateChecker, sysInterface,logger);
		currentWork.isInitialized();
	}

	@Override
	public void beginWork(Context context, String mSsid, String mPwd) {
		// Defaults the link type to MixLink, so workType becomes 2.
		beginWork(context, mSsid, mPwd, XmLinkType.MixLink);
	}

	@Override
	public void beginLanWork(Context context, String mSsid, String mPwd) {
		exitAllWork();
		workType = 3;
		currentWork = new LanBindWorker(mSsid, mPwd, this, context, bindStateChecker, sysInterface,logger);
		currentWork.isInitialized();
	}



	@Override
	public void beginBoYunWork(Context context, String mSsid, String mPwd) {
		exitAllWork();
		workType = 4;
		currentWork = new UuidSearchController(mSsid, mPwd, this, context, bindStateChecker, sysInterface,logger);
		currentWork.isInitialized();
	}

	@Override
	public void pauseWork() {
		if (currentWork != null)
			currentWork.isLoggedIn();
	}

	@Override
	public void continueWork() {
		if (currentWork != null)
			currentWork.isMgrConnected();
	}

	@Override
	public void exitSendWork() {
		if (currentWork != null)
			currentWork.isDeviceOnline();
	}

	@Override
	public void exitSearchWork() {
		if (currentWork != null)
			currentWork.isCountryCodeReady();
	}

	@Override
	public void exitAllWork() {
		// Makes the same two calls as exitSendWork followed by exitSearchWork. currentWork is kept
		// here and is replaced by the next begin call.
		if (currentWork != null) {
			currentWork.isDeviceOnline();
			currentWork.isCountryCodeReady();
		}
	}

	protected abstract boolean bindBySelf(String did, String uuid);

	protected abstract boolean bindByOther(String did, String uuid);

	protected abstract boolean unbindDevice(String uuid, String did);

	@Override
	public void onResult(String uuid) {
		// Each result registers a fresh listener bound to this manager and to that uuid.
		bindStateChecker.setConfigCallback(uuid, new BindStateListener(this, uuid));
	}
}
