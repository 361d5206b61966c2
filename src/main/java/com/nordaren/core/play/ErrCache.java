package com.nordaren.core.play;

import com.nordaren.core.sys.XmSysApi;

/**
 * Stores an error in the native error cache, where xmGetErrInfo reads it back.
 */
public class ErrCache {

    public static void native_cacheErrData(int camId, int errCode, String msg) {
        XmSysApi.getInstance().native_cacheErrData(camId, errCode, msg);
    }
}
