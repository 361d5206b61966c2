/*
 * Builds one outgoing request frame. A "head" object holds a fresh UUID, the function name, a
 * timestamp and fixed counters; a "data" object holds the caller's parameters. Both are merged
 * into one JSON string, deflated with DeflateUtil, and wrapped in a PackageEntity with identifier
 * "scr" and version 1. Each build call makes a new id and time.
 */
package com.selbenix.cloud.net;

import android.support.v4.util.ArrayMap;

import com.selbenix.cloud.crypto.DeflateUtil;
import com.selbenix.sdk.util.ui.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求头的 id 字段为随机生成的UUID
 */
public class JsonRequest {

    private ArrayMap<String, Object> params;
    private String func;

    /**
     * 请求
     */
    public JsonRequest(String func, ArrayMap<String, Object> params) {
        this.params = params;
        this.func = func;
    }

    /**
     * 打包请求：生成JSON、压缩并加上包头
     */
    public byte[] build() {

        // Two-digit year and second precision, e.g. "24-03-05 14:07:09"; the heartbeat's own time
        // parameter uses the same pattern.
        String time = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis()));

        JSONObject request = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            head.put("id", UUID.randomUUID().toString());
            head.put("func", func);
            head.put("desc", func);
            head.put("time", time);
            head.put("state", 0);
            head.put("type", 0);
            head.put("count", 1);
            head.put("index", 1);
            head.put("lflag", 0);

            // Entries are copied in ArrayMap index order. A null params map throws
            // NullPointerException here, which the JSONException catch does not handle.
            for (int i = 0; i < params.size(); i++) {
                data.put(params.keyAt(i), params.valueAt(i));
            }

            // head and data are stored as strings, so toString escapes their quotes; the replace
            // chain below turns them back into nested objects.
            request.put("head", head.toString());
            request.put("data", data.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // {"head":"{\"id\":..}"} becomes {"head":{"id":..}} once backslashes and the quotes around
        // braces are removed; this applies to every backslash and brace-quote pair in the whole
        // text.
        String json = request.toString().replace("\\", "").replace("\"{", "{").replace("}\"", "}");
        LogUtils.e("jdoe_request_json", "json = " + json);

        byte[] compressedData = DeflateUtil.deflate(json.getBytes());
        // The total length is the compressed size plus the 10-byte header, e.g. 50 compressed
        // bytes give 60.
        PackageEntity entity = new PackageEntity("scr", (short) 1, compressedData.length + 10, compressedData);
        return entity.encode();
    }

}
