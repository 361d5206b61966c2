/*
 * Asks the native api to send a verify code to the prefixed username and ties the result to
 * AccountManager's rate limit. On failure the countdown entry is dropped, and on success it is
 * marked sent and the countdown starts. Afterwards it logs the request and clears
 * getVerifyCodeFuture.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.log.LogUtil;

class GetVerifyCodeTask implements Runnable {
	final AccountManager owner;

	final String username;
	final OnXmSimpleListener listener;

	GetVerifyCodeTask(AccountManager owner, String username, OnXmSimpleListener listener) {
		this.owner = owner;
		this.username = username;
		this.listener = listener;
	}


	@Override
	public void run() {
		LogUtil.log("xmGetVerifycode thread");
		final String user = AppPrefixHelper.addPrefix(username);
		if (!owner.api.native_xmGetVerifyCode(user,0,XmAppConstants.appTypeId)) {
			owner.countdownTask.cancel();
			synchronized (owner.verifyCodeCountdowns) {
				// Removing the entry lifts the 90 second limit, because xmGetVerifycode blocks
				// only while an entry with time left exists; the map is keyed by the raw username.
				owner.verifyCodeCountdowns.remove(username);
			}
			listener.onErr(owner.sysInterface.xmGetErrInfo());
		} else {
			listener.onSuc();
			// xmGetVerifycode put this entry under the raw username before submitting the task, so
			// the lookup finds it here.
			owner.verifyCodeCountdowns.get(username).setSent(true);
			// Ticking once right away takes this account from 90 to 89 and reports it before the
			// periodic ticks begin.
			owner.countdownTask.onTick();
			owner.countdownTask.start(1000L, true);
		}
		owner.logger.log("xmGetVerifycode typeid: " + XmAppConstants.appTypeId + " username: " + AppPrefixHelper.addPrefix(username));

		owner.getVerifyCodeFuture = null;
	}
}
