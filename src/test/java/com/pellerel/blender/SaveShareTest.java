/*
 * Checks the editor's save dialog and rate prompt. editor() builds the activity and expects no
 * interstitial ad, and openSave() clicks save and returns the dialog with its preview. started()
 * drains recorded activity starts, so each assert sees only the intent its own click produced.
 * Saving writes a JPEG into a PhotoMix folder under the public Pictures directory and registers it
 * with MediaStore. Sharing goes through a chooser or straight to an installed app, and rate
 * actions open the store page and record rateCount in the appdata preferences.
 */
package com.pellerel.blender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /**
     * Store details page of this package, the target every rate action must open.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.pellerel.blender";

    static EditActivity editor() {
        EditActivity e = Robolectric.buildActivity(EditActivity.class).setup().get();
        idle();
        // No interstitial ad is held once setup and the looper have run.
        assertNull(e.interstitialAd);
        return e;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** Drains the started activities and returns the last one. */
    static Intent started(EditActivity e) {
        Intent last = null;
        // Loops until getNextStartedActivity returns null; the result is null when nothing was
        // started.
        for (Intent i; (i = shadowOf(e).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    static void assertStorePage(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(STORE, i.getDataString());
    }

    private static Dialog openSave(EditActivity e) {
        e.findViewById(R.id.save).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog must show a preview drawable in image_save.
        assertNotNull(((ImageView) d.findViewById(R.id.image_save)).getDrawable());
        return d;
    }

    private static SharedPreferences prefs(EditActivity e) {
        return e.getSharedPreferences("appdata", 0);
    }

    @Test
    public void saveWritesJpegIntoAppFolderAndRegistersIt() throws Exception {
        EditActivity e = editor();
        e.findViewById(R.id.stickers).performClick();
        idle();
        // The stickers tool sets editMode 5; opening the save dialog must reset it to 0 and hide
        // the tool's dialog.
        assertEquals(5, e.editMode);
        // rateCount 1 keeps the rate prompt from showing after the save.
        prefs(e).edit().putInt("rateCount", 1).commit();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoMix");
        // The folder must not exist beforehand, so the save itself has to create it.
        assertFalse(folder.exists());

        Dialog d = openSave(e);
        assertEquals(0, e.editMode);
        assertEquals(View.GONE, e.findViewById(R.id.stickersDialog).getVisibility());
        click(d, R.id.savePic);

        String[] names = folder.list();
        assertEquals(1, names.length);
        // The file name is IMG-, eight digits, a dash, six digits and .jpg; the first two bytes
        // must be the JPEG start-of-image marker FF D8.
        assertTrue(names[0], names[0].matches("IMG-\\d{8}-\\d{6}\\.jpg"));
        try (FileInputStream in = new FileInputStream(new File(folder, names[0]))) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(e.getContentResolver()).getInsertStatements();
        // The last insert goes to the external images table with TITLE PhotoMix.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("PhotoMix", insert.getContentValues().getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("Image Saved Successfully.", ShadowToast.getTextOfLatestToast());
        assertNull("rateCount 1 stops the rate prompt", ShadowAlertDialog.getLatestAlertDialog());

        click(d, R.id.cancelSave);
        assertFalse(d.isShowing());
    }

    @Test
    public void failedSaveTellsTheUser() throws Exception {
        EditActivity e = editor();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file already named PhotoMix sits where the folder belongs, so the save must fail
        // and show the failure toast.
        assertTrue(new File(pictures, "PhotoMix").createNewFile());
        click(openSave(e), R.id.savePic);
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePictureToInstalledAppsOnly() {
        EditActivity e = editor();
        Dialog d = openSave(e);
        // Drains the starts made while opening the dialog.
        started(e);

        click(d, R.id.shareGeneral);
        Intent chooser = started(e);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream is a content URI with authority media.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("media", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        click(d, R.id.shareFacebook);
        // With its target package not installed, shareFacebook starts nothing and a toast asks to
        // install the application.
        assertNull(started(e));
        assertEquals("Install application first.", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Once a package com.whatsapp is installed in the shadow package manager, shareWhatsapp
        // sends ACTION_SEND addressed to it with the same media stream.
        shadowOf(e.getPackageManager()).installPackage(whatsApp);
        click(d, R.id.shareWhatsapp);
        send = started(e);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("media", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void saveDialogRateButtonOpensStorePage() {
        EditActivity e = editor();
        Dialog d = openSave(e);
        started(e);
        click(d, R.id.rateApp);
        assertStorePage(started(e));
    }

    /**
     * Calls showRateDialog up to 60 times and returns the first alert dialog newer than the one
     * seen before, or null if 60 calls showed none.
     */
    private static AlertDialog ratePrompt(EditActivity e, int rateCount) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 60; i++) {
            e.showRateDialog(rateCount);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != before) return latest;
        }
        return null;
    }

    @Test
    public void ratePromptStoresRateCountExceptLater() {
        EditActivity e = editor();
        // With rateCount 1 no call shows a prompt.
        assertNull("rateCount 1 never asks", ratePrompt(e, 1));

        // The negative button stores nothing.
        ratePrompt(e, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs(e).contains("rateCount"));

        // The neutral button stores rateCount 1.
        ratePrompt(e, 0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, prefs(e).getInt("rateCount", 0));

        // Preferences are cleared so the positive button's own write is seen; it stores 1 and
        // opens the store page.
        prefs(e).edit().clear().commit();
        started(e);
        ratePrompt(e, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, prefs(e).getInt("rateCount", 0));
        assertStorePage(started(e));
    }
}
