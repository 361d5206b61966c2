/*
 * Sends a move-to point to native code for the controller's camera. The move is skipped when
 * cameraId is not positive, as after a successful xmStop.
 */
package com.nordaren.core.play;

import com.nordaren.log.LogUtil;
import com.nordaren.core.model.Xm3DPoint;

class PtzMoveToTask implements Runnable {
	final XmRealplayController controller;
	final Xm3DPoint point;

	PtzMoveToTask(XmRealplayController controller, Xm3DPoint point) {
		this.controller = controller;
		this.point = point;
	}

	public void run() {
		LogUtil.logThread("onPTZMoveTo thread");
		if (controller.cameraId > 0) {
			controller.native_ipc_moveToPoint(controller.cameraId, point);
		}

	}
}
