/*
 * The start: the Android host for the app on this machine, under Robolectric. It creates the Application and the
 * launcher that the manifest names, with the stand-ins of stubs/device running, then plays a steps file of user
 * actions and prints what the screen shows after each. Run: mvn -q test-compile exec:exec -Dsteps=FILE
 */
package com.velrevia.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

    public static void main(String[] args) {
        // Bugly's crash-report uploads go to this machine
        System.setProperty("elnodor.bugly.server", System.getProperty("elnodor.bugly.server", "http://127.0.0.1/rqd/async"));
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println("START FAILED: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
