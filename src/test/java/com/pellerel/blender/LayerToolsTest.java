/*
 * Robolectric checks of the editor's layer tools: frames, backgrounds, the four overlay tools and
 * the sticker editor, each driven through its button and the shared stickersGridView. The helpers
 * click, lay the grid out so its items exist, tap an item, and idle the main looper so posted work
 * lands before the asserts. Asset bitmaps are compared with the editor's own loadAssetBitmap,
 * which ties each tap to the exact file it should show.
 */
package com.pellerel.blender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pellerel.blender.ColorMatrixPresets.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pellerel.blender.cropeui.BasicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LayerToolsTest {

    static EditActivity open() {
        return Robolectric.buildActivity(EditActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(EditActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Lays the grid out 2000x200 so the item at n has a view holder, then clicks its icon and
     * returns it for further checks.
     */
    static ImageView tapGrid(EditActivity a, int n) {
        RecyclerView grid = a.findViewById(R.id.stickersGridView);
        lay(grid, 2000, 200);
        ImageView icon = grid.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.iconImage);
        icon.performClick();
        idle();
        return icon;
    }

    /**
     * Resource id the ImageView's drawable was created from, as recorded by Robolectric.
     */
    static int res(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Exact measure, then layout at 0,0, so the view has a size and its children are placed.
     */
    static void lay(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * Sends only a down event at the view's centre; the overlay checks expect that alone to toggle
     * the editor.
     */
    static void tap(View v) {
        ClipartViewTest.touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        idle();
    }

    @Test
    public void framesToolShowsHidesAndFadesTheFrame() {
        EditActivity a = open();
        View bars = a.findViewById(R.id.seekBarLayout);
        // The alpha slider row starts hidden; the frames tool shows it and switches its own icon
        // to the off drawable while open.
        assertEquals(View.GONE, bars.getVisibility());
        click(a, R.id.frames);
        assertEquals(R.drawable.ic_fram_off, res(a.findViewById(R.id.frames)));
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.stickersGridView)).getAdapter().getItemCount());
        ImageView frame = a.findViewById(R.id.image_frames);
        // Item 2 shows frames/frame2.png at full alpha; the slider runs 0..255 and sets the
        // frame's image alpha directly, so 100 gives 100.
        tapGrid(a, 2);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(bitmap(frame).sameAs(a.loadAssetBitmap("frames/frame2.png")));
        SeekBar bar = a.findViewById(R.id.framesSeekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(255, bar.getMax());
        assertEquals(255, bar.getProgress());
        bar.setProgress(100);
        assertEquals(100, frame.getImageAlpha());
        // Item 0 removes the frame, leaving it GONE, and that grid icon is the close drawable.
        ImageView icon0 = tapGrid(a, 0);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(R.drawable.ic_close, res(icon0));
        // A second click on frames closes the tool and restores the on icon.
        click(a, R.id.frames);
        assertEquals(View.GONE, a.findViewById(R.id.stickersDialog).getVisibility());
        assertEquals(R.drawable.ic_fram_on, res(a.findViewById(R.id.frames)));
    }

    @Test
    public void backgroundToolShowsThumbnailsAppliesFullImagesAndOpensCrop() {
        EditActivity a = open();
        click(a, R.id.effects);
        ImageView background = a.findViewById(R.id.image_background);
        // The grid shows thumbnails from effet_thumb, while a tap applies the same-named full
        // image from effects.
        ImageView icon = tapGrid(a, 2);
        assertTrue(bitmap(icon).sameAs(a.loadAssetBitmap("effet_thumb/bg2.png")));
        assertTrue(bitmap(background).sameAs(a.loadAssetBitmap("effects/bg2.png")));
        assertEquals(View.VISIBLE, background.getVisibility());
        SeekBar bar = a.findViewById(R.id.effectsSeekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(255, bar.getMax());
        bar.setProgress(128);
        assertEquals(128, background.getImageAlpha());
        tapGrid(a, 0);
        // Item 0 clears the background to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, background.getVisibility());
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        tapGrid(a, 1);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, crop.requestCode);
        assertEquals(BasicActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Item 1 opens the crop screen with request code 5 and an int extra named id set to 3.
        assertEquals(3, crop.intent.getIntExtra("id", 0));
    }

    @Test
    public void overlayToolsAddTheAssetAndTapsOpenOrCloseItsEditor() {
        EditActivity a = open();
        ViewGroup root = a.findViewById(R.id.root);
        View editor = a.findViewById(R.id.stickersColorsDialog);
        // Tapping item 1 of each tool adds the listed asset as root child i, in click order, and
        // opens the sticker colour editor.
        int[] tools = {R.id.rainbow, R.id.sparkle, R.id.stickers, R.id.artwork};
        String[] assets = {"rainbows/rainbow1.png", "sparkles/sparkle1.png", "stickers/sticker1.png", "texts/text1.png"};
        for (int i = 0; i < tools.length; i++) {
            click(a, tools[i]);
            tapGrid(a, 1);
            ClipartView sticker = (ClipartView) root.getChildAt(i);
            assertTrue(bitmap(sticker.getImageView()).sameAs(a.loadAssetBitmap(assets[i])));
            assertEquals(View.VISIBLE, editor.getVisibility());
        }
        // A click on the root closes the editor; a tap on an overlay then toggles it open and
        // shut.
        click(a, R.id.root);
        assertEquals(View.GONE, editor.getVisibility());
        ClipartView last = (ClipartView) root.getChildAt(3);
        tap(last);
        assertEquals(View.VISIBLE, editor.getVisibility());
        tap(last);
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void stickerEditorTintsRotatesFadesAndFilters() {
        EditActivity a = open();
        click(a, R.id.stickers);
        tapGrid(a, 0);
        ImageView image = ((ClipartView) ((ViewGroup) a.findViewById(R.id.root)).getChildAt(0)).getImageView();

        View slider = a.findViewById(R.id.colorSlider);
        // The colour slider is laid out 300 wide so a touch at 150 lands midway; there the tint is
        // cyan, set as a PorterDuff filter.
        lay(slider, 300, 40);
        ClipartViewTest.touch(slider, MotionEvent.ACTION_DOWN, 150, 20);
        assertEquals(Color.CYAN, ((PorterDuffColorFilter) image.getColorFilter()).getColor());

        // setStickerColor opens an alert dialog whose positive button applies R.color.colorText as
        // the tint.
        click(a, R.id.setStickerColor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ContextCompat.getColor(a, R.color.colorText), ((PorterDuffColorFilter) image.getColorFilter()).getColor());

        ((SeekBar) a.findViewById(R.id.rotateX)).setProgress(30);
        ((SeekBar) a.findViewById(R.id.rotateY)).setProgress(60);
        ((SeekBar) a.findViewById(R.id.visibility)).setProgress(90);
        // rotateX and rotateY set the image's rotation in degrees, and visibility sets its image
        // alpha, each taken straight from the progress value.
        assertEquals(30f, image.getRotationX(), 0f);
        assertEquals(60f, image.getRotationY(), 0f);
        assertEquals(90, image.getImageAlpha());

        float[][] presets = {none(), grayscale(), sepia(), invert(), vintage(), warm(), cool(), sharpen(), negative(),
                bright(), dark(), blueTint(), redTint(), greenTint(), contrast(), saturate()};
        TabLayout tabs = a.findViewById(R.id.tabs);
        // There is one tab per preset, in the same order as presets.
        assertEquals(16, tabs.getTabCount());
        // Going from the last tab down means every select(), tab 0 included, leaves a different
        // tab, so each one registers as a new selection; the applied ColorMatrixColorFilter must
        // equal the preset array exactly.
        for (int i = 15; i >= 0; i--) {
            tabs.getTabAt(i).select();
            ColorMatrix applied = new ColorMatrix();
            ((ColorMatrixColorFilter) image.getColorFilter()).getColorMatrix(applied);
            assertArrayEquals(tabs.getTabAt(i).getText().toString(), presets[i], applied.getArray(), 0f);
        }
    }

    @Test
    public void backClosesAnOpenToolBeforeAnythingElse() {
        EditActivity a = open();
        click(a, R.id.frames);
        tapGrid(a, 1);
        // Back goes through dispatchKeyEvent; with a tool open it closes the tool, restores the
        // frames icon and shows no dialog at all.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.stickersDialog).getVisibility());
        assertEquals(R.drawable.ic_fram_on, res(a.findViewById(R.id.frames)));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
