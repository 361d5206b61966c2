/* Starts and stops the stand-ins for the devices and servers the app reaches, for the start and the tests. */
package com.velrevia.stub;

import android.app.Activity;
import android.app.Application;

import com.selbenix.zxing.activity.CaptureActivity;
import com.velrevia.stub.xm.XmCloud;

public final class StandIns {

    private StandIns() {
    }

    public static void start(Application app) {
        N66Cameras.start();
        XmCloud.start();
    }

    public static void stop() {
        N66Cameras.stop();
        XmCloud.stop();
    }

    /* A host event the start delivers (push, WeChat's answer, a scanned code, a device event); false if unknown. */
    public static boolean event(String verb, String arg, Activity top) {
        if ("scan".equals(verb) && top instanceof CaptureActivity) {
            ((CaptureActivity) top).handleDecode(arg);
            return true;
        }
        if (XmCloud.event(verb, arg)) {
            return true;
        }
        return N66Cameras.event(verb, arg);
    }
}
