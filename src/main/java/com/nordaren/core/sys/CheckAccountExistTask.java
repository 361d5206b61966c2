/*
 * Asks the native api on a scheduler thread whether an account exists, using the prefixed
 * username. It reports true or false through onSuc, or, when the api returns null, passes the
 * error from sysInterface.xmGetErrInfo to onErr. It logs the query either way and then clears
 * AccountManager.checkAccountFuture.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.log.LogUtil;

class CheckAccountExistTask implements Runnable {
	final AccountManager owner;

	final String username;
	final OnXmListener<Boolean> listener;

	CheckAccountExistTask(AccountManager owner, String username, OnXmListener<Boolean> listener) {
		this.owner = owner;
		this.username = username;
		this.listener = listener;
	}

	@Override
	public void run() {
		LogUtil.log("xmCheckAccountExist thread");
		Boolean exist = owner.api.native_xmCheckAccountExist(AppPrefixHelper.addPrefix(username));
		// A null from the api means the call failed, not that the account is missing.
		if (exist == null) {

			listener.onErr(owner.sysInterface.xmGetErrInfo());
		} else {
			if (exist) {
				listener.onSuc(true);
			} else {
				listener.onSuc(false);
			}
		}
		owner.logger.log("xmCheckAccountExist typeid: " + XmAppConstants.appTypeId + " username: " + AppPrefixHelper.addPrefix(username));

		// Clearing the handle lets xmCheckAccountExist accept the next request.
		owner.checkAccountFuture = null;
	}

}
