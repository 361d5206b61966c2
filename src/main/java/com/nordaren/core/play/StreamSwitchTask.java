/*
 * Switches the live stream to a requested mode in the background, where ModeAdapter starts on HD.
 * On success it records the requested mode and the running one separately, notifies the stream
 * mode listeners and then the caller.
 */
package com.nordaren.core.play;

import com.nordaren.log.LogUtil;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class StreamSwitchTask implements Runnable {
	final XmRealplayController controller;
	final XmStreamMode mode;
	final OnXmSimpleListener listener;

	StreamSwitchTask(XmRealplayController controller, XmStreamMode mode, OnXmSimpleListener listener) {
		this.controller = controller;
		this.mode = mode;
		this.listener = listener;
	}

	public void run() {
		LogUtil.logThread("xmSwitchStream thread");
		XmStreamMode target = mode;
		if (mode == XmStreamMode.ModeAdapter) {
			target = XmStreamMode.ModeHd;
		}

		if (controller.native_xmSwitchStream(target.value)) {
			controller.streamMode = mode;
			controller.currentStreamMode = target;
			controller.notifyStreamModeChanged();
			listener.onSuc();
		} else {
			// On failure both modes stay as they were, and the system's last error goes to the
			// listener.
			listener.onErr(XmSystem.getInstance().xmGetErrInfo());
		}

	}
}
