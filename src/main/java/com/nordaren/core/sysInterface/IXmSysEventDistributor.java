/*
 * Subscription point for system events. Each of eleven XmSysEvent listener types has a register
 * method and an unregister counterpart that takes the same type, so a caller keeps its own
 * listener reference in order to remove it later. IXmSystem.xmGetSysEventDistributor returns an
 * instance of this interface, which lets other parts of the program subscribe without holding the
 * whole system object.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.event.XmSysEvent;

/**
 * Registration for the events the native library sends.
 */
public interface IXmSysEventDistributor {
    void registerOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener l);

    void unregisterOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener l);

    void registerOnDevAddListener(XmSysEvent.OnXmDevAddListener l);

    void unregisterOnDevAddListener(XmSysEvent.OnXmDevAddListener l);

    void registerOnDevRenameListener(XmSysEvent.OnXmDevRenameListener l);

    void unregisterOnDevRenameListener(XmSysEvent.OnXmDevRenameListener l);

    void registerOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener l);

    void unregisterOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener l);

    void registerOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener l);

    void unregisterOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener l);

    void registerOnAlarmListener(XmSysEvent.OnXmDevAlarmListener l);

    void unregisterOnAlarmListener(XmSysEvent.OnXmDevAlarmListener l);

    void registerOnInviteListener(XmSysEvent.OnXmInviteListener l);

    void unregisterOnInviteListener(XmSysEvent.OnXmInviteListener l);

    void registerOnNetTfIndexFileInfoListener(XmSysEvent.OnXmNetTfIndexFileInfoListener l);

    void unregisterOnNetTfIndexFileInfoListener(XmSysEvent.OnXmNetTfIndexFileInfoListener l);

    void registerOnFrameDateLengthListener(XmSysEvent.OnXmFrameDateLengthListener l);

    void unregisterOnFrameDateLengthListener(XmSysEvent.OnXmFrameDateLengthListener l);

    void registerOnPlayDisconnectListener(XmSysEvent.OnXmPlayDisconnectListener l);

    void unregisterOnPlayDisconnectListener(XmSysEvent.OnXmPlayDisconnectListener l);

    /**
     * Its listener type, XmSysEvent.OnXmPlaybackComplete, is the only one without a Listener
     * suffix; the unregister method below takes the same type.
     */
    void registerOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete l);

    void unregisterOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete l);
}
