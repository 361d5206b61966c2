/*
 * Stands in for the natives of com.nordaren.core.play.XmFilePlayController (a recording on the phone): plays a
 * file the stand-in recorded (XmFrames' format) at its own pace through XmPlayer, pause and resume, and tells the
 * file-read listener (event 1) when it ends. Cloud files are not played here: no cloud storage is bought.
 */
package com.velrevia.stub.xm;

import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.sysInterface.OnXmFileReadListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@Implements(XmFilePlayController.class)
public class ShadowXmFilePlayController extends ShadowXmBasePlayController {

	private volatile OnXmFileReadListener readListener;

	@Implementation
	protected boolean native_playFile(String path) {
		List<Integer> times = new ArrayList<>();
		final List<byte[]> frames = XmFrames.read(path, times);
		if (frames == null || frames.isEmpty()) {
			XmCloud.err(0, XmCloud.ERR_PARAM, "not a recording");
			return false;
		}
		final int[] i = { 0 };
		player().start(() -> {
			if (i[0] >= frames.size()) {
				XmFileReadEvent e = new XmFileReadEvent();
				e.setmEventType(1);
				OnXmFileReadListener l = readListener;
				if (l != null)
					l.onFileReadEvent(e);
				return null;
			}
			return decode(frames.get(i[0]++));
		});
		return true;
	}

	static int[] decode(byte[] jpeg) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
			int[] p = new int[XmFrames.W * XmFrames.H];
			img.getRGB(0, 0, XmFrames.W, XmFrames.H, p, 0, XmFrames.W);
			return p;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	@Implementation
	protected boolean native_stopFile() {
		return player().stop();
	}

	@Implementation
	protected boolean native_pause() {
		player().pause(true);
		return player().playing();
	}

	@Implementation
	protected boolean native_resume() {
		player().pause(false);
		return player().playing();
	}

	@Implementation
	protected boolean native_setPassword(String psw, boolean isDefault) {
		return player().setKey(psw, isDefault);
	}

	@Implementation
	protected void native_setFileReadListener(OnXmFileReadListener l) {
		readListener = l;
	}

	@Implementation
	protected void native_pauseCloud() {
		player().pause(true);
	}

	@Implementation
	protected void native_resumeCloud() {
		player().pause(false);
	}

	@Implementation
	protected void native_jumpToNextCFile() {
	}

	@Implementation
	protected String native_getNextFilePath(String fileName) {
		return "";
	}
}
