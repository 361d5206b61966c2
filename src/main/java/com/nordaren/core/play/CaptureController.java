/*
 * Base for controllers that save a still frame as a JPEG. xmCapture refuses a second capture while
 * captureFuture is unfinished, checks free space and the path, builds the file name with
 * resolveCapturePath and runs a CaptureTask in the background. Subclasses supply the native grab
 * through capturePicture.
 */
package com.nordaren.core.play;

import com.nordaren.common.MediaUtils;
import com.nordaren.common.task.TaskScheduler;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.INordaRenCaptureCtrl;
import com.nordaren.core.sysInterface.OnXmListener;

import java.io.File;

public abstract class CaptureController extends XmBasePlayController implements INordaRenCaptureCtrl {
    TaskScheduler.AsyncTask captureFuture;

    /**
     * Returns null only when the directory is missing and cannot be created. Example: dirPath
     * "pics" and fileName "snap" give "pics/snap.jpg" where the separator is "/". The suffix test
     * is case-sensitive, so "snap.JPG" becomes "snap.JPG.jpg".
     */
    protected String resolveCapturePath(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        } else {
            if (!fileName.endsWith(".jpg")) {
                fileName = fileName + ".jpg";
            }

            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }

            return dirPath + fileName;
        }
    }

    public boolean xmCapture(String dirPath, String fileName, final OnXmListener<String> listener) {
        if (this.captureFuture != null && !this.captureFuture.isDone()) {
            listener.onErr(new XmErrInfo(153L, 500001L, "task already running"));
            return false;
        } else if (!MediaUtils.hasEnoughSpace(dirPath, 1) || !MediaUtils.checkPath(dirPath, false)) {
            ErrCache.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            listener.onErr(this.xmSystem.xmGetErrInfo());
            this.logger.log("@xmCapture XmErrInfo.ERR_NO_HAVE_NO_MEMERY");
            return false;
        } else {
            final String filePath = this.resolveCapturePath(dirPath, fileName);
            if (filePath == null) {
                listener.onErr(new XmErrInfo(0L, 12L, ""));
                return true;
            } else {
                this.captureFuture = TaskScheduler.execute(new CaptureTask(this, filePath, listener));
                return true;
            }
        }
    }

    protected abstract boolean capturePicture(String path);
}
