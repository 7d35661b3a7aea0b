/*
 * Checks that DoubleClickListener treats a click as double when lastClickTime lies within 300 ms
 * of it, and as single otherwise.
 */
package com.pellerel.blender;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class DoubleClickListenerTest {

    // System.currentTimeMillis() is the real clock, even under Robolectric's paused looper.
    @Test
    public void aClickWithin300MsOfThePreviousIsADoubleClick() {
        final StringBuilder seen = new StringBuilder();
        DoubleClickListener listener = new DoubleClickListener() {
            public void onDoubleClick(View v) { seen.append('D'); }
            public void onSingleClick(View v) { seen.append('S'); }
        };
        listener.onClick(null);
        // Setting lastClickTime 250 ms back yields D and 350 ms back yields S, without waiting.
        listener.lastClickTime = System.currentTimeMillis() - 250;
        listener.onClick(null);
        listener.lastClickTime = System.currentTimeMillis() - 350;
        listener.onClick(null);
        assertEquals("SDS", seen.toString());
    }
}
