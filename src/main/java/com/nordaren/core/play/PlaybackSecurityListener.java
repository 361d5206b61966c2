/*
 * Handles security events for the playback controller's camera and then passes them on. For event
 * type 1, the listener builds a device key from the security version, the current username and the
 * device, sets it, and returns without forwarding. Type 4 clears the camera's cached alternate
 * password. Type 2 with security version 0 builds the key from defaultPswAccount if it is set, or
 * from the username otherwise. Every event except type 1 reaches the controller's securityListener
 * when one is set.
 */
package com.nordaren.core.play;

import android.text.TextUtils;

import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.util.DeviceNameUtil;
import com.nordaren.common.log.LogPrinter;

class PlaybackSecurityListener implements OnSecurityListener {
    final XmPlaybackController controller;

    PlaybackSecurityListener(XmPlaybackController controller) {
        this.controller = controller;
    }
    @Override
    public void onSecurityNotify(XmSecurityEvent event) {
        if (event.getmEventType() == 1) {
            String mDefaultsecurityPsw1 = DeviceNameUtil.buildDeviceKey(event.getmSecurityVersion(), controller.xmSystem.xmGetCurAccount().getmUsername(),controller.xmSystem.xmFindDevice(controller.cameraId));
            this.controller.setSecurity(mDefaultsecurityPsw1, true);
            // this event is not forwarded to the external listener
            return;
        } else if (event.getmEventType() == 4) {
            SecurityPswCache.setAltPsw(this.controller.cameraId, "");
        } else if (event.getmEventType() == 2 && event.getmSecurityVersion() == 0) {
            String mDefaultPswAccount;
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
            // logged-in username.
            if (TextUtils.isEmpty(this.controller.defaultPswAccount)) {
                mDefaultPswAccount = this.controller.xmSystem.xmGetCurAccount().getmUsername();
            } else {
                mDefaultPswAccount = this.controller.defaultPswAccount;
            }

            String mDefaultsecurityPsw = DeviceNameUtil.buildDeviceKey(event.getmSecurityVersion(), mDefaultPswAccount, controller.xmSystem.xmFindDevice(controller.cameraId));
            LogPrinter.info("PBSecurity", "==genDefaultPsw==");
            this.controller.setSecurity(mDefaultsecurityPsw, true);
        }

        if (this.controller.securityListener != null) {
            this.controller.securityListener.onSecurityNotify(event);
        }

    }
}
