/*
 * Drives recording for a capture controller. xmRecord checks the target directory, has the
 * subclass's native recorder write to a fixed cache file and remembers the final path.
 * xmStopRecord later hands the stop-and-move work to a StopRecordTask on TaskScheduler. The
 * recording flag, savePath, cachePath and recordTask are package-visible because StopRecordTask
 * reads and clears them. A start must succeed before a stop is accepted, and only one stop task
 * may run at a time; subclasses supply the three native hooks.
 */
package com.nordaren.core.play;

import com.nordaren.core.config.XmAppConstants;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.common.MediaUtils;
import com.nordaren.common.task.TaskScheduler;

import java.io.File;

public abstract class AbstractRecordController extends CaptureController implements INordaRenRecordCtrl {
    /**
     * status used to reflect if the system is recording
     */
    boolean recording = false;
    /**
     * record file path when start recording
     */
    String savePath;

    /**
     * External application callback interface
     */
    private OnXmRecordEventListener recordEventListener;
    /**
     * cache file the recording is written to
     */
    String cachePath;

    /**
     * Handle of the pending stop task, set back to null by StopRecordTask when it ends, so
     * non-null and not done means a stop is in progress.
     */
    TaskScheduler.TaskHandle recordTask = null;

    public AbstractRecordController() {
    }

    @Override
    public boolean xmRecord(String saveDir, String recordName) {

        // Both the free-space check and the path check must pass; otherwise nothing starts and the
        // error is cached instead of returned.
        if (MediaUtils.hasEnoughSpace(saveDir, 30) && MediaUtils.checkPath(saveDir, false)) {
            // Appends the extension only when it is missing, so "clip" becomes "clip.mp4" and
            // "clip.mp4" is kept as is.
            if (!recordName.endsWith(".mp4"))
                recordName = recordName + ".mp4";
            //record to the cache file first
            savePath = saveDir + File.separator + recordName;
            // Every recording uses the same cache file name in the app cache directory;
            // StopRecordTask later moves this file to savePath.
            cachePath = XmAppConstants.appContext.getCacheDir() + File.separator + "cacherecord.mp4";
            boolean res = nativeStartRecord(cachePath);
            // The flag is set only when the native start reports success, and xmStopRecord refuses
            // to stop unless it is set.
            if (res) {
                recording = true;
            }
            return res;
        } else {
            errCache.native_cacheErrData(0, 600010, "have no enough memory in your phone or error path!!");
            return false;
        }
    }

    @Override
    public void xmStopRecord(OnXmListener<String> callback) {
        // A second stop is rejected while the first is still running, before the recording state
        // is even checked.
        if (recordTask != null && !recordTask.isDone()) {
            if (callback != null)
                callback.onErr(new XmErrInfo(112, 500001, "task already running"));
            return;
        }
        // A stop without a successful start is reported to the callback and also cached.
        if (!recording) {
            if (callback != null)
                callback.onErr(new XmErrInfo(0, 500000, "illegal state!!"));
            errCache.native_cacheErrData(0, 500000, "illegal state!!");
            return;
        }
        // Stopping the recorder and moving the file run off the calling thread; the result arrives
        // through the callback.
        recordTask = TaskScheduler.submit(new StopRecordTask(this, callback));
    }

    @Override
    public boolean reigsterOnXmRecordEventListener(final OnXmRecordEventListener listener) {
        // The listener is stored before the native call, so unregister can match it by identity
        // even if the native call returns false.
        recordEventListener = listener;
        return nativeSetRecordListener(listener);
    }

    @Override
    public boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener listener) {
        // Only the currently registered instance can unregister; any other listener returns false
        // without touching the native side.
        if (recordEventListener == listener) {
            recordEventListener = null;
            return nativeSetRecordListener(null);
        }
        return false;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    /**
     * start recording into the given file
     */
    protected abstract boolean nativeStartRecord(String path);

    /**
     * stop recording
     */
    protected abstract long nativeStopRecord();

    /**
     * set the record event callback
     */
    protected abstract boolean nativeSetRecordListener(OnXmRecordEventListener listener);
}
