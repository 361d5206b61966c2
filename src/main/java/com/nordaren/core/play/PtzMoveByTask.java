/*
 * Sends a move-by point to native code for the controller's camera, logging its x and y first. The
 * move is skipped when cameraId is not positive, as after a successful xmStop.
 */
package com.nordaren.core.play;

import com.nordaren.log.LogUtil;
import com.nordaren.common.log.LogPrinter;
import com.nordaren.core.model.Xm3DPoint;

class PtzMoveByTask implements Runnable {
	final XmRealplayController controller;
	final Xm3DPoint point;

	PtzMoveByTask(XmRealplayController controller, Xm3DPoint point) {
		this.controller = controller;
		this.point = point;
	}

	public void run() {
		LogUtil.logThread("onPTZMoveBy thread");
		if (controller.cameraId > 0) {
			LogPrinter.debug("PtzCtrl", "onPTZMoveBy " + point.getX() + " " + point.getY());
			controller.native_ipc_moveByPoint(controller.cameraId, point);
		}

	}
}
