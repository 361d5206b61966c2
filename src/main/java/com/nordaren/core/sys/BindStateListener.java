/*
 * Turns the bind-state outcome that LinkManager reports for one device uuid into a call on its
 * BinderManager. Link success calls bindBySelf, cancel calls bindByOther and done calls
 * unbindDevice, while an error is only logged. The same uuid is passed as both id arguments of
 * each BinderManager call.
 */
package com.nordaren.core.sys;

import android.util.Log;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmErrInfo;

class BindStateListener implements LinkManager.LinkConfigCallback {
	final  BinderManager owner;
	final String uuid;
	BindStateListener(BinderManager owner, String uuid) {
		this.owner = owner;
		this.uuid = uuid;
	}
	@Override
	public void onLinkError(XmErrInfo errInfo) {
		// No BinderManager method is called on error; the failure only goes to the log.
		owner.logger.log("@startBind　xmGetBindState errcode:{} uuid：{}-----", errInfo.errCode, uuid);
	}

	@Override
	public void onLinkSuccess() {
		owner.logger.log("@startBind　onBindBySelf  uuid：{}-----", uuid);
		owner.bindBySelf(uuid, uuid);
	}

	@Override
	public void onLinkCancel() {
		Log.d("XmBaseBinderM","Bind:startBind:xmGetBindSate:onBindByOther: " );
		this.owner.bindByOther(uuid, uuid);
		owner.logger.log("@startBind　onBindByOther  uuid：{}-----", uuid);
		XmLogger.logProcessing(LogAction.AddDev, new LogArg("otherbind", uuid));
	}

	@Override
	public void onLinkDone() {
		owner.logger.log("@onUnBind  uuid：{}-----", uuid);
		Log.d("XmBaseBinderM","Bind:startBind:xmGetBindSate:onUnBind: " );
		owner.unbindDevice(uuid, uuid);
		XmLogger.logProcessing(LogAction.AddDev, new LogArg("canbind", uuid));
	}
}
