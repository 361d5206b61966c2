/*
 * Receives the result of downloading a missing cloud file, reached through the
 * CloudCredentialListener it was built with. Success and error code 60001 both resume cloud
 * playback, notify the owner's nextFileListener if one is set, and finish the task. Other errors
 * retry the kind 1 task or, after five retries, skip to the next file.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class CloudDownloadListener implements OnXmSimpleListener {
    final CloudCredentialListener parent;

    CloudDownloadListener(CloudCredentialListener father) {
        parent = father;
    }

    @Override
    public void onErr(XmErrInfo err) {
        //try again up to 5 times
        if (err.errCode == 60001) {
            // Error 60001 is handled exactly like success and is never retried.
            parent.controller.resumeCloud();
            if (parent.parent.owner.nextFileListener != null) {
                parent.parent.owner.nextFileListener.onNextFileDownLoadSuc();
            }
            parent.parent.finish();
        } else {
            // Same counter as the credential step, so retries from both steps together are capped
            // at five.
            if (parent.parent.retryCount < 5) {
                parent.parent.owner.postTaskDelayed(1, parent.cloudPath,
                        parent.localPath, 1000);
                parent.parent.retryCount++;
            } else {
                parent.controller.jumpToNextCFile();
                parent.controller.resumeCloud();
                parent.parent.finish();
            }
        }
    }

    @Override
    public void onSuc() {
        parent.controller.resumeCloud();
        if (parent.parent.owner.nextFileListener != null) {
            parent.parent.owner.nextFileListener.onNextFileDownLoadSuc();
        }
        parent.parent.finish();
    }
}
