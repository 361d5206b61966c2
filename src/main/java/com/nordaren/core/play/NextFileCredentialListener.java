/*
 * Credential step for the look-ahead download of the file after the one being played, task kind 2.
 * Success starts the download with a NextFileDownloadListener. Failure reposts the kind 2 task
 * with a delay argument of 1000 while the DownloadTask's shared retryCount is below 5. Unlike the
 * kind 1 path, giving up only finishes the task and leaves playback alone.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

class NextFileCredentialListener implements OnXmListener<XmCloudCredentialInfo> {
    final XmFilePlayController.DownloadTask parent;
    final String cloudPath;
    final String localPath;
    final String fileName;

    NextFileCredentialListener(XmFilePlayController.DownloadTask father, String cloudPath, final String localPath, final String fileName) {
        parent = father;
        this.cloudPath = cloudPath;
        this.localPath = localPath;
        this.fileName = fileName;
    }

    @Override
    public void onSuc(XmCloudCredentialInfo res) {
        startDownload(res);
    }

    @Override
    public void onErr(XmErrInfo err) {
        //download again up to 5 times
        if (parent.retryCount < 5) {
            parent.owner.postTaskDelayed(2, cloudPath,
                    localPath, 1000);
            parent.retryCount++;
        } else {
            // Playback was never paused for this file, so there is nothing to resume or skip.
            parent.finish();
        }
    }

    public void startDownload(XmCloudCredentialInfo res) {
        parent.owner.xmSystem.xmDowncloudFile(parent.owner.cameraId, res, fileName, localPath,
                new NextFileDownloadListener(this));
    }
}
