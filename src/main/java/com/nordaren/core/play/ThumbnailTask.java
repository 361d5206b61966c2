/*
 * Background half of xmThumbnail: grabs the current frame to a capture file, scales it down and
 * saves the result under the thumbnail name. The outcome goes to the listener. The controller's
 * thumbnailFuture is cleared at the end whichever way the task went.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.nordaren.common.BitmapUtils;
import com.nordaren.log.LogUtil;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import java.io.File;

class ThumbnailTask implements Runnable {
	final XmRealplayController controller;
	final String thumbnailPath;
	final String dirPath;
	final String fileName;
	final OnXmListener listener;

	ThumbnailTask(XmRealplayController controller, String thumbnailPath, String dirPath, String fileName, OnXmListener listener) {
		this.controller = controller;
		this.thumbnailPath = thumbnailPath;
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.listener = listener;
	}

	public void run() {
		LogUtil.logThread("xmThumbnail thread");
		controller.logger.log("---XmRealplayController xmThumbnail---pathname:{}", thumbnailPath);
		// thumbnailPath receives the full-size capture; targetPath, built from dirPath and
		// fileName, receives the scaled copy.
		if (controller.native_capture(thumbnailPath, 0)) {
			String targetPath = controller.resolveCapturePath(dirPath, fileName);
			File targetFile = new File(targetPath);
			// Any old file at the target path is removed before the new one is written.
			if (targetFile.exists()) {
				targetFile.delete();
			}

			Bitmap bitmap = BitmapUtils.decodeFile(thumbnailPath, 128, 128);
			// Example: a ratio of 0.75 gives a 128 x 96 thumbnail. A ratio of -1 is replaced by 1,
			// which gives 128 x 128.
			float ratio = BitmapUtils.getHeightWidthRatio(thumbnailPath);
			if (ratio == -1.0F) {
				ratio = 1.0F;
			}

			// A capture that cannot be decoded is deleted and reported as error code 13. A decoded
			// capture is kept beside the thumbnail.
			if (bitmap == null) {
				(new File(thumbnailPath)).delete();
				listener.onErr(new XmErrInfo(0L, 13L, ""));
			} else {
				Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 128, (int) ((float) 128 * ratio));
				BitmapUtils.saveBitmap(thumbnail, targetPath);
				listener.onSuc(targetPath);
			}
		} else {
			listener.onErr(XmSystem.getInstance().xmGetErrInfo());
		}

		controller.thumbnailFuture = null;
	}
}
