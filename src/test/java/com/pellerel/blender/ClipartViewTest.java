/*
 * Robolectric checks of the editor's movable overlay. Inside a live editor they cover its reorder,
 * flip, delete and freeze controls. On a lone overlay in a 1000x1000 parent they cover its drag,
 * resize and rotate gestures. box() reads the results as the overlay's margins and size, and each
 * move is traced against the margins and size held when the gesture's down event arrived.
 */
package com.pellerel.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipartViewTest {

    /**
     * Builds an overlay at margins 300,300 inside a laid-out 1000x1000 layout; the gesture tests
     * expect it to come out 250x250, which puts its centre at 425,425.
     */
    static ClipartView placed() {
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        ClipartView clip = new ClipartView(parent.getContext(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        clip.layoutParams.leftMargin = 300;
        clip.layoutParams.topMargin = 300;
        parent.addView(clip);
        LayerToolsTest.lay(parent, 1000, 1000);
        return clip;
    }

    /**
     * Sends one touch event whose down time and event time match; the given points are passed as
     * the event's x and y.
     */
    static void touch(View v, int action, float rawX, float rawY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, rawX, rawY, 0));
    }

    /** "left,top widthxheight" of the overlay's layout params. */
    static String box(ClipartView clip) {
        RelativeLayout.LayoutParams p = clip.layoutParams;
        return p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height;
    }

    @Test
    public void handlesReorderFlipAndDeleteAndOnlyFlipWorksWhileFrozen() {
        EditActivity a = LayerToolsTest.open();
        LayerToolsTest.click(a, R.id.stickers);
        LayerToolsTest.tapGrid(a, 0);
        LayerToolsTest.tapGrid(a, 1);
        ViewGroup root = a.findViewById(R.id.root);
        // The two taps on the stickers grid become root children 0 and 1, in tap order.
        ClipartView first = (ClipartView) root.getChildAt(0), second = (ClipartView) root.getChildAt(1);
        second.toBackButton.performClick();
        assertSame(second, root.getChildAt(0));
        assertEquals(View.INVISIBLE, second.deleteButton.getVisibility());
        second.toFrontButton.performClick();
        assertSame(second, root.getChildAt(1));
        second.flipButton.performClick();
        assertEquals(-1f, second.getImageView().getScaleX(), 0f);

        // Once frozen, reordering, delete and every gesture leave the overlay as it was, while
        // flip still toggles scaleX back to 1.
        second.setFreeze(true);
        second.toBackButton.performClick();
        second.deleteButton.performClick();
        assertSame(second, root.getChildAt(1));
        String before = box(second);
        touch(second, MotionEvent.ACTION_DOWN, 100, 100);
        touch(second, MotionEvent.ACTION_MOVE, 160, 160);
        touch(second.scaleButton, MotionEvent.ACTION_DOWN, 100, 100);
        touch(second.scaleButton, MotionEvent.ACTION_MOVE, 160, 160);
        touch(second.rotateButton, MotionEvent.ACTION_DOWN, 100, 100);
        touch(second.rotateButton, MotionEvent.ACTION_MOVE, 160, 60);
        assertEquals(before, box(second));
        assertEquals(0f, second.getRotation(), 0f);
        second.flipButton.performClick();
        assertEquals(1f, second.getImageView().getScaleX(), 0f);

        // Delete takes effect only after the main looper runs, and it also leaves the sticker
        // colour editor GONE.
        second.setFreeze(false);
        second.deleteButton.performClick();
        LayerToolsTest.idle();
        assertNull(second.getParent());
        assertSame(first, root.getChildAt(0));
        assertEquals(View.GONE, a.findViewById(R.id.stickersColorsDialog).getVisibility());
    }

    @Test
    public void dragKeepsAThirdOfTheViewInsideOnEachAxis() {
        ClipartView clip = placed();
        // Down at 400,400 then a move of +50,+20 gives margins 300+50 and 300+20.
        touch(clip, MotionEvent.ACTION_DOWN, 400, 400);
        touch(clip, MotionEvent.ACTION_MOVE, 450, 420);
        assertEquals("350,320 250x250", box(clip));
        // Each axis is checked on its own: x -66 would give left 300 + (-66 - 400) = -166, which
        // is refused, so left stays 350 while top takes 300 + 100 = 400.
        touch(clip, MotionEvent.ACTION_MOVE, 100 - 166, 500);
        assertEquals("350,400 250x250", box(clip));
        // Left -165 is accepted, but top 300 + (1017 - 400) = 917 is refused and keeps 400.
        touch(clip, MotionEvent.ACTION_MOVE, 100 - 165, 100 + 917);
        assertEquals("-165,400 250x250", box(clip));
        // A margin of 916 on both axes is accepted.
        touch(clip, MotionEvent.ACTION_MOVE, 100 + 916, 100 + 916);
        assertEquals("916,916 250x250", box(clip));
    }

    @Test
    public void resizeGrowsAboutTheCentreAlongTheRotatedAxesAndRejectsAxesAtOrBelow150() {
        ClipartView clip = placed();
        // A drag of +50 on x widens by twice that, 250 to 350, and moves left by 50 so the centre
        // stays put.
        touch(clip.scaleButton, MotionEvent.ACTION_DOWN, 500, 500);
        touch(clip.scaleButton, MotionEvent.ACTION_MOVE, 550, 500);
        assertEquals("250,300 350x250", box(clip));
        // Sizes come from the down point, not the last move: -50 would make the width 150, which
        // is refused, so the box holds.
        touch(clip.scaleButton, MotionEvent.ACTION_MOVE, 450, 500);
        assertEquals("250,300 350x250", box(clip));
        // Back at dx 0 the width returns to 250, and dy -49 shrinks the height by 98 to 152 while
        // top moves down 49.
        touch(clip.scaleButton, MotionEvent.ACTION_MOVE, 500, 451);
        assertEquals("300,349 250x152", box(clip));
        // A height of 150 is refused as well.
        touch(clip.scaleButton, MotionEvent.ACTION_MOVE, 500, 450);
        assertEquals("300,349 250x152", box(clip));

        clip = placed();
        // With a 90 degree rotation a leftward drag of 40 lands on the overlay's own y axis, so
        // the height grows by 80 to 330 and top moves up 40.
        clip.setRotation(90);
        touch(clip.scaleButton, MotionEvent.ACTION_DOWN, 500, 500);
        touch(clip.scaleButton, MotionEvent.ACTION_MOVE, 460, 500);
        assertEquals("300,260 250x330", box(clip));
    }

    @Test
    public void rotateAddsTheWholeDegreesSweptToTheStartRotation() {
        ClipartView clip = placed();
        clip.setRotation(30);
        // From the centre 425,425 the down point lies straight right and the first move straight
        // up, a sweep of -90 degrees: 30 - 90 = -60 reads back as 300.
        touch(clip.rotateButton, MotionEvent.ACTION_DOWN, 525, 425);
        touch(clip.rotateButton, MotionEvent.ACTION_MOVE, 425, 325);
        assertEquals(300f, clip.getRotation(), 0f);
        // This move sits at atan2(-50, 100), about -26.57 degrees, and gives 30 - 26 = 4, so the
        // fraction is dropped rather than rounded.
        touch(clip.rotateButton, MotionEvent.ACTION_MOVE, 525, 375);
        assertEquals(4f, clip.getRotation(), 0f);
    }
}
