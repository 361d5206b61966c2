/*
 * Contract for the network configuration service: context and logger setup, device bind checks,
 * and lookups of cached server codes, IPs, device models, type maps and lens data. Boolean results
 * can also be null.
 */
package com.nordaren.core.httpServer;

import android.content.Context;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.sys.StringIntPair;

public interface INetConfigManager {

    void setLogger(IXmLogger logger);

    Boolean checkBindWithJump(String deviceId, String authCode);

    String getNetIp(String netType);

    Boolean checkBind(String deviceId, String authCode);

    void updateContext(Context appContext, String sysLanguage);

    String getServerCode();

    String getServerIp(String language);

    String[] getDevModels();

    StringIntPair[] getDevTypeMap();

    XmPanoEx[] getDevPanoEx();

}
