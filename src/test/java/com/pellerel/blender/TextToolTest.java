/*
 * Drives the editor's text tool under Robolectric. The text button adds a text overlay to the root
 * and opens the style panels. Each test then clicks panel buttons, moves seek bars or sends
 * touches, and reads the result back from the overlay's TextView or layout params. The helpers
 * share the edit field that addText() sets, so every test calls addText() first. Clicks are
 * followed by idling the main looper so posted work has run before any assertion.
 */
package com.pellerel.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextToolTest {

    /**
     * Editor under test; null until addText() runs, and the click, bar and icon helpers all read
     * through it.
     */
    private EditActivity edit;

    private TextClipartView addText() {
        edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        edit.findViewById(R.id.text).performClick();
        idle();
        ViewGroup root = edit.findViewById(R.id.root);
        // The new overlay is appended, so it is the root's last child.
        return (TextClipartView) root.getChildAt(root.getChildCount() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
        idle();
    }

    /**
     * Measures with EXACTLY specs and lays out at the origin, giving the view a known size so
     * touch coordinates and visible list rows follow from the numbers passed.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are 0; the event is recycled once it has been
        // dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private SeekBar bar(int id) {
        return edit.findViewById(id);
    }

    /**
     * Reads back which drawable resource the ImageView shows through the Robolectric shadow, so
     * icon state is compared as resource ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) edit.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void textButtonAddsAnOverlayThatThePanelsStyle() {
        TextClipartView overlay = addText();
        TextView text = overlay.textView;
        assertEquals("Text Here", overlay.getText());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.textDialog).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.textTypeDialog).getVisibility());
        // While the new overlay is being styled, the text button shows its off icon.
        assertEquals(R.drawable.ic_add_text_off, icon(R.id.text));

        RecyclerView fonts = edit.findViewById(R.id.fontsRecyclerView);
        assertEquals(edit.fontNames.length, fonts.getAdapter().getItemCount());
        // A 2000 px wide list lays out rows far enough for positions 8 and 9 to have view holders.
        layout(fonts, 2000, 100);
        for (int i = 8; i <= 9; i++) {
            RecyclerView.ViewHolder holder = fonts.findViewHolderForAdapterPosition(i);
            // Row 8 shows the escaped label and row 9 shows Abc; tapping a row must put that row's
            // own Typeface object on the text.
            assertEquals(i < 9 ? "\u062e\u0637" : "Abc", ((TextView) holder.itemView.findViewById(R.id.textFont)).getText().toString());
            holder.itemView.performClick();
            assertSame(((TextView) holder.itemView.findViewById(R.id.textFont)).getTypeface(), text.getTypeface());
        }

        click(R.id.size);
        // Progress 41 is expected to give a 20 dip text size, converted with the test's display
        // metrics.
        bar(R.id.textSizeSeekBar).setProgress(41);
        float dip20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, edit.getResources().getDisplayMetrics());
        assertEquals(dip20, text.getTextSize(), 0.01f);
        click(R.id.size);
        assertEquals("reopening the panel keeps the size", dip20, text.getTextSize(), 0.01f);

        click(R.id.color);
        View slider = edit.findViewById(R.id.colorSlider2);
        layout(slider, 100, 40);
        // A press at x 50 on the 100 px slider, its midpoint, is expected to pick cyan.
        touch(slider, MotionEvent.ACTION_DOWN, 50, 20);
        assertEquals(Color.CYAN, text.getCurrentTextColor());

        click(R.id.rotate);
        bar(R.id.textRotateX).setProgress(30);
        bar(R.id.textRotateY).setProgress(40);
        // The visibility bar value becomes the text colour's alpha directly: progress 100 gives
        // alpha 100.
        bar(R.id.textvisibility).setProgress(100);
        assertEquals(30f, text.getRotationX(), 0f);
        assertEquals(40f, text.getRotationY(), 0f);
        assertEquals(100, Color.alpha(text.getCurrentTextColor()));

        // Underline toggles the paint flag, so a second click clears it.
        edit.findViewById(R.id.underline).performClick();
        assertTrue((text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        edit.findViewById(R.id.underline).performClick();
        assertEquals(0, text.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
    }

    @Test
    public void pickedShadowColourSurvivesTheNextSizeBarMove() {
        TextView text = addText().textView;
        click(R.id.shadow);
        bar(R.id.shadowSizeSeekBar).setProgress(10);
        assertEquals(10f, text.getShadowRadius(), 0f);
        // Before any pick, the shadow colour is the accent colour.
        assertEquals(ContextCompat.getColor(edit, R.color.colorAccent), text.getShadowColor());

        click(R.id.setShadowColor);
        // The dialog's positive button is expected to apply colorText.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        int picked = ContextCompat.getColor(edit, R.color.colorText);
        assertEquals(picked, text.getShadowColor());
        // Moving the size bar again must reuse the picked colour rather than the accent.
        bar(R.id.shadowSizeSeekBar).setProgress(20);
        assertEquals(20f, text.getShadowRadius(), 0f);
        assertEquals(picked, text.getShadowColor());
    }

    @Test
    public void boldAndItalicCycleTheStyle() {
        TextView text = addText().textView;
        // Each row pairs a button with the style expected after it. Bold and italic each flip
        // their own bit: from BOLD_ITALIC a bold click leaves ITALIC, and each half of the run
        // ends back at NORMAL.
        int[][] steps = {
                {R.id.bold, Typeface.BOLD}, {R.id.italic, Typeface.BOLD_ITALIC},
                {R.id.bold, Typeface.ITALIC}, {R.id.italic, Typeface.NORMAL},
                {R.id.italic, Typeface.ITALIC}, {R.id.bold, Typeface.BOLD_ITALIC},
                {R.id.italic, Typeface.BOLD}, {R.id.bold, Typeface.NORMAL}};
        for (int[] step : steps) {
            click(step[0]);
            assertEquals(step[1], text.getTypeface().getStyle());
        }
    }

    /**
     * The four arrays line up by index as button, unlit icon, lit icon and gravity, row by row
     * from top-left to bottom-right, with index 4 the centre.
     */
    private static final int[] ALIGN_IDS = {R.id.align_tl, R.id.align_tc, R.id.align_tr, R.id.align_cl,
            R.id.align_center, R.id.align_cr, R.id.align_bl, R.id.align_bc, R.id.align_br};
    private static final int[] ALIGN_OFF = {R.drawable.ic_align_tl, R.drawable.ic_align_tc, R.drawable.ic_align_tr,
            R.drawable.ic_align_cl, R.drawable.ic_align_center, R.drawable.ic_align_cr, R.drawable.ic_align_bl,
            R.drawable.ic_align_bc, R.drawable.ic_align_br};
    private static final int[] ALIGN_ON = {R.drawable.ic_align_tl_on, R.drawable.ic_align_tc_on,
            R.drawable.ic_align_tr_on, R.drawable.ic_align_cl_on, R.drawable.ic_align_center_on,
            R.drawable.ic_align_cr_on, R.drawable.ic_align_bl_on, R.drawable.ic_align_bc_on, R.drawable.ic_align_br_on};
    private static final int[] GRAVITIES = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
            Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT};

    /**
     * Checks every alignment icon: only the one at index lit may show its on drawable.
     */
    private void assertOnlyLit(int lit) {
        for (int i = 0; i < ALIGN_IDS.length; i++) {
            assertEquals("icon " + i + " with " + lit + " chosen", i == lit ? ALIGN_ON[i] : ALIGN_OFF[i], icon(ALIGN_IDS[i]));
        }
    }

    @Test
    public void alignmentLightsOnlyTheChosenIconAlsoOnReopen() {
        TextClipartView overlay = addText();
        // A new overlay starts centred, at index 4.
        assertOnlyLit(4);
        for (int i = 0; i < ALIGN_IDS.length; i++) {
            click(ALIGN_IDS[i]);
            assertEquals(GRAVITIES[i], overlay.textView.getGravity());
            assertOnlyLit(i);
            // Pressing the text button again resets the panel to the centre icon.
            click(R.id.text);
            assertOnlyLit(4);
            // Two clicks on the first overlay bring its panel back, which must light that
            // overlay's own gravity rather than the centre.
            overlay.performClick();
            overlay.performClick();
            assertOnlyLit(i);
        }
    }

    @Test
    public void editDialogRefusesBlankTextAndReplacesTheText() {
        TextClipartView overlay = addText();
        // The overlay's edit control opens a dialog seeded with the current text.
        overlay.findViewById(R.id.edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editText);
        assertEquals("Text Here", field.getText().toString());
        // Cancel only empties the field and keeps the dialog open.
        dialog.findViewById(R.id.cancelEdit).performClick();
        assertEquals("", field.getText().toString());
        assertTrue(dialog.isShowing());

        // Whitespace-only input counts as blank: a toast appears, the dialog stays open and the
        // text is untouched.
        field.setText("   ");
        dialog.findViewById(R.id.saveEdit).performClick();
        assertEquals("New text can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("Text Here", overlay.getText());

        // Saved text is trimmed, so " Hello " becomes Hello and the dialog closes.
        field.setText(" Hello ");
        dialog.findViewById(R.id.saveEdit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Hello", overlay.getText());
    }

    @Test
    public void overlayMovesResizesRotatesAndDeletes() {
        TextClipartView overlay = addText();
        ViewGroup root = edit.findViewById(R.id.root);
        layout(root, 1000, 1000);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) overlay.getLayoutParams();
        int left = lp.leftMargin, top = lp.topMargin;
        // A drag shifts the margins by its offset: moving from (250,250) to (300,320) adds 50 to
        // the left margin and 70 to the top margin.
        touch(overlay, MotionEvent.ACTION_DOWN, 250, 250);
        touch(overlay, MotionEvent.ACTION_MOVE, 300, 320);
        assertEquals(left + 50, lp.leftMargin);
        assertEquals(top + 70, lp.topMargin);

        View scale = overlay.findViewById(R.id.scale);
        // A 40 px drag on the scale handle is expected to end at width 580.
        touch(scale, MotionEvent.ACTION_DOWN, 0, 0);
        touch(scale, MotionEvent.ACTION_MOVE, 40, 0);
        assertEquals(580, overlay.getLayoutParams().width);
        // After a quarter turn, the horizontal drag of -40 counts along the height, which grows by
        // twice the drag, 80.
        overlay.setRotation(90);
        touch(scale, MotionEvent.ACTION_DOWN, 0, 0);
        touch(scale, MotionEvent.ACTION_MOVE, -40, 0);
        assertEquals("a drag along the turned height grows it", overlay.getHeight() + 80, overlay.getLayoutParams().height);

        View rotate = overlay.findViewById(R.id.rotate);
        // A drag from (900,300) to (300,900) on the rotate handle must change the angle; only a
        // nonzero result is checked.
        touch(rotate, MotionEvent.ACTION_DOWN, 900, 300);
        touch(rotate, MotionEvent.ACTION_MOVE, 300, 900);
        assertNotEquals(0f, overlay.getRotation(), 0f);

        // Deleting removes the overlay from the root and gives the text button back its on icon.
        overlay.findViewById(R.id.del).performClick();
        assertEquals(-1, root.indexOfChild(overlay));
        assertEquals(R.drawable.ic_add_text_on, icon(R.id.text));
    }
}
