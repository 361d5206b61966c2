/*
 * Sets a new password using a verify code, calling the native api with the prefixed username on a
 * scheduler thread. Failure sends sysInterface.xmGetErrInfo to onErr, and success is logged before
 * onSuc fires. It then clears resetVerifyCodeFuture so that xmResetPswByVerifycode can accept
 * another request.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.log.LogUtil;

class ResetPswByVerifyCodeTask implements Runnable {

	final AccountManager owner;

	final String username;
	final String verifyCode;
	final String newPassword;
	final OnXmSimpleListener listener;

	ResetPswByVerifyCodeTask(AccountManager owner, String username, String verifyCode, String newPassword, OnXmSimpleListener listener) {
		this.owner = owner;
		this.username = username;
		this.verifyCode = verifyCode;
		this.newPassword = newPassword;
		this.listener = listener;
	}

	@Override
	public void run() {
		LogUtil.log("xmResetPswByVerifycode thread");
		if (!owner.api.native_xmResetPswByVerifyCode(AppPrefixHelper.addPrefix(username),verifyCode,newPassword)) {
			listener.onErr(owner.sysInterface.xmGetErrInfo());
		} else {
			owner.logger.log("xmResetPswByVerifycode typeid: " + XmAppConstants.appTypeId + " username: " + AppPrefixHelper.addPrefix(username));

			listener.onSuc();
		}
		// Cleared on success and failure alike, so a wrong code does not lock out a retry.
		owner.resetVerifyCodeFuture = null;
	}
}
