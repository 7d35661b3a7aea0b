package com.pellerel.blender.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test-compile exec:java` (see README).
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LauncherRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
