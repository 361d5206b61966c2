/*
 * Holds a decoded reply as two JSON objects, head and data, and reads typed fields from them. Head
 * readers give the function name, the packet count and the packet index; data readers give msg and
 * code. Read failures are logged and become defaults: an empty string for text and
 * ERROR_NO_INT_KEY for integers. Callers check for that value instead of catching. The no-argument
 * constructor leaves both objects null until the setters run, and every reader then throws
 * NullPointerException.
 */
package com.selbenix.cloud.net;

import com.selbenix.sdk.util.ui.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseEntity {

    /**
     * The value -4097 is returned by getCount, getIndex and getCode when an integer cannot be
     * read.
     */
    public static final int ERROR_NO_INT_KEY = -4097;    //找不到int类型相应的key时的错误码

    private JSONObject head;
    private JSONObject data;

    public ResponseEntity() {
    }

    public ResponseEntity(JSONObject head, JSONObject data) {
        this.head = head;
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject jsonObject) {
        this.data = jsonObject;
    }

    public void setHead(JSONObject head) {
        this.head = head;
    }

    public String getFunc() {
        String func = "";
        try {
            // getString throws when "func" is absent, so the empty default is returned.
            func = head.getString("func");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return func;
    }

     /*
     * 返回: 回包的包数
     */
    public int getCount() {
        int count = -1;
        try {
            // getInt throws both when "count" is missing and when it cannot be converted, and both
            // cases yield ERROR_NO_INT_KEY. The initial -1 is never returned.
            count = head.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
            count = ERROR_NO_INT_KEY;
        }

        return count;
    }

    /*
     * 返回: 本次回包是第几包
     */
    public int getIndex() {
        int index = -1;
        try {
            // Same handling as getCount: a missing or non-numeric "index" gives ERROR_NO_INT_KEY.
            index = head.getInt("index");
        } catch (JSONException e) {
            e.printStackTrace();
            index = ERROR_NO_INT_KEY;
        }

        return index;
    }

    /**
     * 返回回包的提示信息("msg")
     */
    public String getMsg() {
        String msg = "";
        // has() is checked first, so a missing msg is logged and returned as an empty string
        // instead of raising a JSONException.
        if (data.has("msg")) {
            try {
                msg = data.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.d("解析类回调", "Not find key [\"msg\"] in data json = " + data.toString());
        }
        return msg;
    }

    /**
     * 返回回包的错误代码(code: 0)，找不到时返回 ERROR_NO_INT_KEY
     */
    public int getCode() throws JSONException {
        int code = -1;
        // Only an absent key maps to ERROR_NO_INT_KEY. A present "code" that is not numeric throws
        // a JSONException to the caller.
        if (data.has("code")) {
            code = data.getInt("code");
        } else {
            LogUtils.d("解析类回调", "Not find key [\"code\"] in data json = " + data.toString());
            code = ERROR_NO_INT_KEY;
        }
        return code;
    }

    @Override
    public String toString() {
        // Nests head and data as objects, not strings. Putting a null value removes the key in
        // org.json, so a null part is simply omitted from the output.
        JSONObject respDataJson = new JSONObject();
        try {
            respDataJson.put("head", head);
            respDataJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return respDataJson.toString();
    }
}
