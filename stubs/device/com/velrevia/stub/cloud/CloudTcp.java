/* Stands in for the vendor cloud's TCP front end on 127.0.0.1: frames of "scr\0", a big-endian short version, a
 * big-endian int total length (10-byte header included) and zlib-compressed JSON; each frame at most 4096 bytes,
 * lists split over frames by head.count/head.index, sockets kept open. */
package com.velrevia.stub.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

final class CloudTcp {

    static final int MAX_FRAME = 4096;

    /* One app connection; managerid is set by a login. */
    final class Session {
        final Socket socket;
        volatile String managerid;
        String requestId = "";

        Session(Socket socket) {
            this.socket = socket;
        }

        void send(String func, JSONObject data) {
            write(frame(head(func, 1, 1), data));
        }

        /* Sends data with its list under listKey, over as many frames as the 4096-byte limit needs. */
        void sendList(String func, JSONObject data, String listKey, List<JSONObject> items) {
            List<List<JSONObject>> chunks = new ArrayList<>();
            List<JSONObject> cur = new ArrayList<>();
            for (JSONObject item : items) {
                cur.add(item);
                if (cur.size() > 1 && frame(head(func, 99, 99), with(data, listKey, cur)).length > MAX_FRAME) {
                    cur.remove(cur.size() - 1);
                    chunks.add(cur);
                    cur = new ArrayList<>();
                    cur.add(item);
                }
            }
            chunks.add(cur);
            for (int i = 0; i < chunks.size(); i++) {
                write(frame(head(func, chunks.size(), i + 1), with(data, listKey, chunks.get(i))));
            }
        }

        private JSONObject head(String func, int count, int index) {
            return CloudStore.obj("id", requestId, "func", func, "desc", func, "time",
                    CloudStore.now("yy-MM-dd HH:mm:ss"), "state", 0, "type", 1, "count", count, "index", index,
                    "lflag", 0);
        }

        private synchronized void write(byte[] frame) {
            if (frame.length > MAX_FRAME) {
                throw new IllegalStateException("frame of " + frame.length + " bytes");
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final ServerSocket server;
    private final CloudFuncs funcs;
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    /* ms before a request is handled, as a network between phone and cloud takes */
    volatile int latency;

    CloudTcp(int port, CloudFuncs funcs) throws IOException {
        this.funcs = funcs;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "cloud-tcp-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    /* Pushes to every connection logged in as one of the managerids. */
    void push(Iterable<String> managerids, String func, JSONObject data) {
        for (Session s : sessions) {
            for (String m : managerids) {
                if (m.equals(s.managerid)) {
                    s.send(func, data);
                    break;
                }
            }
        }
    }

    private void accept() {
        while (running) {
            try {
                Session s = new Session(server.accept());
                sessions.add(s);
                Thread t = new Thread(() -> serve(s), "cloud-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Session s) {
        try {
            DataInputStream in = new DataInputStream(s.socket.getInputStream());
            byte[] header = new byte[10];
            while (running) {
                in.readFully(header);
                ByteBuffer b = ByteBuffer.wrap(header);
                if (header[0] != 's' || header[1] != 'c' || header[2] != 'r' || header[3] != 0) {
                    throw new IOException("bad frame header");
                }
                b.position(6);
                int length = b.getInt();
                if (length < 10 || length > 1 << 20) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] payload = new byte[length - 10];
                in.readFully(payload);
                JSONObject request = new JSONObject(new String(inflate(payload), StandardCharsets.UTF_8));
                JSONObject head = request.getJSONObject("head");
                JSONObject data = request.optJSONObject("data");
                s.requestId = head.optString("id");
                if (latency > 0) {
                    Thread.sleep(latency);
                }
                funcs.handle(s, head.getString("func"), data == null ? new JSONObject() : data);
            }
        } catch (IOException | JSONException | DataFormatException | InterruptedException e) {
            if (running) {
                System.out.println("cloud: connection ends: " + e);
            }
        }
        s.close();
    }

    static JSONObject with(JSONObject data, String key, List<JSONObject> items) {
        try {
            JSONObject copy = new JSONObject(data.toString());
            copy.put(key, new JSONArray(items));
            return copy;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static byte[] frame(JSONObject head, JSONObject data) {
        byte[] json = CloudStore.obj("head", head, "data", data).toString().getBytes(StandardCharsets.UTF_8);
        Deflater d = new Deflater();
        d.setInput(json);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteBuffer b = ByteBuffer.allocate(10 + z.size());
        b.put(new byte[]{'s', 'c', 'r', 0}).putShort((short) 1).putInt(10 + z.size()).put(z.toByteArray());
        return b.array();
    }

    static byte[] inflate(byte[] z) throws DataFormatException {
        Inflater i = new Inflater();
        i.setInput(z);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!i.finished()) {
            int n = i.inflate(buf);
            if (n == 0 && (i.needsInput() || i.needsDictionary())) {
                break;
            }
            out.write(buf, 0, n);
        }
        i.end();
        return out.toByteArray();
    }
}
