/*
 * Builds an XmSysEventDistributor with a logger, registers listeners, and calls dispatchEvent with
 * EventInfo values directly. The tests check the id and state that listeners receive, that
 * unregistering stops delivery, and that one failing listener does not keep the event from the
 * others.
 */
package com.nordaren.core.event;

import static org.junit.Assert.assertEquals;

import com.nordaren.core.log.LogFactory;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmSysEventDistributorTest {

    /**
     * The online and offline events of a camera reach the online-state listeners with the
     * camera id and the state; an unregistered listener hears nothing more.
     */
    @Test
    public void onlineEventsReachRegisteredListenersOnly() {
        XmSysEventDistributor d = new XmSysEventDistributor(LogFactory.create().logger);
        final List<String> heard = new ArrayList<>();
        // Records each call as "id:state", so the list's text shows both the order and the values.
        XmSysEvent.OnXmDevOnlineStateChangeListener l = (id, online) -> heard.add(id + ":" + online);
        d.registerOnDevOnlineStateListener(l);

        d.dispatchEvent(new XmSysEventDistributor.EventInfo(XmSysEventDistributor.ID_DevOnline, 1001));
        d.dispatchEvent(new XmSysEventDistributor.EventInfo(XmSysEventDistributor.ID_DevOffline, 1002));
        d.unregisterOnDevOnlineStateListener(l);
        // Sent after unregistering, so 1003 must be missing from the list.
        d.dispatchEvent(new XmSysEventDistributor.EventInfo(XmSysEventDistributor.ID_DevOnline, 1003));

        assertEquals("[1001:true, 1002:false]", heard.toString());
    }

    /**
     * A listener that throws does not keep the others from the event.
     */
    @Test
    public void failingListenerDoesNotStopOthers() {
        XmSysEventDistributor d = new XmSysEventDistributor(LogFactory.create().logger);
        final List<Integer> deleted = new ArrayList<>();
        // Registered before the working listener; the working one must still get 1001.
        d.registerOnDevDeleteListener(id -> {
            throw new IllegalStateException("broken listener");
        });
        d.registerOnDevDeleteListener(deleted::add);

        d.dispatchEvent(new XmSysEventDistributor.EventInfo(XmSysEventDistributor.ID_DevDelete, 1001));

        assertEquals("[1001]", deleted.toString());
    }
}
