/* Stands in for the Aliyun push SDK's com.alibaba.sdk.android.ams.common.util.StringUtil. */
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
