package com.nordaren.core.model;

import java.io.Serializable;

/**
 * An error of the camera SDK: errId names the operation, errCode the cause.
 */
public class XmErrInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long errId;
    public long errCode;
    public String discribe;

    public XmErrInfo() {
    }

    public XmErrInfo(long errId, long errCode, String discribe) {
        this.errId = errId;
        this.errCode = errCode;
        this.discribe = discribe;
    }

    @Override
    public String toString() {
        return "XmErrInfo{errId=" + errId + ", errCode=" + errCode + ", discribe=" + discribe + "}";
    }
}
