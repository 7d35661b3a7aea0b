/*
 * Checks the editor's exit path. The back button or back key shows a dialog with exit, rate and
 * cancel. Cancel just closes it, rate opens the store page and leaves it open, and exit finishes
 * the activity. When a tool is open, the first back key closes the tool without any dialog.
 */
package com.pellerel.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private static Dialog exitDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(d.findViewById(R.id.exit) != null && d.findViewById(R.id.rate) != null);
        return d;
    }

    /**
     * onKeyDown must report the back key as handled.
     */
    private static void backKey(EditActivity e) {
        assertTrue(e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        SaveShareTest.idle();
    }

    @Test
    public void backButtonShowsExitDialogWhoseCancelClosesIt() {
        EditActivity e = SaveShareTest.editor();
        e.findViewById(R.id.back).performClick();
        Dialog d = exitDialog();
        SaveShareTest.click(d, R.id.cancel);
        assertFalse(d.isShowing());
        assertFalse(e.isFinishing());
    }

    @Test
    public void backKeyClosesAnOpenToolFirstThenExitFinishes() {
        EditActivity e = SaveShareTest.editor();
        e.findViewById(R.id.stickers).performClick();
        SaveShareTest.idle();
        Dialog before = ShadowDialog.getLatestDialog();
        backKey(e);
        assertEquals(0, e.editMode);
        // No new dialog appeared: the latest one is still whatever existed before the key.
        assertSame(before, ShadowDialog.getLatestDialog());

        backKey(e);
        Dialog d = exitDialog();
        assertNotSame(before, d);
        // Drains earlier starts so the next started() returns only the rate button's intent.
        SaveShareTest.started(e);
        SaveShareTest.click(d, R.id.rate);
        SaveShareTest.assertStorePage(SaveShareTest.started(e));
        assertTrue(d.isShowing());
        SaveShareTest.click(d, R.id.exit);
        assertTrue(e.isFinishing());
    }
}
