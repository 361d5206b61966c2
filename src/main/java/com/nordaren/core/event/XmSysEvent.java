/*
 * Callback interfaces, one per kind of system event; XmSysEventDistributor keys its listener lists
 * by these interface classes and calls them on the thread that dispatches the event.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;

/**
 * Listener types of the events XmSysEventDistributor hands out.
 */
public class XmSysEvent {

    public interface OnXmMgrDisconnectListener {
        void onDisConnect();
    }

    public interface OnXmDevAddListener {
        void onAdd(XmDevice device);
    }

    public interface OnXmDevDeleteListener {
        /**
         * The distributor unboxes this id from the event's Integer data.
         */
        void onDelete(int cameraId);
    }

    public interface OnXmDevRenameListener {
        void onRename(XmRenameDev dev);
    }

    /**
     * Receives both ID_DevOnline and ID_DevOffline events.
     */
    public interface OnXmDevOnlineStateChangeListener {
        void onDevOnlineChange(int cameraId, boolean online);
    }

    public interface OnXmDevAlarmListener {
        void onAlarm(XmAlarm alarm);
    }

    /**
     * Shared by ID_AlarmDownSuc, ID_AlarmDownFail and ID_AlarmDownPos, so each of those events
     * reaches every listener registered under this type.
     */
    public interface OnXmAlarmDownAckListener {
        void onSuc();

        void onFai();

        void onPos(int pos);
    }

    public interface OnXmAccountRegisteredListener {
        void onAccountRegistered(String account);
    }

    public interface OnXmLogoutListener {
        void onLogouted(String account, String rawAccount);
    }

    public interface OnXmPswModifyedListener {
        void onPswModified(String account);
    }

    public interface OnXmFFmpegDecodeErrListener {
        void onBufferOverflow(int width, int height);
    }

    public interface OnXmFrameDateLengthListener {
        void onCallBackLength(int length);
    }

    public interface OnXmInviteListener {
        void onInvite(XmInvite invite);
    }

    public interface OnXmNetTfIndexFileInfoListener {
        void onCallback(XmNetTfIndexFileInfo info);
    }

    public interface onXmNativeCrashCallback {
        void onCrashed(String info);
    }

    /**
     * Called with no data for ID_PlayDisconnect.
     */
    public interface OnXmPlayDisconnectListener {
        void onDisconnect();
    }

    /**
     * Gets the XmRemotePlayOver carried by an ID_PlaybackComplete event.
     */
    public interface OnXmPlaybackComplete {
        void onPlaybackOver(XmRemotePlayOver over);
    }
}
