/*
 * Found devices go to listeners added with xmAddLanSearchListener; starting and ending the search
 * each report through their own OnXmSimpleListener.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;

/**
 * Searches cameras on the LAN.
 */
public interface IXmExtraBinderManager {
    void xmAddLanSearchListener(IXmOnLanSearchDevListener listener);

    void xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener);

    boolean xmBeginSearchDevInLan(Context context, OnXmSimpleListener listener);

    boolean xmEndSearchDev(OnXmSimpleListener listener);
}
