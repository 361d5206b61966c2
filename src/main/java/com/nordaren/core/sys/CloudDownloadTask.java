/*
 * Runs one cloud object download on a worker thread and maps the native status code to listener
 * callbacks. The native call gets the camera id, bucket, object key, index file, local path,
 * endpoint, region and the three temporary credential parts. A result of 0 means success, -2 and
 * -3 get fixed error codes, and any other value reports the system's last error. The system's
 * downloadCloudTask slot is cleared once the result is reported.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.common.log.LogPrinter;

class CloudDownloadTask implements Runnable {
    final String bucket;
    final int cameraId;
    final XmCloudCredentialInfo credential;
    final String endpoint;
    final String indexFile;
    final OnXmSimpleListener listener;
    final String localPath;
    final String objectKey;
    final String region;

    final XmSystem system;

    CloudDownloadTask(XmSystem xmSystem, int cameraId, String bucket, String objectKey, String indexFile, String localPath, String endpoint, String region, XmCloudCredentialInfo xmCloudCredentialInfo, OnXmSimpleListener onXmSimpleListener) {
        this.system = xmSystem;
        this.cameraId = cameraId;
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.indexFile = indexFile;
        this.localPath = localPath;
        this.endpoint = endpoint;
        this.region = region;
        this.credential = xmCloudCredentialInfo;
        this.listener = onXmSimpleListener;
    }

    @Override
    public void run() {
        // credential must be non-null, since its key id, secret and session token are read before
        // the native call starts.
        int native_xmCloudDownload = this.system.sysApi.native_xmCloudDownload(this.cameraId, this.bucket, this.objectKey, this.indexFile, this.localPath, this.endpoint, this.region, this.credential.getAccess_key_id(), this.credential.getSecret_access_key(), this.credential.getSession_token());
        if (native_xmCloudDownload == 0) {
            this.system.logger.log("===xmDowncloudFile=== success");
            if (this.listener != null) {
                this.listener.onSuc();
            }
        } else if (native_xmCloudDownload == -2) {
            this.system.logger.log("===xmDowncloudFile=== errer:400");
            LogPrinter.debug("AAAAAEEEEE", "===xmDowncloudFile=== errer:400");
            if (this.listener != null) {
                this.listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
            }
        } else if (native_xmCloudDownload == -3) {
            this.system.logger.log("===xmDowncloudFile=== errer:403,404");
            LogPrinter.debug("AAAAAEEEEE", "===xmDowncloudFile=== errer:403,404");
            if (this.listener != null) {
                this.listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
            }
        } else {
            this.system.logger.log("===xmDowncloudFile=== errer:-1");
            LogPrinter.debug("AAAAAEEEEE", "===xmDowncloudFile=== errer:-1");
            if (this.listener != null) {
                this.listener.onErr(this.system.xmGetErrInfo());
            }
        }
        // Cleared after the listener has been notified, on each of the four branches.
        this.system.downloadCloudTask = null;
    }
}
