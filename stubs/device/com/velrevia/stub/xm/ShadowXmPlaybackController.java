/*
 * Stands in for the natives of com.nordaren.core.play.XmPlaybackController (a TF-card recording): lock the
 * camera, start, seek and stop a recording (its pictures through XmPlayer, a second of recording each tenth of
 * a second), the cache-progress callback, the playback-over event, stream keys, capture and record.
 */
package com.velrevia.stub.xm;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(XmPlaybackController.class)
public class ShadowXmPlaybackController extends ShadowXmBasePlayController {

	private volatile XmSysDataDef.XmPlaybackPosCallback posCallback;
	private int playingCam;

	@Implementation
	protected boolean native_xmLockCamera(int cam) {
		return player().lock(cam);
	}

	@Implementation
	protected boolean native_xmUnlockCamera() {
		return player().unlock();
	}

	/* Plays from the file's start time (anywhere inside a recording), pos percent on; false if no recording holds it. */
	@Implementation
	protected boolean native_xmStartPlayback(XmRemoteFile file, int pos) {
		final XmPlayer p = player();
		final int cam = p.lockedCam;
		XmCloud.Camera c = XmCloud.online(cam);
		if (c == null)
			return false;
		final long start = file.getStartTime().toMillis(false) / 1000, end = file.getEndTime().toMillis(false) / 1000;
		boolean found = false;
		for (XmCloud.Recording r : c.day(start))
			found |= r.start <= start && start < r.end;
		if (!c.tfCard || !found || end <= start) {
			XmCloud.err(cam, XmCloud.ERR_NO_TFCARD, "no such recording");
			return false;
		}
		playingCam = cam;
		final long[] t = { start + (end - start) * Math.max(0, Math.min(pos, 100)) / 100 };
		final int[] cached = { 0 };
		p.start(() -> {
			XmSysDataDef.XmPlaybackPosCallback cb = posCallback;
			// the recording is cached from the card first: its progress, then -1 once it plays
			if (cb != null && cached[0] <= 100)
				cb.onPlaybackPos(cached[0] == 100 ? -1 : cached[0]);
			cached[0] += 25;
			if (t[0] >= end) {
				XmRemotePlayOver over = new XmRemotePlayOver();
				over.setCameraId(cam);
				over.setPlayId((Integer) ReflectionHelpers.getField(real, "playHandle"));
				XmCloud.dispatch(XmSysEventDistributor.ID_PlaybackComplete, over);
				return null;
			}
			return XmFrames.pixels(cam, 1000 * t[0]++, !p.keyOk(cam));
		});
		return true;
	}

	@Implementation
	protected boolean native_continuePlayback(XmRemoteFile file, int pos) {
		int cam = playingCam;
		player().stop();
		player().lockedCam = cam;
		return native_xmStartPlayback(file, pos);
	}

	@Implementation
	protected boolean native_justStopPlayback() {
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
	protected void native_setPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback cb) {
		posCallback = cb;
	}

	@Implementation
	protected boolean native_capture(String path) {
		return player().capture(path, playingCam);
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
	protected boolean native_setRecordListener(OnXmRecordEventListener l) {
		return true;
	}
}
