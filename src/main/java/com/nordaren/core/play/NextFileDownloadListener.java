/*
 * Ends the look-ahead kind 2 download. Success and error 60001 finish the DownloadTask; other
 * errors repost the kind 2 task while retryCount is below 5 and finish it otherwise. It never
 * resumes playback or notifies nextFileListener.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.common.log.LogPrinter;

class NextFileDownloadListener implements OnXmSimpleListener {
    final NextFileCredentialListener parent;

    NextFileDownloadListener(NextFileCredentialListener father) {
        parent = father;
    }

    @Override
    public void onErr(XmErrInfo err) {
        LogPrinter.info("AAAAAEEEEE", "=====TASK_DOWN_WHEN_ONE_FILE_PLAYOVER=====info.errCode" + err.errCode);
        // 60001 ends the task without a retry.
        if (err.errCode == 60001) {
            parent.parent.finish();
        } else {
            if (parent.parent.retryCount < 5) {
                parent.parent.owner.postTaskDelayed(2, parent.cloudPath,
                        parent.localPath, 1000);
                parent.parent.retryCount++;
            } else {
                parent.parent.finish();
            }
        }
    }

    @Override
    public void onSuc() {
        parent.parent.finish();
    }
}
