/*
 * Checks the cloud's frame format end to end: frames are built with JsonRequest and fed to the
 * PacketParser singleton with postData. The parser's listener is a dynamic proxy that records each
 * call as an array holding the method name followed by its arguments, and puts it on a queue.
 * Tests take calls from the queue with a timeout instead of reading them at once. They cover the
 * header layout, the request's head and data, cutting frames from split and joined reads after
 * leading noise, and which answers reach the listener at all.
 */
package com.selbenix.cloud.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import com.selbenix.cloud.crypto.DeflateUtil;
import com.selbenix.sdk.listener.DeviceInternalResponseListener;
import com.selbenix.sdk.util.io.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/* The cloud frame: "scr\0", version 1, total length (big-endian), zlib JSON; JsonRequest writes it, PacketParser reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudFrameTest {

    /**
     * Each entry is one listener call: index 0 is the method name and index 1 onward are its
     * arguments.
     */
    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    private PacketParser parser;

    @Before
    public void freshParser() throws Exception {
        // The singleton is reset by reflection, so each test gets a parser with an empty buffer
        // and its own listener. Without this, leftover bytes from an earlier test would run into
        // this one.
        Field instance = PacketParser.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        parser = PacketParser.getInstance();
        parser.setListener((DeviceInternalResponseListener) Proxy.newProxyInstance(
                DeviceInternalResponseListener.class.getClassLoader(),
                new Class<?>[]{DeviceInternalResponseListener.class},
                (proxy, method, args) -> {
                    Object[] call = new Object[args.length + 1];
                    call[0] = method.getName();
                    System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                }));
    }

    /**
     * Takes alternating keys and values; an odd count would index past the end of the array.
     */
    private static byte[] frame(String func, Object... keyValues) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        // build() returns the whole frame, header included.
        return new JsonRequest(func, params).build();
    }

    private static byte[] loginAnswer(int code) {
        // The code goes into the message too, for example "m0", so frames built from different
        // codes can be told apart.
        return frame("login_response", "code", code, "msg", "m" + code, "managerid", "77", "mtype", "1",
                "usercode", "ann@mail.example");
    }

    private Object[] next() throws InterruptedException {
        // Returns null if no call arrives within 5 s.
        return calls.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void aLoginAnswerFrameReachesTheListener() throws Exception {
        byte[] f = loginAnswer(0);
        // The magic "scr\0" is followed by the version as two bytes, 0 and 1.
        assertArrayEquals(new byte[]{'s', 'c', 'r', 0, 0, 1}, Arrays.copyOf(f, 6));
        // Bytes 6 to 9 hold the frame's total length, header included, big-endian; a 300-byte
        // frame would carry 0, 0, 1, 44.
        assertEquals(f.length, ((f[6] & 0xFF) << 24) | ((f[7] & 0xFF) << 16) | ((f[8] & 0xFF) << 8) | (f[9] & 0xFF));

        parser.postData(f, f.length);
        Object[] call = next();
        assertEquals("didSuperLogin", call[0]);
        // call[1] is not checked; code, msg, managerid and usercode follow at indexes 2 to 5.
        assertEquals(0, call[2]);
        assertEquals("m0", call[3]);
        assertEquals("77", call[4]);
        assertEquals("ann@mail.example", call[5]);
    }

    @Test
    public void requestCarriesHeadAndDataAndTheEncodedPassword() throws Exception {
        // The password holds a quote, braces and a backslash, which the JSON has to escape.
        String raw = "p\"{w}\\d";
        byte[] f = frame("login_request", "usercode", "ann", "password", StringUtils.encryptPwd(raw));
        // The zlib body starts after the 10-byte header and is read as UTF-8.
        JSONObject json = new JSONObject(new String(DeflateUtil.inflate(Arrays.copyOfRange(f, 10, f.length)), "UTF-8"));
        JSONObject head = json.getJSONObject("head");
        assertEquals("login_request", head.getString("func"));
        // A single-part request carries count 1 and index 1.
        assertEquals(1, head.getInt("count"));
        assertEquals(1, head.getInt("index"));
        assertEquals(raw, StringUtils.decryptPwd(json.getJSONObject("data").getString("password")));
    }

    @Test
    public void framesAreCutFromSplitAndJoinedReadsAndNoiseIsSkipped() throws Exception {
        byte[] a = loginAnswer(1);
        byte[] b = loginAnswer(2);
        // Three noise bytes come first, and the last two start like the magic, so the parser has
        // to resync on "scr\0".
        byte[] stream = new byte[3 + a.length + b.length];
        stream[0] = 'x';
        stream[1] = 's';
        stream[2] = 'c';
        System.arraycopy(a, 0, stream, 3, a.length);
        System.arraycopy(b, 0, stream, 3 + a.length, b.length);
        // The first read holds all of a plus 7 bytes of b, which ends inside b's 10-byte header
        // before its length is complete.
        int cut = 3 + a.length + 7;
        parser.postData(Arrays.copyOf(stream, cut), cut);
        // a is delivered from the first read alone.
        assertEquals(1, next()[2]);
        byte[] rest = Arrays.copyOfRange(stream, cut, stream.length);
        parser.postData(rest, rest.length);
        // b is completed by the second read.
        assertEquals(2, next()[2]);

        // a frame over half the parser's buffer, arriving in two reads of the client's 4096 bytes
        StringBuilder msg = new StringBuilder();
        // A fixed seed gives the same text on each run; random characters compress poorly, so the
        // frame stays large after deflate.
        Random random = new Random(7);
        while (msg.length() < 8000) {
            msg.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(random.nextInt(64)));
        }
        byte[] big = frame("login_response", "code", 3, "msg", msg.toString(), "managerid", "77", "mtype", "1",
                "usercode", "ann@mail.example");
        // The frame must not fit in one 4096-byte read and must stay under 8192.
        assertTrue(big.length > 4096 && big.length < 8192);
        parser.postData(Arrays.copyOf(big, 4096), 4096);
        byte[] tail = Arrays.copyOfRange(big, 4096, big.length);
        parser.postData(tail, tail.length);
        // The long message reaches the listener intact from the two reads.
        assertEquals(msg.toString(), next()[3]);
    }

    @Test
    public void answersWithoutCodeAndUnknownFuncs() throws Exception {
        // The answer has no code and produces no call, so the first call in the queue is the
        // custom one.
        byte[] noCode = frame("logout_response", "msg", "x", "managerid", "77", "usercode", "ann");
        parser.postData(noCode, noCode.length);
        byte[] custom = frame("cleararming_response", "code", 0, "msg", "ok");
        parser.postData(custom, custom.length);
        Object[] call = next();
        assertEquals("didSuperCustom", call[0]);
        // Unknown funcs reach didSuperCustom with the whole ResponseEntity.
        assertEquals("cleararming_response", ((ResponseEntity) call[1]).getFunc());
        // Nothing else arrives, which confirms the answer without a code was dropped.
        assertNull(calls.poll(300, TimeUnit.MILLISECONDS));
    }
}
