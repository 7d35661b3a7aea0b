/*
 * Round trips between the editor and the crop screen under Robolectric. A button or a background
 * grid tap must start BasicActivity for a result, and the crop's result is fed back to the editor.
 * The new picture must then appear as an overlay or as the background. A result naming a file that
 * cannot be decoded must leave both the overlay list and the background as they were. Request code
 * 4 serves the blend overlay and 5 the background.
 */
package com.pellerel.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellerel.blender.cropeui.BasicActivity;
import com.pellerel.blender.cropeui.CropFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EditActivityCropTest {

    /**
     * Runs the crop screen the editor started, crops a 60x40 picture to a circle, and hands its
     * result back to the editor.
     */
    private static void cropRoundTrip(EditActivity edit, int requestCode) throws IOException {
        // Takes the start recorded by the editor's click; its request code and target class show
        // which path the editor chose.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(BasicActivity.class.getName(), started.intent.getComponent().getClassName());
        BasicActivity crop = CropFragmentTest.open(started.intent, CropFragmentTest.picture(60, 40));
        CropFragmentTest.click(crop, R.id.buttonCircle);
        // The corner pixel lies outside the circle, so a transparent corner shows the circle crop
        // took effect.
        assertEquals(0, Color.alpha(CropFragmentTest.done(crop).getPixel(0, 0)));
        // The crop activity's recorded result code and intent are delivered to the editor as a
        // returned result, and the looper is idled so any posted work runs.
        shadowOf(edit).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The image shows the 40x40 circle crop. The editor decodes it through a scaling step that
     * legacy graphics does not carry pixels through, so only its size is checked here.
     */
    private static void assertShowsCrop(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }

    @Test
    public void blendAddsTheCroppedPictureAsOverlay() throws IOException {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        ViewGroup root = edit.findViewById(R.id.root);
        // Child count before the click; the new overlay must be appended after the existing
        // children.
        int children = root.getChildCount();
        edit.findViewById(R.id.blend).performClick();
        cropRoundTrip(edit, 4);
        assertEquals(children + 1, root.getChildCount());
        assertShowsCrop(root.getChildAt(children).findViewById(R.id.clipart));
    }

    @Test
    public void aPictureThatDoesNotDecodeChangesNothing() {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        ViewGroup root = edit.findViewById(R.id.root);
        int children = root.getChildCount();
        ImageView background = edit.findViewById(R.id.image_background);
        Drawable before = background.getDrawable();
        File missing = new File(edit.getCacheDir(), "missing.png");
        // Both request codes get a result pointing at a file that does not exist.
        for (int requestCode : new int[]{4, 5}) {
            edit.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("extra_album_id", missing.getPath()));
        }
        assertEquals(children, root.getChildCount());
        // assertSame demands the very same drawable object, so no replacement was set.
        assertSame(before, background.getDrawable());
    }

    @Test
    public void backgroundGridPositionOneReplacesTheBackground() throws IOException {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        edit.findViewById(R.id.effects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = edit.findViewById(R.id.stickersGridView);
        // The grid creates item views only after a measure and layout pass, so without it
        // findViewHolderForAdapterPosition would find nothing.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        // Position 1 of the background grid starts the crop screen instead of applying an image.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iconImage).performClick();
        cropRoundTrip(edit, 5);
        assertShowsCrop(edit.findViewById(R.id.image_background));
    }
}
