/*
 * Exercises the crop screen under Robolectric, from permission to result. A PNG is written to the
 * cache directory, and the screen is started with read permission and its document picker answered
 * with that file. Mode and rotate buttons are clicked, and Done is answered with write permission
 * so the cropped file can be decoded and checked pixel by pixel. The happy-path tests chain the
 * public helpers picture, open, click and done in that order. The other tests drive the permission
 * prompts and picker results by hand, idling the main looper after each step.
 */
package com.pellerel.blender.cropeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;
import com.pellerel.blender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** A PNG file, opaque red with a blue top-left pixel. */
    public static Uri picture(int width, int height) throws IOException {
        // Pixels are laid out row by row, so index 0 is (0,0).
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.RED);
        pixels[0] = Color.BLUE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Each call gets a fresh temp name, so several pictures in one test do not overwrite each
        // other.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back exactly; the quality argument does not
            // matter for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Starts the crop screen with read permission and answers its picker with the picture, if any. */
    public static BasicActivity open(Intent intent, Uri picture) {
        // Granting read permission first lets setup go straight to the picker without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        BasicActivity activity = Robolectric.buildActivity(BasicActivity.class, intent).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        if (picture != null) {
            // The persistable grant flag lets the screen persist its access, which the circle test
            // reads back.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
            // Idling lets the picture load before the caller clicks anything.
            idle();
        }
        return activity;
    }

    /**
     * Clicks a view of the screen and runs the posted work the click caused.
     */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Done, write permission granted when asked: the cropped picture the screen returns. */
    public static Bitmap done(Activity activity) {
        click(activity, R.id.buttonDone);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Done asks for write permission first; the request is answered as granted by hand, as a
        // user would.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling runs the crop and the save that follow the grant.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the saved file's path under extra_album_id, and it must be the file
        // named cropped in the cache directory.
        String path = shadowOf(activity).getResultIntent().getStringExtra("extra_album_id");
        assertEquals(new File(activity.getCacheDir(), "cropped").getPath(), path);
        return BitmapFactory.decodeFile(path);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the picker was started since the last look; permission requests are skipped. */
    private static boolean pickerStarted(Activity activity) {
        boolean started = false;
        // Drains every started-for-result intent, so a later call sees only newer starts; any one
        // open-document intent makes the result true.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            started |= Intent.ACTION_OPEN_DOCUMENT.equals(next.intent.getAction());
        }
        return started;
    }

    private static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void pickCropToCircleReturnsPictureTransparentOutside() throws IOException {
        // A 60 by 40 picture, wider than tall, so the circle crop is expected to be a 40 by 40
        // square on the shorter side.
        Uri picture = picture(60, 40);
        BasicActivity activity = open(null, picture);
        // The picker's persistable grant is taken: the picture's URI is the first persisted
        // permission.
        assertEquals(picture, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        click(activity, R.id.buttonCircle);
        Bitmap cropped = done(activity);
        assertEquals(40, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        // The corners lie outside the circle and must be fully transparent, while the centre keeps
        // the red.
        assertEquals(0, alpha(cropped, 0, 0));
        assertEquals(0, alpha(cropped, 39, 39));
        assertEquals(Color.RED, cropped.getPixel(20, 20));
        // The progress fragment and its dialog must be gone once the crop has finished.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doneWithoutPictureCloses() {
        // With no picture loaded, Done closes the screen with RESULT_CANCELED.
        BasicActivity activity = open(null, null);
        click(activity, R.id.buttonDone);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void failedCropDismissesTheProgress() {
        // The URI points at a file that was never written, so the crop cannot succeed.
        BasicActivity activity = open(null, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png")));
        click(activity, R.id.buttonDone);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // After the failure, the progress fragment is removed and the screen stays open.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rotateTurnsThePicture() throws IOException {
        BasicActivity activity = open(null, picture(3, 2));
        // Free mode is chosen so the check concerns only the turn.
        click(activity, R.id.buttonFree);
        click(activity, R.id.buttonRotateRight);
        click(activity, R.id.buttonRotateLeft);
        click(activity, R.id.buttonRotateLeft);
        Bitmap cropped = done(activity);
        // Right then twice left is one turn left: the top-left pixel ends bottom-left.
        assertEquals(2, cropped.getWidth());
        assertEquals(3, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(0, 2));
    }

    @Test
    public void readPermissionOpensThePickerOnlyWhenGranted() {
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            BasicActivity activity = Robolectric.buildActivity(BasicActivity.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(READ, request.requestedPermissions[0]);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
            idle();
            assertEquals(result == PackageManager.PERMISSION_GRANTED, pickerStarted(activity));
        }
    }

    @Test
    public void rationaleDenyDoesNothingAndAllowAsksForPermission() {
        ActivityController<BasicActivity> controller = Robolectric.buildActivity(BasicActivity.class);
        // The rationale flag is set before setup, so the screen shows its explanation dialog on
        // start.
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        BasicActivity activity = controller.setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining the explanation leaves the permission unasked.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Pick image shows the explanation again; accepting it asks for read permission but opens
        // no picker before an answer.
        click(activity, R.id.buttonPickImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(pickerStarted(activity));
    }

    @Test
    public void cancelledPickAndUnknownRequestCodeKeepThePicture() throws IOException {
        Uri first = picture(60, 40);
        BasicActivity activity = open(null, first);
        // The turn makes the crop rectangle 40 by 60, which is checked at the end to show the
        // picture was not reloaded.
        click(activity, R.id.buttonRotateRight);
        click(activity, R.id.buttonPickImage);
        // A cancelled pick from the picker is ignored.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        CropFragment fragment = (CropFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A result under request code 1 carrying a new picture is also ignored.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picture(4, 4)));
        idle();
        // Still the first picture, still turned: nothing was loaded again.
        CropImageView view = activity.findViewById(R.id.cropImageView);
        assertEquals(first, view.getSourceUri());
        assertEquals(new RectF(0, 0, 40, 60), view.getActualCropRect());
    }

    @Test
    public void eachModeCropsToItsOwnMask() throws IOException {
        // Each step: the mode button, then a shape list item to tap or star/side counts to set.
        int[][] steps = {{R.id.buttonFree}, {R.id.buttonCircle}, {R.id.buttonBlurCircle}, {R.id.button_heart},
                {R.id.button_star, 5, 0}, {R.id.button_star, 8, 40}, {R.id.button_polygone, 6, 0},
                {R.id.buttonShapes, 0}, {R.id.buttonShapes, 1}, {R.id.buttonText, 0}};
        // Each mask is stored as the string of all its alpha values; HashSet.add returns false on
        // a repeat, so two modes giving the same mask fail the test.
        Set<String> masks = new HashSet<>();
        for (int[] step : steps) {
            // Each step gets a fresh screen and a fresh 40 by 40 picture.
            BasicActivity activity = open(null, picture(40, 40));
            click(activity, step[0]);
            View side = activity.findViewById(R.id.side_layout);
            RecyclerView shapes = activity.findViewById(R.id.shape_recycler_view);
            // Three-value rows are the star and polygon modes, whose side panel must show; the two
            // bars take the row's second and third values.
            if (step.length == 3) {
                assertEquals(View.VISIBLE, side.getVisibility());
                ((SeekBar) activity.findViewById(R.id.star_numbre)).setProgress(step[1]);
                ((SeekBar) activity.findViewById(R.id.corner_raduis)).setProgress(step[2]);
            } else if (step.length == 2) {
                // The text mode lists the aphabet asset folder and the shape mode lists the shapes
                // folder; the list must hold one item per asset.
                String folder = step[0] == R.id.buttonText ? "aphabet" : "shapes";
                assertEquals(activity.getAssets().list(folder).length, shapes.getAdapter().getItemCount());
                assertEquals(View.VISIBLE, shapes.getVisibility());
                // A 2000 by 200 layout gives the chosen positions view holders to tap.
                shapes.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
                shapes.layout(0, 0, 2000, 200);
                shapes.findViewHolderForAdapterPosition(step[1]).itemView.findViewById(R.id.shape_image).performClick();
                assertEquals(step[1], CropImageView.w0);
            } else {
                // Modes without counts or lists keep the side panel hidden.
                assertNotEquals(View.VISIBLE, side.getVisibility());
            }
            Bitmap cropped = done(activity);
            int[] alphas = new int[cropped.getWidth() * cropped.getHeight()];
            // Index k maps to column k % width and row k / width; for example, k 41 on a 40 px
            // wide crop is (1,1).
            for (int k = 0; k < alphas.length; k++) {
                alphas[k] = alpha(cropped, k % cropped.getWidth(), k / cropped.getWidth());
            }
            assertTrue("same mask again for step " + Arrays.toString(step), masks.add(Arrays.toString(alphas)));
        }
    }
}
