/*
 * Finishes a recording started by AbstractRecordController.xmRecord. It stops the native recorder,
 * then either discards the cache file or moves it to savePath, and reports the result. The cache
 * file is deleted on every path, and the recording flag and recordTask are cleared at the end
 * whatever the outcome.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.log.LogUtil;
import com.nordaren.common.MediaUtils;
import com.nordaren.common.log.LogPrinter;

import java.io.File;

class StopRecordTask implements Runnable {
    final AbstractRecordController recordController;
    final OnXmListener listener;

    StopRecordTask(AbstractRecordController controller, OnXmListener callback) {
        recordController = controller;
        listener = callback;
    }

    @Override
    public void run() {
        LogUtil.markThread("xmStopRecord thread");
        long res = recordController.nativeStopRecord();
        LogPrinter.debug("RecordStop", "------------stopRecord " + res);
        recordController.logger.log("@xmStopRecord  res:{}", res);

        File cacheFile = new File(recordController.cachePath);
        if (res > 0) {
            // A result from 1 to 39 is treated as an unusable file, 40 or more is kept, and 0 or
            // below fails in the else branch.
            if (res < 40) {//error file
                cacheFile.delete();
                listener.onErr(new XmErrInfo(0, 600012, ""));
            } else {
                boolean moveResult = MediaUtils.moveFile(recordController.cachePath, recordController.savePath);
                // The cache file is deleted whether or not the move succeeded.
                cacheFile.delete();
                if (!moveResult)
                    listener.onErr(new XmErrInfo(0, 600010, "have no enough memory in your phone or error path!!"));
                else
                    listener.onSuc(recordController.savePath);
            }
        } else {
            cacheFile.delete();
            listener.onErr(new XmErrInfo(0, 600012, ""));
        }
        // Cleared only after the listener has been called, so xmStopRecord keeps rejecting new
        // stops until the result is reported.
        recordController.recording = false;
        recordController.recordTask = null;
    }
}
