/*
 * Changes an account's password given the old one, calling the native api with the prefixed
 * username on a scheduler thread. Failure sends sysInterface.xmGetErrInfo to onErr, and success is
 * logged before onSuc fires. The task ends by clearing resetOldPswFuture, which opens
 * xmResetPswByOldPsw to a new request.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.log.LogUtil;

class ResetPswByOldPswTask implements Runnable {
	final AccountManager owner;

	final String username;
	final String oldPassword;
	final String newPassword;
	final OnXmSimpleListener listener;

	ResetPswByOldPswTask(AccountManager owner, String username, String oldPassword, String newPassword, OnXmSimpleListener listener) {
		this.owner = owner;
		this.username = username;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.listener = listener;
	}
	@Override
	public void run() {
		LogUtil.log("xmResetPswByOldPsw thread");
		if (!owner.api.native_xmResetPswByPsw(AppPrefixHelper.addPrefix(username),oldPassword,newPassword)) {
			listener.onErr(owner.sysInterface.xmGetErrInfo());
		} else {
			owner.logger.log("xmResetPswByOldPsw typeid: " + XmAppConstants.appTypeId + " username: " + AppPrefixHelper.addPrefix(username));

			listener.onSuc();
		}
		// Runs on both paths, so a failed reset does not block later attempts.
		owner.resetOldPswFuture = null;
	}
}
