/*
 * Robolectric tests of how MessageReceiver routes push intents to its callbacks. An anonymous
 * subclass records each onNotification and onMessage call as a text line in calls. push() sends an
 * intent carrying an "id" and a JSON "body" under AgooMessageReceiver.ACTION_RECEIVE. Each test
 * compares the whole recorded list, so it checks what arrived, in what order, and that nothing
 * else did. setUp initialises PushServiceFactory with the test application before any push is
 * sent.
 */
package com.alibaba.sdk.android.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageReceiverTest {
    /**
     * One line per callback in arrival order. JUnit makes a new test instance per method, so every
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<String>();
    private Application app;

    private final MessageReceiver receiver = new MessageReceiver() {
        @Override
        protected void onNotification(Context context, String title, String body, Map<String, String> extras) {
            // The extras print through Map.toString, as in "{devtype=...}" in the expected string.
            calls.add("notification " + title + " / " + body + " " + extras);
        }

        @Override
        protected void onMessage(Context context, CPushMessage message) {
            calls.add("message " + message.getMessageId() + " " + message.getContent());
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushServiceFactory.init(app);
    }

    private void push(String id, String body) {
        receiver.onReceive(app, new Intent(AgooMessageReceiver.ACTION_RECEIVE).putExtra("id", id).putExtra("body", body));
    }

    /* Type 1 is a notification: title, content and the "ext" extras reach onNotification; type 2 reaches onMessage. */
    @Test
    public void notificationsAndMessagesReachTheirCallbacks() {
        push("m1", "{\"type\":1,\"title\":\"Alarm\",\"content\":\"Door open\",\"ext\":{\"devtype\":\"KR-WSD05\"}}");
        // Here the type is the string "2", not a number; the expected result shows the receiver
        // still routes it to onMessage.
        push("m2", "{\"type\":\"2\",\"content\":\"hello\"}");
        assertEquals("[notification Alarm / Door open {devtype=KR-WSD05}, message m2 hello]", calls.toString());
    }

    /* No id, a body that is not JSON, or a type other than 1 and 2: nothing reaches the app. */
    @Test
    public void brokenPushesAreDropped() {
        // A missing id alone is enough for the push to be dropped, even with a valid notification
        // body.
        push(null, "{\"type\":1,\"title\":\"Alarm\"}");
        push("m3", "not json");
        push("m4", "{\"type\":3,\"title\":\"Alarm\",\"content\":\"x\"}");
        // A body with no type field at all is dropped too.
        push("m5", "{\"title\":\"Alarm\"}");
        assertEquals("[]", calls.toString());
    }
}
