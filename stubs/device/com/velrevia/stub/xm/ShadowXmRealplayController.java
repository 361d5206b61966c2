/*
 * Stands in for the natives of com.nordaren.core.play.XmRealplayController (live view): lock the camera, start
 * and stop its stream (pictures through XmPlayer into the bound XmGlView), stream keys, stream mode, capture and
 * record to real files, camera moves.
 */
package com.velrevia.stub.xm;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.play.XmRealplayController;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XmRealplayController.class)
public class ShadowXmRealplayController extends ShadowXmBasePlayController {

	private int playingCam;
	private boolean callbackOn = true;
	public static volatile int streamMode = -1;

	@Implementation
	protected boolean native_xmLockCamera(int cam) {
		return player().lock(cam);
	}

	@Implementation
	protected boolean native_xmUnlockCamera() {
		return player().unlock();
	}

	/* Starts the locked camera's stream; the SDK passes the model and the stream type. */
	@Implementation
	protected XmSysDataDef.XmDeviceStartedInfo native_xmStart(String model, int streamType) {
		final XmPlayer p = player();
		final int cam = p.lockedCam;
		if (cam == 0 || XmCloud.online(cam) == null) {
			if (cam == 0)
				XmCloud.err(0, XmCloud.ERR_PARAM, "camera not locked");
			return null;
		}
		playingCam = cam;
		p.start(() -> {
			XmCloud.Camera c = XmCloud.camera(cam);
			if (c == null || !c.online) {
				XmCloud.dispatch(XmSysEventDistributor.ID_PlayDisconnect, null);
				return null;
			}
			return XmFrames.pixels(cam, System.currentTimeMillis(), !p.keyOk(cam));
		});
		XmSysDataDef.XmDeviceStartedInfo info = new XmSysDataDef.XmDeviceStartedInfo();
		info.playNetType = 1;
		info.playCameraId = cam;
		return info;
	}

	@Implementation
	protected boolean native_xmStop() {
		playingCam = 0;
		return player().stop();
	}

	@Implementation
	protected boolean native_xmSetSecurity(String psw, boolean isDefault) {
		return player().setKey(psw, isDefault);
	}

	@Implementation
	protected void native_setSecurityListener(OnSecurityListener l) {
		player().securityListener = l;
	}

	@Implementation
	protected boolean native_xmSwitchStream(int mode) {
		if (!player().playing())
			return false;
		streamMode = mode;
		return true;
	}

	@Implementation
	protected boolean native_xmResetRealStreamCallBack(boolean enable) {
		callbackOn = enable;
		return true;
	}

	@Implementation
	protected boolean native_capture(String path) {
		return player().capture(path, playingCam);
	}

	@Implementation
	protected boolean native_capture(String path, int mode) {
		return player().capture(path, playingCam);
	}

	@Implementation
	protected boolean native_capture(String path, int width, int height, int quality) {
		return player().capture(path, playingCam);
	}

	@Implementation
	protected byte[] native_getJpgTail() {
		return new byte[0];
	}

	@Implementation
	protected boolean native_setRecordListener(OnXmRecordEventListener l) {
		return true;
	}

	@Implementation
	protected boolean native_startRecord(String path) {
		return player().startRecord(path, playingCam);
	}

	@Implementation
	protected long native_stopRecord() {
		return player().stopRecord();
	}

	@Implementation
	protected boolean native_ipc_moveByPoint(int cam, Xm3DPoint point) {
		return XmCloud.online(cam) != null;
	}

	@Implementation
	protected boolean native_ipc_moveToPoint(int cam, Xm3DPoint point) {
		return XmCloud.online(cam) != null;
	}
}
