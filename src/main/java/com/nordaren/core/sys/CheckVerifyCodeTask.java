/*
 * Checks a verify code for the prefixed username through the native api on a scheduler thread. It
 * maps the integer result onto OnCheckVerifyCodeListener callbacks, with null mapped to onErr.
 * Whatever the result, it logs the check and clears checkVerifyCodeFuture.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.log.LogUtil;

class CheckVerifyCodeTask implements Runnable {
	final AccountManager owner;

	final String username;
	final String verifyCode;
	final OnCheckVerifyCodeListener listener;

	CheckVerifyCodeTask(AccountManager owner, String username, String verifyCode, OnCheckVerifyCodeListener listener) {
		this.owner = owner;
		this.username = username;
		this.verifyCode = verifyCode;
		this.listener = listener;
	}


	@Override
	public void run() {
		LogUtil.log("xmCheckVerifyCode thread");
		Integer code = owner.api.native_xmCheckVerifyCode(AppPrefixHelper.addPrefix(username),verifyCode);
		if (code == null) {
			listener.onErr(owner.sysInterface.xmGetErrInfo());
		} else {
			// 0 means success, 1 means the code does not exist and 2 means the code is wrong; any
			// other value fires no callback at all.
			if (code == 0) {
				listener.onSuc();
			} else if (code == 1){
				listener.onCodeNotExist();
			} else if (code == 2) {
				listener.onCodeNotCorrect();
			}
		}
		owner.logger.log("xmCheckVerifyCode typeid: " + XmAppConstants.appTypeId + " username: " + AppPrefixHelper.addPrefix(username));

		owner.checkVerifyCodeFuture = null;
	}
}
