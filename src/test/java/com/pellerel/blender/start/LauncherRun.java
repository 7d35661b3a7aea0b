package com.pellerel.blender.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The phone's part: launches the manifest's launcher activity, runs the main looper on the virtual
 * clock, and plays the activity manager when the app starts one of its own activities. Its name
 * does not end in Test, so `mvn test` leaves it to the Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void run() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> current = start(launch);
        for (int second = 0; second < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = null;
            for (Intent started; (started = shadowOf(current.get()).getNextStartedActivity()) != null; ) {
                // Only the app's own screens are started; system screens such as the permission
                // request are left unanswered, as a user who has not tapped yet would.
                if (started.getComponent() != null && context.getPackageName().equals(started.getComponent().getPackageName())) {
                    next = started;
                }
            }
            if (next != null) {
                current.pause().stop();
                if (current.get().isFinishing()) current.destroy();
                current = start(next);
            }
        }
        screenshot(current.get());
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("Resumed: " + type.getName());
        return controller;
    }

    private static void screenshot(Activity activity) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("No screenshot taken: it needs -Drobolectric.graphicsMode=NATIVE (x86_64 only).");
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
