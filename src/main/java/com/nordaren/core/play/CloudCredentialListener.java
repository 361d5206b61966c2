/*
 * Handles the credential request that precedes downloading a missing cloud file during playback.
 * On success it starts the download with a CloudDownloadListener chained to this object. On
 * failure it reposts the kind 1 task through the owning DownloadTask with a delay argument of
 * 1000, up to five times. After that it skips to the next cloud file, resumes playback and
 * finishes the task.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.common.log.LogPrinter;

class CloudCredentialListener implements OnXmListener<XmCloudCredentialInfo> {
    final XmFilePlayController.DownloadTask parent;
    final XmFilePlayController controller;
    final String cloudPath;
    final String localPath;
    final String fileName;

    CloudCredentialListener(final XmFilePlayController.DownloadTask par, final String cloudPath, final String localPath, final XmFilePlayController con,
                            final String fileName) {
        parent = par;
        this.cloudPath = cloudPath;
        this.localPath = localPath;
        controller = con;
        this.fileName = fileName;
    }

    @Override
    public void onSuc(XmCloudCredentialInfo res) {
        startDownload(res);
    }

    @Override
    public void onErr(XmErrInfo err) {
        LogPrinter.info("AAAAAEEEEE", "xmGetCloudCredentialInfo===onErr===");

        // retryCount lives on the DownloadTask, so credential and download failures count
        // together; at 4 one more retry is posted and the count becomes 5, after which the next
        // failure gives up.
        if (parent.retryCount < 5) {
            parent.owner.postTaskDelayed(1, cloudPath, localPath, 1000);
            parent.retryCount++;
        } else {
            // Giving up skips the missing file and resumes the playback that
            // CloudFileEventListener paused before queuing this download.
            controller.jumpToNextCFile();
            controller.resumeCloud();
            parent.finish();
        }
    }

    public void startDownload(XmCloudCredentialInfo res) {
        LogPrinter.info("AAAAAEEEEE", "xmGetCloudCredentialInfo===onSuc===" + res.getEffective_video_start_time() + "," +
                res.getEffective_video_end_time());
        parent.owner.xmSystem.xmDowncloudFile(parent.owner.cameraId, res, fileName, localPath, new CloudDownloadListener
                (this));
    }
}
