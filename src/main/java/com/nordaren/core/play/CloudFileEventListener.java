/*
 * Reacts to file-read events from cloud playback before passing them on. Event type 5 sets a
 * default password built from the current account's username and stops there without forwarding;
 * type 8 clears the custom password. Types 11 and 13 keep downloads ahead of playback. When the
 * next file is missing, type 11 pauses playback and queues a kind 1 download for it plus a kind 2
 * download for the file after it; type 13, when the next file exists, queues only the file after
 * it if that is absent.
 */
package com.nordaren.core.play;

import android.util.Log;

import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.util.DeviceNameUtil;
import com.nordaren.common.StringUtil;
import com.nordaren.common.log.LogPrinter;

import java.io.File;

class CloudFileEventListener implements OnXmFileReadListener {
    final XmFilePlayController controller;

    CloudFileEventListener(XmFilePlayController player) {
        controller = player;
    }

    @Override
    public void onFileReadEvent(com.nordaren.core.model.XmFileReadEvent event) {
        LogPrinter.info("Cloud play back onFileReadEvent", "" + event.getmEventType());
        // Returning here means the registered fileReadListeners never see event type 5.
        if (event.getmEventType() == 5) {
            Log.d("Cloud play back","onFileReadEvent: EventTypeNeedDefaultPsw");
            //no password set, use the default one
            controller.setPassword(DeviceNameUtil.buildDeviceKey(0, controller.xmSystem.xmGetCurAccount().getmUsername(), null), true);
            return;
        } else if (event.getmEventType() == 8) {
            Log.d("Cloud play back","onFileReadEvent: EventTypeCustomPswError");
            controller.customPassword = "";
        } else if (event.getmEventType() == 11) {
            //next file is missing: pause, fetch it and the file after it
            LogPrinter.info("Cloud play back","onFileReadEvent: EventTypeCloudFileNextNotExit");

            // Playback stays paused until the kind 1 download's listeners resume it, on success or
            // after giving up.
            controller.pauseCloud();
            File nextFile = new File(event.getmNotExitFileName());
            LogPrinter.info("Cloud play back","onFileReadEvent: EventTypeCloudFileNextNotExit TASK_NEXT_CLOUDFILE_NOT_EXIST nextFilePath:" + event
                    .getmNotExitFileName());
            controller.postTask(1, nextFile.getName(), event.getmNotExitFileName());

            // Looks one more file ahead so that file is fetched while the missing one downloads.
            String nextFilePath = controller.getNextFilePath(event.getmNotExitFileName());
            LogPrinter.info("Cloud play back","onFileReadEvent: EventTypeCloudFileNextNotExit TASK_DOWN_WHEN_ONE_FILE_PLAYOVER nextFilePath:" +
                    nextFilePath);
            if (StringUtil.isNotEmpty(nextFilePath)) {
                File nextFile1 = new File(nextFilePath);
                // Only absent files are queued, so a local copy that already exists is not
                // downloaded again.
                if (!nextFile1.exists()) {
                    controller.postTask(2, nextFile1.getName(), nextFilePath);
                }
            }
        } else if (event.getmEventType() == 13) {
            //next file exists: fetch the file after it if it is not there yet
            if (StringUtil.isNotEmpty(event.getmNextExitFileName())) {
                String nextFilePath = controller.getNextFilePath(event.getmNextExitFileName());
                if (StringUtil.isNotEmpty(nextFilePath)) {
                    File nextFile = new File(nextFilePath);
                    if (!nextFile.exists()) {
                        controller.postTask(2, nextFile.getName(), nextFilePath);
                    }
                }
            }
        }
        // All events except type 5 reach here; a null list simply skips forwarding.
        if (controller.fileReadListeners != null) {
            for (OnXmFileReadListener tmpListener : controller.fileReadListeners) {
                tmpListener.onFileReadEvent(event);
            }
        }
    }
}
