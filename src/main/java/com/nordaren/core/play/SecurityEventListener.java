/*
 * Reacts to native security events for the controller's camera, then passes them on to the app's
 * OnSecurityListener if one is set.
 */
package com.nordaren.core.play;

import android.text.TextUtils;

import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.util.DeviceNameUtil;

class SecurityEventListener implements OnSecurityListener {
	final XmRealplayController controller;

	SecurityEventListener(XmRealplayController controller) {
		this.controller = controller;
	}

	public void onSecurityNotify(XmSecurityEvent event) {
		// Type 1 sets the short device id of the logged-in user as the default password and
		// returns without notifying the app.
		if (event.getmEventType() == 1) {
			String username = controller.xmSystem.xmGetCurAccount().getmUsername();
			String psw = DeviceNameUtil.getShortDeviceId(username, controller.xmSystem.xmFindDevice(controller.cameraId));
			controller.setSecurity(psw, true);
			return;
		} else if (event.getmEventType() == 4) {
			// Type 4 blanks only the cached password; native code is not told.
			SecurityPswCache.setPsw(controller.cameraId, "");
		} else if (event.getmEventType() == 2) {
            controller.logger.log("=onSecurityNotify==DefaultPswError==");
			// Type 2 derives the key from the event's security version and uses securityUsername
			// when it is non-empty.
			String username = !TextUtils.isEmpty(controller.securityUsername) ? controller.securityUsername : controller.xmSystem.xmGetCurAccount().getmUsername();
			String psw = DeviceNameUtil.buildDeviceKey(event.getmSecurityVersion(), username, controller.xmSystem.xmFindDevice(controller.cameraId));
			controller.setSecurity(psw, true);
		}

		if (controller.securityListener != null) {
			controller.securityListener.onSecurityNotify(event);
		}

	}
}
