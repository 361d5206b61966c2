/* Stands in for the ACCS channel's TaoBaseService (bundled with the Aliyun push SDK); the app only
 * names its ExtraInfo type. */
package com.taobao.accs.base;

import android.app.Service;

public abstract class TaoBaseService extends Service {

    public static class ExtraInfo {
    }
}
