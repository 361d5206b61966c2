/*
 * Tracks security events for the PTZ controller: event type 0 clears securityChecking and any
 * other type sets it. Only events that set it are forwarded to ptzListener.
 */
package com.nordaren.core.play;

import android.util.Log;

import com.nordaren.core.sysInterface.OnSecurityListener;

class SecurityNotifyListener implements OnSecurityListener {
    final XmPTZPlayController controller;

    SecurityNotifyListener(XmPTZPlayController player) {
        controller = player;
    }

    @Override
    public void onSecurityNotify(com.nordaren.core.model.XmSecurityEvent event) {
        Log.d("xmptzplaycontroller", "isSecurity myOnSecurityPTZRealLis: " + event.getmEventType());
        if (event.getmEventType() == 0) {
            controller.securityChecking = false;
        } else {
            controller.securityChecking = true;
        }

        // Type 0 events update the flag but never reach the listener.
        if (controller.ptzListener != null) {
            if (controller.securityChecking)
                controller.ptzListener.onSecurityEventCb(event);
        }
    }
}
