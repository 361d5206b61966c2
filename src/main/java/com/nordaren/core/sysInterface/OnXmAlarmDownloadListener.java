package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmAlarmDownloadListener {
    void onSuccess(String path);

    void onPicNotExist();

    void onTfCardNotExist();

    void onErr(XmErrInfo err);
}
