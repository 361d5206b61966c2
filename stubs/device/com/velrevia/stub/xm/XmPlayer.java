/*
 * The native player behind one play controller of the camera SDK (live view, TF-card playback, file play):
 * it decodes, that is makes, the camera's pictures ten a second and hands each to the controller's view
 * (XmGlView.showFrame), writes them to a recording while one runs, checks the stream key the controller gave and
 * tells the controller's security listener when it lacks the camera's key. Used by the controller shadows.
 */
package com.velrevia.stub.xm;

import android.graphics.Bitmap;

import com.nordaren.core.model.XmSecurityEvent;
import com.nordaren.core.play.XmBasePlayController;
import com.nordaren.core.sysInterface.OnSecurityListener;
import com.nordaren.core.view.decoderView.DecoderViewAdapter;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

final class XmPlayer {

	static final long FRAME_MS = 100;

	interface Source {
		/* The picture at this step; null ends the play. */
		int[] next();
	}

	private static final java.util.List<XmPlayer> all = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final XmBasePlayController owner;
	int lockedCam;
	String defaultKey = "", customKey = "";
	OnSecurityListener securityListener;
	private volatile Thread thread;
	private volatile boolean paused;
	private volatile int[] last;
	private XmFrames.Recorder recorder;
	private boolean askedForKey;

	XmPlayer(XmBasePlayController owner) {
		this.owner = owner;
		all.add(this);
	}

	/* The library is gone: every play ends. */
	static void stopAll() {
		for (XmPlayer p : all)
			p.stop();
		all.clear();
	}

	boolean lock(int cam) {
		if (XmCloud.online(cam) == null)
			return false;
		lockedCam = cam;
		return true;
	}

	boolean unlock() {
		lockedCam = 0;
		return true;
	}

	/* Whether the keys given open the camera's stream; the first time they don't, the listener is asked. */
	boolean keyOk(int cam) {
		XmCloud.Camera c = XmCloud.camera(cam);
		if (c == null)
			return false;
		boolean custom = c.encLevel >= 2;
		boolean ok = custom ? c.key().equals(customKey) : c.key().equals(defaultKey);
		if (!ok && !askedForKey) {
			askedForKey = true;
			XmSecurityEvent e = new XmSecurityEvent();
			// 2 the default key is wrong, 3 a custom key is needed, 4 the custom key given is wrong
			e.setmEventType(!custom ? 2 : customKey.isEmpty() ? 3 : 4);
			e.setmSecurityVersion(1);
			OnSecurityListener l = securityListener;
			if (l != null)
				l.onSecurityNotify(e);
		}
		return ok;
	}

	boolean setKey(String psw, boolean isDefault) {
		if (isDefault)
			defaultKey = psw == null ? "" : psw;
		else
			customKey = psw == null ? "" : psw;
		askedForKey = false;
		return true;
	}

	synchronized void start(final Source source) {
		stop();
		paused = false;
		askedForKey = false;
		Thread t = new Thread(() -> {
			long n = 0;
			while (thread == Thread.currentThread()) {
				if (!paused) {
					int[] p = source.next();
					if (p == null)
						break;
					last = p;
					show(p);
					synchronized (XmPlayer.this) {
						if (recorder != null)
							recorder.frame(p);
					}
					if (n == 0)
						owner.onGetDetailStream(0, 0);
					if (++n % 10 == 0) {
						owner.onStreamRate(48 * 1024, 2 * 1024);
						// the frame-length event: the kbits of the last second
						com.nordaren.core.model.XmVideoDateLegth len = new com.nordaren.core.model.XmVideoDateLegth();
						len.setDateLegth(48 * 8);
						XmCloud.dispatch(com.nordaren.core.event.XmSysEventDistributor.ID_FrameLength, len);
					}
				}
				try {
					Thread.sleep(FRAME_MS);
				} catch (InterruptedException e) {
					break;
				}
			}
		}, "xm-player");
		t.setDaemon(true);
		thread = t;
		t.start();
	}

	private void show(int[] p) {
		DecoderViewAdapter v = ReflectionHelpers.getField(owner, "decoderView");
		if (v != null) {
			Bitmap b = XmFrames.bitmap(p);
			v.showFrame(b);
		}
	}

	synchronized boolean stop() {
		Thread t = thread;
		thread = null;
		if (t != null && t != Thread.currentThread())
			t.interrupt();
		stopRecord();
		return true;
	}

	boolean playing() {
		return thread != null;
	}

	void pause(boolean p) {
		paused = p;
	}

	/* The picture on screen now, saved as a JPEG. */
	boolean capture(String path, int cam) {
		int[] p = last;
		if (p == null || !playing()) {
			XmCloud.err(cam, XmCloud.ERR_PARAM, "not playing");
			return false;
		}
		if (!XmFrames.save(path, p)) {
			XmCloud.err(cam, XmCloud.ERR_PARAM, "path not writable");
			return false;
		}
		return true;
	}

	synchronized boolean startRecord(String path, int cam) {
		if (!playing() || recorder != null) {
			XmCloud.err(cam, XmCloud.ERR_PARAM, "not playing");
			return false;
		}
		try {
			recorder = new XmFrames.Recorder(path);
			return true;
		} catch (IOException e) {
			XmCloud.err(cam, XmCloud.ERR_PARAM, "path not writable");
			return false;
		}
	}

	/* The recording's length in ms, 0 if none ran. */
	synchronized long stopRecord() {
		if (recorder == null)
			return 0;
		long ms = recorder.close();
		recorder = null;
		return ms;
	}
}
