/* Stands in for the Aliyun remote-config client com.alibaba.sdk.android.beacon.Beacon: only the
 * listener types and the values they carry, which the in-tree push.beacon listeners use. */
package com.alibaba.sdk.android.beacon;

import java.util.List;

public class Beacon {

    public interface OnUpdateListener {
        void onUpdate(List<Config> list);
    }

    public interface OnServiceErrListener {
        void onErr(Error error);
    }

    public static final class Config {
        public final String key;
        public final String value;

        public Config(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static final class Error {
        public String errCode;
        public String errMsg;
    }
}
