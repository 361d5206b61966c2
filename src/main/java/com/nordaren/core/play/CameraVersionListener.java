/*
 * Receives the camera firmware version requested by XmRealplayController.checkCameraVersion. When
 * FirmwareVersionChecker rejects it, the listener switches the device to default security through
 * the same info manager. A failed version query changes nothing.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.util.FirmwareVersionChecker;

class CameraVersionListener implements OnXmListener<String> {
	final XmRealplayController controller;
	final IXmInfoManager manager;

	CameraVersionListener(XmRealplayController controller, IXmInfoManager manager) {
		this.controller = controller;
		this.manager = manager;
	}

	public void onSuc(String outObject) {
		checkVersionSecurity(outObject);
	}

	public void onErr(XmErrInfo errOut) {
	}

	public void checkVersionSecurity(String version) {
		boolean supported = FirmwareVersionChecker.isFirmwareSupported(0, version);
		if (!supported) {
			controller.changeToDefaultSecurity(manager);
		}

	}
}
