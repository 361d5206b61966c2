/*
 * Resolves a country code to a server code on a worker thread by refreshing the network
 * configuration for that country and reading the server code from it. A null or empty code is
 * reported as a default XmErrInfo; otherwise the code itself goes to onSuc. System fields such as
 * serverCode are left untouched.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;

class ParseCountryCodeTask implements Runnable {
    final Context context;
    final String countryCode;
    final OnXmListener listener;

    final XmSystem system;

    ParseCountryCodeTask(XmSystem xmSystem, Context context, String countryCode, OnXmListener onXmListener) {
        this.system = xmSystem;
        this.context = context;
        this.countryCode = countryCode;
        this.listener = onXmListener;
    }

    @Override
    public void run() {
        LogUtil.logThread("xmParseCountryCodeToServerCode thread");
        this.system.netConfigManager.updateContext(this.context, this.countryCode);
        String serverCode = this.system.netConfigManager.getServerCode();
        this.system.logger.log("@xmParseCountryCodeToServerCode,countrycode:{} parse servercode:{}----", this.countryCode, serverCode);
        if (TextUtils.isEmpty(serverCode)) {
            // The listener is required, since both branches call it directly.
            this.listener.onErr(new XmErrInfo());
        } else {
            this.listener.onSuc(serverCode);
        }
    }
}
