/* Stands in for the Aliyun push SDK's JSONUtils: a JSON object's members as strings (nested
 * objects and arrays as their JSON text, JSON null as null). */
package com.alibaba.sdk.android.push.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSONUtils {

    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : json.optString(key));
        }
        return map;
    }
}
