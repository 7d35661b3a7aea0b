/*
 * Checks that the splash screen stays open until two seconds after create() on the virtual clock,
 * then finishes and starts the editor, and that the editor it starts builds its main views. Idling
 * targets absolute uptimes taken from one saved create() time.
 */
package com.pellerel.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void handsOffToTheEditorAfterTwoSeconds() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // The flash animation moves the virtual clock while the screen is set up, so the delay is
        // measured from create().
        long created = SystemClock.uptimeMillis();
        splash.start().resume().visible();
        // Just short of two seconds the screen must still be open.
        idleUntil(created + 1900);
        assertFalse(splash.get().isFinishing());

        idleUntil(created + 2100);
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());

        // Builds the editor from the very intent the splash sent.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        assertNotNull(editor.findViewById(R.id.root));
        assertNotNull(editor.findViewById(R.id.stickersGridView));
        assertNotNull(editor.findViewById(R.id.tabs));
    }

    private static void idleUntil(long uptime) {
        // Idles only for the time left until uptime, clamped at zero: with the clock already at
        // 2000, a target of 1900 idles 0 ms instead of passing a negative Duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, uptime - SystemClock.uptimeMillis())));
    }
}
