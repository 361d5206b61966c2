/*
 * Performs an account login on a worker thread. It first waits for relocateLock, then builds an
 * XmLoginInfo from the prefixed username, password, app language index, platform type and optional
 * token, and calls the native login. A non-null account has its username prefix stripped and goes
 * to getDeviceAfterLogin, which takes over. A null account or an exception logs the failure,
 * releases the lock and notifies the listener. amazonLoginTask is cleared at the end.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.AppPrefixHelper;
import com.nordaren.log.LogUtil;
import com.nordaren.common.log.LogPrinter;

class LoginTask implements Runnable {


    final XmSystem xmSystem;
    final String username;
    final String password;
    final int tokenType;
    final String token;
    final OnXmListener listener;

    LoginTask(XmSystem xmSystem, String username, String password, int tokenType, String token, OnXmListener onXmListener) {
        this.tokenType = tokenType;
        this.token = token;
        this.username = username;
        this.password = password;
        this.xmSystem = xmSystem;
        this.listener = onXmListener;
    }

    @Override
    public void run() {
        XmSysDataDef.XmLoginInfo loginInfo;

        LogUtil.logThread("xmLogin thread");

        xmSystem.logger.log("@xmLogin begin login exec");
        try {
            // Blocks until relocateLock can be taken; the failure paths below release it, while
            // the success path leaves it held when handing off to getDeviceAfterLogin.
            xmSystem.relocateLock.acquire();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        xmSystem.logger.log("@xmLogin mRelocateSem.acquired");


        try {

            xmSystem.logger.log("@xmLogin begin login");

            loginInfo = new XmSysDataDef.XmLoginInfo();
            // The native layer receives the username with the app prefix added; the prefix is
            // removed again from the returned account below.
            loginInfo.username = AppPrefixHelper.addPrefix(username);

            LogPrinter.debug("ToPlatform", "=========username " + loginInfo.username);
            loginInfo.psw = password;
            loginInfo.localeLang = AppPrefixHelper.getLanguageIndex(xmSystem.context);
            loginInfo.platformType = XmAppConstants.PLATFORM_TYPE;
            loginInfo.usertype = 1;

            loginInfo.mTokenType = tokenType;
            loginInfo.token = token;

            // Only whether a token is present is logged; its value is masked.
            xmSystem.logger.log("@xmLogin tokentype:" + loginInfo.mTokenType + "---token:" + (loginInfo.token == null ? "null" : "***"));

            xmSystem.currentAccount = xmSystem.sysApi.native_xmLogin(loginInfo);

            // This entry is written right after the native call whatever it returned, together
            // with the country and server codes.
            XmLogger.logProcessing(LogAction.Login, new LogArg("log", "#native_xmLogin suc!"), new LogArg("countrycode", xmSystem.userLoginCountry), new LogArg("servercode", xmSystem.serverCode));
            if (xmSystem.currentAccount != null) {

                // Strips the prefix added above, so the stored account holds the plain username.
                xmSystem.currentAccount.setmUsername(AppPrefixHelper.removePrefix(xmSystem.currentAccount.getmUsername()));

                xmSystem.getDeviceAfterLogin(listener, xmSystem.currentAccount);

                xmSystem.logger.log("@xmLogin login suc:" + loginInfo.username);
            } else {
                XmErrInfo err = xmSystem.xmGetErrInfo();

                // Only errors with code 15000 get this extra processing-log entry carrying the
                // code.
                if (err.errCode == 15000) {
                    XmLogger.logProcessing(LogAction.Login, new LogArg("errcode", (err.errCode + "")));
                }

                try {
                    // Wrapped so that a throwing listener still lets the lock be released.
                    listener.onErr(err);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                xmSystem.relocateLock.release();
                xmSystem.logger.log("@xmLogin login err username:{} id:{} code:{} describe:{}", loginInfo.username, err.errId, err.errCode, err.discribe);
            }
        } catch (Exception e) {
            e.printStackTrace();
            xmSystem.logger.log("@xmLogin exception " + e.getMessage());
            XmLogger.logProcessing(LogAction.Login, new LogArg("log", "#native_xmLogin Exception:" + e.getMessage()), new LogArg("errcode", "-1"));
            xmSystem.relocateLock.release();
            listener.onErr(xmSystem.xmGetErrInfo());
        }

        xmSystem.amazonLoginTask = null;
    }

}
