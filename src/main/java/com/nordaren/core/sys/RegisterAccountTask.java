/*
 * Registers an account through the native api on a scheduler thread, using the prefixed username,
 * the password and the verify code. A false result sends the error from sysInterface.xmGetErrInfo
 * to onErr, while success is logged and reported through onSuc. registerFuture is cleared
 * afterwards so that xmRegisterAccount accepts the next request.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.log.LogUtil;

class RegisterAccountTask  implements Runnable {
	final AccountManager owner;

	final String username;
	final String password;
	final String code;
	final OnXmSimpleListener listener;
	RegisterAccountTask(AccountManager owner, String username, String password, String code, OnXmSimpleListener listener) {
		this.owner = owner;
		this.username = username;
		this.password = password;
		this.code = code;
		this.listener = listener;
	}

	@Override
	public void run() {
		LogUtil.log("xmRegisterAccount thread");
		boolean register = owner.api.native_xmRegisterAccount(AppPrefixHelper.addPrefix(username),password,code,1);

		// Only successful registrations are logged.
		if (!register) {
			listener.onErr(owner.sysInterface.xmGetErrInfo());
		} else {
			owner.logger.log("xmRegisterAccount typeid: " + XmAppConstants.appTypeId + " username: " + AppPrefixHelper.addPrefix(username));

			listener.onSuc();
		}
		owner.registerFuture = null;
	}
}
