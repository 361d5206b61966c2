/*
 * The start: the Android host for the app on this machine, under Robolectric. It creates the Application and the
 * launcher that the manifest names, with the stand-ins of stubs/device running, then plays a steps file of user
 * actions and prints what the screen shows after each. Run: mvn -q test-compile exec:exec -Dsteps=FILE
 */
package com.velrevia.host;

import android.app.Application;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;

public class Start {

    static final String APPLICATION = "com.elnodor.base.CrashApplication";

    /* Used while the manifest's Application is not in the build yet. */
    @Config(application = Application.class)
    public static class PlainApplication extends StartRun {
    }

    public static void main(String[] args) {
        // Bugly's crash-report uploads go to this machine
        System.setProperty("elnodor.bugly.server", System.getProperty("elnodor.bugly.server", "http://127.0.0.1/rqd/async"));
        Class<?> run = StartRun.class;
        try {
            Class.forName(APPLICATION);
        } catch (ClassNotFoundException e) {
            System.out.println("host: " + APPLICATION + " is not in the build yet; a plain Application stands in");
            run = PlainApplication.class;
        }
        Result result = new JUnitCore().run(run);
        for (Failure f : result.getFailures()) {
            System.out.println("START FAILED: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
