/*
 * Stores strings and JSON objects as files under the "ACache" folder in the app's cache directory,
 * one file per key. A single shared instance is kept and is replaced when the cache directory
 * changes. The put and getAsString methods lock the same instance, so a read never overlaps a
 * write made through it. Each write goes to a temporary file first and is then renamed over the
 * key's file.
 */
package com.selbenix.cloud.module.n65;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Disk cache of the last N65 panel page: one file a key in the app's cache folder. The camera
 * settings screen writes it from the callback thread; the N65 screens read it.
 */
public class ACache {

    /**
     * Shared by all callers and replaced only when get is given a different cache directory.
     */
    private static ACache sInstance;
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    /**
     * Synchronized so concurrent callers get the same instance.
     */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // Makes a new instance when the first call comes, or when a context with a different cache
        // directory is passed.
        if (sInstance == null || !sInstance.mDir.equals(dir)) {
            sInstance = new ACache(dir);
        }
        return sInstance;
    }

    public synchronized void put(String key, String value) {
        // If the folder is missing and cannot be created, the value is silently dropped.
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            return;
        }
        File file = fileOf(key);
        // Writing to a separate file and then renaming it means a reader sees the old contents or
        // the whole new value, not a partial write. If the rename fails, the temporary file is
        // deleted and the old value stays.
        File tmp = new File(mDir, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(value.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Cleared after the explicit close, so the finally block does not close the stream a
            // second time.
            out = null;
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Stored as the object's JSON text, so getAsJSONObject can parse it back.
     */
    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    /** The stored text, or null when the key was never written. */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        // A key that was never written has no file and gives null.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // Reads the whole file in 1 KB chunks.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives null, the same as a missing key.
            return null;
        } finally {
            close(in);
        }
    }

    /** The stored object, or null when the key is missing or does not hold JSON. */
    public JSONObject getAsJSONObject(String key) {
        String s = getAsString(key);
        if (s == null) {
            return null;
        }
        try {
            // Text that is not a JSON object gives null.
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    private File fileOf(String key) {
        try {
            // URL-encodes the key so it becomes a single file name inside the folder. For example,
            // "a/b" becomes "a%2Fb" and does not create a subfolder.
            return new File(mDir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this exception is not expected to be thrown.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Errors while closing are ignored, so closing never hides the result of the read or write.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
