/*
 * Keeps a list of registered listeners for each listener interface of XmSysEvent and fans each
 * incoming event out to them. dispatchEvent maps the event id to an interface class and a handler
 * object. notify copies that class's list under a lock and then calls the handler once per
 * listener on the caller's thread, outside the lock. Registration and notification share the one
 * map, guarded by its own monitor, so listeners may be added or removed from any thread, even from
 * inside a callback.
 */
package com.nordaren.core.event;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the native library's events (dispatchEvent) and hands each to the listeners of its
 * kind, on the calling thread.
 */
public class XmSysEventDistributor implements IXmSysEventDistributor {

    /**
     * Event ids from the native side; the switch in dispatchEvent pairs each with its listener
     * type, and ids without a case are ignored.
     */
    public static final int ID_MgrDisconnect = 1;
    public static final int ID_DevOnline = 2;
    public static final int ID_DevOffline = 3;
    public static final int ID_Alarm = 4;
    public static final int ID_CameraInviteEvent = 5;
    public static final int ID_TF_Index_ACK = 6;
    public static final int ID_FrameLength = 7;
    public static final int ID_DecodeError = 8;
    public static final int ID_AccountRegistered = 9;
    public static final int ID_PswModified = 11;
    public static final int ID_AlarmDownSuc = 12;
    public static final int ID_AlarmDownFail = 13;
    public static final int ID_AlarmDownPos = 14;
    public static final int ID_NativeCrash = 15;
    public static final int ID_PlayDisconnect = 16;
    public static final int ID_PlaybackComplete = 17;
    public static final int ID_DevAdd = 18;
    public static final int ID_DevRename = 19;
    public static final int ID_DevDelete = 20;
    public static final int ID_LocalLogin = 20017;
    public static final int ID_Logout = 20018;

    /**
     * The type of eventData depends on eventId, as the casts below expect: an XmRemotePlayOver for
     * ID_PlaybackComplete, an XmDevice for ID_DevAdd, an XmRenameDev for ID_DevRename and an
     * Integer camera id for ID_DevDelete.
     */
    public static class EventInfo {
        public int eventId;
        public Object eventData;

        public EventInfo() {
        }

        public EventInfo(int eventId, Object eventData) {
            this.eventId = eventId;
            this.eventData = eventData;
        }
    }

    /**
     * Hands one event to one listener.
     */
    public interface EventHandler {
        /**
         * targetLis is one listener from the list of the event's type; implementations cast it to
         * that interface.
         */
        void dispatch(Object targetLis);
    }

    /**
     * Static, so it holds the logger passed to the most recently constructed distributor and is
     * shared by all instances.
     */
    public static IXmLogger mLogger;

    /**
     * Keyed by listener interface class; each list keeps registration order, which is also the
     * order of calls.
     */
    private final HashMap<Class<?>, List<Object>> listeners = new HashMap<>();

    public XmSysEventDistributor(IXmLogger logger) {
        mLogger = logger;
    }

    private void add(Class<?> type, Object l) {
        // Null listeners are ignored, so notify never hands null to a handler.
        if (l == null) return;
        synchronized (listeners) {
            List<Object> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            // Duplicates by equals are skipped, so registering twice still gives one call per
            // event.
            if (!list.contains(l)) list.add(l);
        }
    }

    private void remove(Class<?> type, Object l) {
        synchronized (listeners) {
            List<Object> list = listeners.get(type);
            // Removing an unknown listener or type does nothing; an emptied list stays in the map,
            // and notify treats it as having no listeners.
            if (list != null) list.remove(l);
        }
    }

    private void notify(Class<?> type, EventHandler handler) {
        List<Object> copy;
        synchronized (listeners) {
            List<Object> list = listeners.get(type);
            if (list == null || list.isEmpty()) return;
            // The copy lets callbacks register or unregister without a
            // ConcurrentModificationException and keeps the lock free while listeners run; a
            // listener removed during dispatch may still get the current event.
            copy = new ArrayList<>(list);
        }
        for (Object l : copy) {
            // Each listener is isolated: an exception, including a ClassCastException or
            // NullPointerException from unexpected eventData, is printed, and the remaining
            // listeners still run.
            try {
                handler.dispatch(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by the native library (and for local login and logout by XmSystem).
     */
    public void dispatchEvent(final EventInfo info) {
        // info must not be null, because eventId is read here and in the switch.
        if (mLogger != null) mLogger.log("XmSysEventDistributor dispatchEvent id:{}", info.eventId);
        switch (info.eventId) {
            case ID_MgrDisconnect:
                notify(XmSysEvent.OnXmMgrDisconnectListener.class, new DisconnectNotifier(this));
                break;
            case ID_DevOnline:
                // Online and offline ids reach the same listener type through different notifier
                // objects built from the same info.
                notify(XmSysEvent.OnXmDevOnlineStateChangeListener.class, new DevOnlineNotifier(this, info));
                break;
            case ID_DevOffline:
                notify(XmSysEvent.OnXmDevOnlineStateChangeListener.class, new DevOfflineNotifier(this, info));
                break;
            case ID_Alarm:
                notify(XmSysEvent.OnXmDevAlarmListener.class, new AlarmNotifier(this, info));
                break;
            case ID_CameraInviteEvent:
                notify(XmSysEvent.OnXmInviteListener.class, new InviteNotifier(this, info));
                break;
            case ID_TF_Index_ACK:
                notify(XmSysEvent.OnXmNetTfIndexFileInfoListener.class, new TfIndexNotifier(this, info));
                break;
            case ID_FrameLength:
                notify(XmSysEvent.OnXmFrameDateLengthListener.class, new FrameLengthNotifier(this, info));
                break;
            case ID_DecodeError:
                notify(XmSysEvent.OnXmFFmpegDecodeErrListener.class, new DecodeErrorNotifier(this, info));
                break;
            case ID_AccountRegistered:
                notify(XmSysEvent.OnXmAccountRegisteredListener.class, new AccountRegisteredNotifier(this, info));
                break;
            case ID_Logout:
                notify(XmSysEvent.OnXmLogoutListener.class, new LogoutNotifier(this, info));
                break;
            case ID_PswModified:
                notify(XmSysEvent.OnXmPswModifyedListener.class, new PswModifiedNotifier(this, info));
                break;
            case ID_AlarmDownSuc:
                notify(XmSysEvent.OnXmAlarmDownAckListener.class, new AlarmDownSucNotifier(this));
                break;
            case ID_AlarmDownFail:
                notify(XmSysEvent.OnXmAlarmDownAckListener.class, new AlarmDownFailNotifier(this));
                break;
            case ID_AlarmDownPos:
                notify(XmSysEvent.OnXmAlarmDownAckListener.class, new AlarmDownPosNotifier(this, info));
                break;
            case ID_NativeCrash:
                notify(XmSysEvent.onXmNativeCrashCallback.class, new NativeCrashNotifier(this));
                break;
            case ID_PlayDisconnect:
                notify(XmSysEvent.OnXmPlayDisconnectListener.class,
                        l -> ((XmSysEvent.OnXmPlayDisconnectListener) l).onDisconnect());
                break;
            // The lambdas below capture info, so every listener receives the same eventData
            // object.
            case ID_PlaybackComplete:
                notify(XmSysEvent.OnXmPlaybackComplete.class,
                        l -> ((XmSysEvent.OnXmPlaybackComplete) l).onPlaybackOver((XmRemotePlayOver) info.eventData));
                break;
            case ID_DevAdd:
                notify(XmSysEvent.OnXmDevAddListener.class,
                        l -> ((XmSysEvent.OnXmDevAddListener) l).onAdd((XmDevice) info.eventData));
                break;
            case ID_DevRename:
                notify(XmSysEvent.OnXmDevRenameListener.class,
                        l -> ((XmSysEvent.OnXmDevRenameListener) l).onRename((XmRenameDev) info.eventData));
                break;
            case ID_DevDelete:
                // Unboxing the Integer throws on a null eventData inside the handler, and notify
                // catches that for each listener.
                notify(XmSysEvent.OnXmDevDeleteListener.class,
                        l -> ((XmSysEvent.OnXmDevDeleteListener) l).onDelete((Integer) info.eventData));
                break;
            // Ids with no case here are logged above and then dropped.
            default:
                break;
        }
    }

    /**
     * Each register/unregister pair adds to or removes from the list keyed by its interface class;
     * the same object can be registered under several types.
     */
    public void registerOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener l) {
        add(XmSysEvent.OnXmMgrDisconnectListener.class, l);
    }

    public void unregisterOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener l) {
        remove(XmSysEvent.OnXmMgrDisconnectListener.class, l);
    }

    public void registerOnDevAddListener(XmSysEvent.OnXmDevAddListener l) {
        add(XmSysEvent.OnXmDevAddListener.class, l);
    }

    public void unregisterOnDevAddListener(XmSysEvent.OnXmDevAddListener l) {
        remove(XmSysEvent.OnXmDevAddListener.class, l);
    }

    public void registerOnDevRenameListener(XmSysEvent.OnXmDevRenameListener l) {
        add(XmSysEvent.OnXmDevRenameListener.class, l);
    }

    public void unregisterOnDevRenameListener(XmSysEvent.OnXmDevRenameListener l) {
        remove(XmSysEvent.OnXmDevRenameListener.class, l);
    }

    public void registerOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener l) {
        add(XmSysEvent.OnXmDevDeleteListener.class, l);
    }

    public void unregisterOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener l) {
        remove(XmSysEvent.OnXmDevDeleteListener.class, l);
    }

    /**
     * A listener registered here receives both ID_DevOnline and ID_DevOffline events.
     */
    public void registerOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener l) {
        add(XmSysEvent.OnXmDevOnlineStateChangeListener.class, l);
    }

    public void unregisterOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener l) {
        remove(XmSysEvent.OnXmDevOnlineStateChangeListener.class, l);
    }

    public void registerOnAlarmListener(XmSysEvent.OnXmDevAlarmListener l) {
        add(XmSysEvent.OnXmDevAlarmListener.class, l);
    }

    public void unregisterOnAlarmListener(XmSysEvent.OnXmDevAlarmListener l) {
        remove(XmSysEvent.OnXmDevAlarmListener.class, l);
    }

    public void registerOnInviteListener(XmSysEvent.OnXmInviteListener l) {
        add(XmSysEvent.OnXmInviteListener.class, l);
    }

    public void unregisterOnInviteListener(XmSysEvent.OnXmInviteListener l) {
        remove(XmSysEvent.OnXmInviteListener.class, l);
    }

    public void registerOnNetTfIndexFileInfoListener(XmSysEvent.OnXmNetTfIndexFileInfoListener l) {
        add(XmSysEvent.OnXmNetTfIndexFileInfoListener.class, l);
    }

    public void unregisterOnNetTfIndexFileInfoListener(XmSysEvent.OnXmNetTfIndexFileInfoListener l) {
        remove(XmSysEvent.OnXmNetTfIndexFileInfoListener.class, l);
    }

    public void registerOnFrameDateLengthListener(XmSysEvent.OnXmFrameDateLengthListener l) {
        add(XmSysEvent.OnXmFrameDateLengthListener.class, l);
    }

    public void unregisterOnFrameDateLengthListener(XmSysEvent.OnXmFrameDateLengthListener l) {
        remove(XmSysEvent.OnXmFrameDateLengthListener.class, l);
    }

    public void registerOnPlayDisconnectListener(XmSysEvent.OnXmPlayDisconnectListener l) {
        add(XmSysEvent.OnXmPlayDisconnectListener.class, l);
    }

    public void unregisterOnPlayDisconnectListener(XmSysEvent.OnXmPlayDisconnectListener l) {
        remove(XmSysEvent.OnXmPlayDisconnectListener.class, l);
    }

    /**
     * Listeners here get the XmRemotePlayOver of each ID_PlaybackComplete event.
     */
    public void registerOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete l) {
        add(XmSysEvent.OnXmPlaybackComplete.class, l);
    }

    /**
     * Removal matches by equals, as add does.
     */
    public void unregisterOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete l) {
        remove(XmSysEvent.OnXmPlaybackComplete.class, l);
    }
}
