/*
 * Defines the device-pairing link layer used by LanBindWorker and SsidLinkWorker. It offers
 * switches for voice, smart and mixed link modes, and start, stop, cancel and release of linking.
 * It also registers config, IPC-status and link-status callbacks, and runs asynchronous UUID
 * searches, LAN binds and device-detail queries that report through listeners. Both workers call
 * release last and ignore the boolean results.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;

public interface LinkManager {
    // Configuration callback
    interface LinkConfigCallback {
        void onLinkSuccess();
        void onLinkError(XmErrInfo error);
        void onLinkCancel();
        void onLinkDone();
    }

    // Status callback
    interface LinkStatusListener {
        void onLinkStatus();
    }

    // Lifecycle
    void release();

    // Mode switches
    void setVoiceLinkEnabled(boolean enable);
    boolean setSmartLinkEnabled(boolean enable);
    void setMixLinkEnabled(boolean enable);

    // Link signal operations
    boolean startLinking();
    boolean stopLinking();
    void cancelLinking();
    boolean setConfigCallback(String tag, LinkConfigCallback callback);
    boolean setIpcStatusCallback(XmSysDataDef.XmIPCStatusCallback callback);
    void setStatusListener(LinkStatusListener listener);


    // Link/UUID search
    boolean sendSmartLink(XmSysDataDef.XmBroadcastInfo info);
    boolean sendVoiceLink(XmSysDataDef.XmBroadcastInfo info);
    boolean searchUuidBySsid(XmSysDataDef.XmBroadcastInfo info, OnXmListener<String> listener);
    /**
     * LanBindWorker passes the same "xmlanbind" tag to this call and to startLanBind.
     */
    boolean searchUuidByLan(String tag, XmSysDataDef.XmBroadcastInfo info, OnXmListener<String> listener);

    // LAN bind operations
    boolean getUuidByLanKey(String tag, String lanKey, OnXmListener<String> listener);
    boolean startLanBind(String tag, String lanKey, String deviceName, XmSysDataDef.XmBroadcastInfo info, OnXmListener<XmLanBindInfo> listener);
    boolean getDeviceDetail(String tag, String uuid, OnXmDetailListener<XmDevice, String> listener);
}
