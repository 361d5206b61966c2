/*
 * Download outcomes: success, two no-argument cases, or an XmErrInfo error.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmAlarmDownloadListener {
    void onSuccess();

    void onPicNotExist();

    void onTfCardNotExist();

    void onErr(XmErrInfo err);
}
