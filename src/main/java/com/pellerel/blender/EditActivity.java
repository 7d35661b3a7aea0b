/*
 * Runs the editing screen for a layered picture made of background, frame and effects image views
 * plus movable ClipartView and TextClipartView overlays added to rootLayout. The tool buttons
 * switch the shared editMode between 0 and 6 and fill the one stickersGrid through StickerAdapter
 * from an asset folder. A second tap on the active tool returns to mode 0. Tapping an overlay
 * routes to showStickerEditor or setupTextEditor, which rebind the shared panel widgets to that
 * overlay, so the overlay passed last owns them. Saving and sharing both go through captureLayout,
 * which calls deselectOverlays before drawing a layout into a bitmap.
 */
package com.pellerel.blender;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.o;
import com.google.android.material.tabs.TabLayout;
import com.pellerel.blender.cropeui.AdApplication;
import com.pellerel.blender.cropeui.AnimationHelper;
import com.pellerel.blender.cropeui.BasicActivity;
import com.pellerel.blender.cropeui.CircleImageView;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class EditActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * The sticker color panel, shown by showStickerEditor and hidden by hideStickerPanels together
     * with the grid panel and the text panel.
     */
    View stickersColorsDialog;
    /**
     * Rebuilt for each text overlay that is created or double-tapped, because the adapter holds a
     * single overlay and applies tapped fonts to it.
     */
    public FontAdapter fontAdapter;
    View textDialog;
    /**
     * Both this editor and appPrefs open the private "appdata" file. The editor stores rateCount
     * as 1 from the rate dialog, and appPrefs reads it before the rate prompt, giving 0 when the
     * key is absent.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences appPrefs;
    /**
     * Copied from the stored rateCount just before showRateDialog runs. The dialog can appear only
     * while this is 0.
     */
    int rateCount;
    RelativeLayout rootLayout, typeDialog, sizeDialog, stickersDialog;
    ImageView backgroundImage, framesImage, effectsImage, framesButton, shadowButton, colorButton, backButton, saveButton,
            effectsButton, rainbowButton, sparkleButton, stickersButton, artworkButton, textButton, blendButton, typeButton, sizeButton, alignButton, boldItalicButton, rotateButton;
    LinearLayout topButtons, seekBarLayout;
    SeekBar effectsSeekBar, framesSeekBar;
    HorizontalScrollView alignDialog;
    LinearLayout boldItalicDialog, shadowDialog, rotationDialog, colorDialog;
    RecyclerView stickersGrid;
    /**
     * Font file names under the fonts asset folder, passed to each new FontAdapter; the array is
     * built once in onCreate.
     */
    String[] fontNames;
    RecyclerView fontsRecyclerView;
    /**
     * Replaced by a new dialog on each tap of the save button; the dialog's cancel icon dismisses
     * whichever one is stored here.
     */
    Dialog saveDialog;
    RelativeLayout bodyLayout, outputLayout;
    /**
     * Base for the ids given to added overlays. Text overlays and overlays from a picked image
     * take base + 1, and grid stickers take base + their grid position, so a sticker tapped at
     * position 4 gets 1004.
     */
    int overlayIdBase = 1000;
    /**
     * Which tool is open: 1 frames, 2 effects, 3 rainbows, 4 sparkles, 5 stickers, 6 artwork, and
     * 0 for none. Each tool button compares it with its own number to choose between opening and
     * closing. While it is not 0, the back key closes the tool instead of showing the exit dialog.
     */
    int editMode = 0;
    ConsentForm consentForm;
    /**
     * Filled by the load callback in loadInterstitialAd and set back to null by its other
     * callbacks. showInterstitialAd reads it and does nothing while it is null.
     */
    public com.google.android.gms.ads.z.a interstitialAd;
    /**
     * Assigned only inside the ads start-up callback in onCreate, so it is null until that
     * callback runs; onPause and onResume check for that.
     */
    private AdView adView;
    TabLayout tabLayout;
    /**
     * Rebuilt by initColorMatrices, which showStickerEditor calls before it registers the tab
     * listener that reads this list, so the list exists whenever that listener can run.
     */
    private List<float[]> colorMatrices;

    /**
     * Asks the package manager for the package's info: any result means installed, and
     * NameNotFoundException means not installed. GET_ACTIVITIES only widens the returned info; the
     * answer rests on whether the lookup throws.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the field once into a local, so the null check and the call use the same object even
     * if a load callback replaces or clears the field in between.
     */
    private void showInterstitialAd() {
        com.google.android.gms.ads.z.a ad = interstitialAd;
        if (ad != null) {
            ad.d(this);
        }
    }

    /**
     * Prefixes each name listed for the asset folder with the folder, so "frames" holding "a.png"
     * yields "frames/a.png", a path loadAssetBitmap can open. The listed order becomes the grid
     * order, and StickerAdapter treats positions 0 and 1 specially in the frames and effects
     * modes, so those folders' first entries carry that role. An IOException is logged and null is
     * returned.
     */
    private String[] listAssetPaths(String folder) {
        try {
            String[] filenames = getAssets().list(folder);
            String[] filePaths = new String[filenames.length];
            for (int i = 0; i < filenames.length; i++) {
                filePaths[i] = folder + "/" + filenames[i];
            }
            return filePaths;
        } catch (IOException exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Builds an ACTION_SEND for any image type, with the given content Uri as the stream. A line
     * naming this app's store page, built from getPackageName, goes into both the subject and the
     * text extras. The analytics event is logged before the install check, so it is counted even
     * when nothing is shared.
     */
    public void shareImageTo(String packageName, Uri imageUri) {
        com.flurry.android.FlurryAgent.logEvent("Sharing to ");
        Intent shareIntent;
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");


        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent
                .EXTRA_SUBJECT, "This image is make with :\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This image is make with :\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        // The share goes only to the packageName package, and a toast replaces it
        // when the package is not installed.
        if (isAppInstalled(packageName)) {
            shareIntent.setPackage(packageName);
            startActivity(shareIntent);
        } else {
            e.a.a.e_2.k(getBaseContext(), "Install application first.", Toast.LENGTH_SHORT, false).show();
        }
    }

    /**
     * Shows an untitled custom dialog that cannot be cancelled, so the back key and outside
     * touches leave it open and only its three buttons act. Rate opens the store page and leaves
     * the dialog up. Exit calls showInterstitialAd and then finishes the activity. The close icon
     * only dismisses.
     */
    public void showExitDialog() {


        final Dialog dialog = new Dialog(EditActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(false);
        dialog.show();

        ImageView cancelButton = dialog.findViewById(R.id.cancel);
        TextView rateButton = dialog.findViewById(R.id.rate);
        TextView exitButton = dialog.findViewById(R.id.exit);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.flurry.android.FlurryAgent.logEvent("Rate_Click");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + EditActivity.this.getPackageName()));
                startActivity(intent);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showInterstitialAd runs before finish, while this activity is still the context
                // passed to the ad object.
                showInterstitialAd();
                finish();
            }
        });

    }

    /**
     * Adds a new text overlay on top of rootLayout's current children and opens the text editor
     * for it at once. A single tap later only shows the overlay's own controls, while a double tap
     * reopens the editor for it.
     */
    public void addTextOverlay(String text) {
        final TextClipartView textClipart = new TextClipartView(EditActivity.this, this, text, textDialog, textButton);
        rootLayout.addView(textClipart);

        // Text overlays share the id base + 1, the same id given to overlays made from a picked
        // image.
        textClipart.setId(overlayIdBase + 1);
        textClipart.setOnClickListener(new DoubleClickListener() {
                                           @Override
                                           public void onSingleClick(View v) {
                                               textClipart.showControls();
                                           }

                                           @Override
                                           public void onDoubleClick(View v) {
                                               // A double tap reopens the editor for this overlay.
                                               // The tool mode and icons are cleared and other
                                               // overlays deselected, then setupTextEditor rebinds
                                               // the panel widgets and a new FontAdapter is built,
                                               // so font taps reach this overlay and not the one
                                               // edited before.
                                               editMode = 0;
                                               deselectOverlays();
                                               resetToolIcons();
                                               // Set after resetToolIcons, which turns every tool
                                               // icon to its idle drawable, so the text tool alone
                                               // shows as active.
                                               textButton.setImageResource(R.drawable.ic_add_text_off);
                                               hideStickerPanels();
                                               // hideStickerPanels also hides textDialog, so
                                               // textDialog is made visible after it.
                                               // hideTextPanels then closes every sub-panel, so the
                                               // type panel is the one left open.
                                               textDialog.setVisibility(View.VISIBLE);
                                               hideTextPanels();
                                               typeDialog.setVisibility(View.VISIBLE);
                                               setupTextEditor(textClipart);
                                               fontAdapter = new FontAdapter(EditActivity.this, fontNames, textClipart);
                                               fontsRecyclerView.setAdapter(fontAdapter);
                                           }
                                       }

        );
        // The same steps as the double-tap path, run for the overlay just created, minus the mode
        // and icon reset, which the text button's handler does before calling this method.
        fontAdapter = new FontAdapter(EditActivity.this, fontNames, textClipart);
        fontsRecyclerView.setAdapter(fontAdapter);

        hideStickerPanels();
        textDialog.setVisibility(View.VISIBLE);
        hideTextPanels();
        typeDialog.setVisibility(View.VISIBLE);
        setupTextEditor(textClipart);
    }

    /**
     * Walks rootLayout's direct children and calls hideControls on each ClipartView or
     * TextClipartView, leaving other child views alone. With no overlays it does nothing, and
     * overlays placed in any other parent are not reached.
     */
    public void deselectOverlays() {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            if (rootLayout.getChildAt(i) instanceof ClipartView) {
                ((ClipartView) rootLayout.getChildAt(i)).hideControls();
            } else if (rootLayout.getChildAt(i) instanceof TextClipartView) {
                ((TextClipartView) rootLayout.getChildAt(i)).hideControls();
            }
        }
    }

    /**
     * Sets all eight tool buttons to their _on drawables, which this code uses for the idle state;
     * the active tool is marked with its _off drawable, as framesButton gets ic_fram_off on
     * entering mode 1. Handlers that mark a tool call this first so the mark survives.
     */
    public void resetToolIcons() {
        framesButton.setImageResource(R.drawable.ic_fram_on);
        effectsButton.setImageResource(R.drawable.ic_bg_on);
        rainbowButton.setImageResource(R.drawable.ic_rainbow_on);
        sparkleButton.setImageResource(R.drawable.ic_sparkles_on);
        stickersButton.setImageResource(R.drawable.ic_stickers_on);
        artworkButton.setImageResource(R.drawable.ic_artwork_on);
        textButton.setImageResource(R.drawable.ic_add_text_on);
        blendButton.setImageResource(R.drawable.ic_picture_on);
    }

    /**
     * Hides the sticker grid panel, the text panel and the sticker color panel. seekBarLayout is
     * left as it is; the tool handlers show or hide it themselves.
     */
    public void hideStickerPanels() {
        stickersDialog.setVisibility(View.GONE);
        textDialog.setVisibility(View.GONE);
        stickersColorsDialog.setVisibility(View.GONE);
    }

    /**
     * Hides the seven text sub-panels. Each sub-panel button calls this before showing its own, so
     * at most one sub-panel is open after a tap.
     */
    public void hideTextPanels() {
        typeDialog.setVisibility(View.GONE);
        sizeDialog.setVisibility(View.GONE);
        alignDialog.setVisibility(View.GONE);
        boldItalicDialog.setVisibility(View.GONE);
        shadowDialog.setVisibility(View.GONE);
        rotationDialog.setVisibility(View.GONE);
        colorDialog.setVisibility(View.GONE);
    }

    /**
     * Captures the layout as it is drawn at that moment. deselectOverlays runs first, so
     * hideControls has been called on every overlay in rootLayout before the drawing cache is
     * built. The cache is switched on just for building it and taking the bitmap, then switched
     * off.
     */
    public Bitmap captureLayout(RelativeLayout rLayout) {
        deselectOverlays();
        rLayout.setDrawingCacheEnabled(true);
        rLayout.buildDrawingCache();
        Bitmap bmap = Bitmap.createBitmap(rLayout.getDrawingCache());
        rLayout.setDrawingCacheEnabled(false);
        return bmap;
    }

    /**
     * Opens the asset path and decodes it into a bitmap. An open failure is logged and not
     * rethrown, and callers receive whatever the decode returns. The stream is closed after
     * decoding when it was opened, and close errors are only logged.
     */
    public Bitmap loadAssetBitmap(String path) {
        InputStream stream = null;
        try {
            stream = getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap clipArtImage = BitmapFactory.decodeStream(stream);
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return clipArtImage;
    }

    /**
     * Stores the bitmap in the shared image collection with the title "Title" and no description,
     * then parses the returned content string as a Uri. Each call adds a new image there, so each
     * tap on a named-app share button leaves one more picture in the gallery.
     */
    public Uri bitmapToUri(Context inContext, Bitmap inImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);

    }

    /**
     * Builds a fresh list of preset matrices on each call, dropping the previous list. Each float
     * array goes to ColorMatrixColorFilter, which reads it as the platform's 4 by 5 color matrix
     * of 20 values.
     */
    public void initColorMatrices() {
        colorMatrices = new ArrayList<>();
        colorMatrices.add(ColorMatrixPresets.none());
        colorMatrices.add(ColorMatrixPresets.grayscale());
        colorMatrices.add(ColorMatrixPresets.sepia());
        colorMatrices.add(ColorMatrixPresets.invert());
        colorMatrices.add(ColorMatrixPresets.vintage());
        colorMatrices.add(ColorMatrixPresets.warm());
        colorMatrices.add(ColorMatrixPresets.cool());
        colorMatrices.add(ColorMatrixPresets.sharpen());
        colorMatrices.add(ColorMatrixPresets.negative());
        colorMatrices.add(ColorMatrixPresets.bright());
        colorMatrices.add(ColorMatrixPresets.dark());
        colorMatrices.add(ColorMatrixPresets.blueTint());
        colorMatrices.add(ColorMatrixPresets.redTint());
        colorMatrices.add(ColorMatrixPresets.greenTint());
        colorMatrices.add(ColorMatrixPresets.contrast());
        colorMatrices.add(ColorMatrixPresets.saturate());

    }

    /**
     * Requests one interstitial with the unit id from resources. In the outer callback, a clears
     * the field, while b stores the loaded object and registers a second callback on it. In that
     * second callback, b clears the field, and a clears it and starts this method again. onCreate
     * makes the first call, and later reloads happen only through that last path.
     */
    public void loadInterstitialAd() {
        com.google.android.gms.ads.f_2 adRequest = new com.google.android.gms.ads.f_2.a().c();
        com.google.android.gms.ads.z.a.a(this, getString(R.string.interstitial_ad_unit_id), adRequest, new com.google.android.gms.ads.z.b_2() {
            @Override
            public void a(l loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void b(com.google.android.gms.ads.z.a ad) {
                interstitialAd = ad;
                ad.b(new k() {
                    @Override
                    public void b(com.google.android.gms.ads.a adError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void d() {

                    }

                    @Override
                    public void a() {
                        interstitialAd = null;
                        loadInterstitialAd();
                    }
                });
            }
        });
    }

    /**
     * Opens the sticker color panel and rebinds its shared widgets to the given sticker: the color
     * slider, the picker button, the two rotation bars, the visibility bar and the filter tabs.
     * Each setter replaces the previous listener, so the sticker passed last is the one these
     * widgets change. The bars keep their previous positions, and the sticker changes only when
     * one of them moves.
     */
    @SuppressLint("WrongViewCast")
    public void showStickerEditor(final ClipartView sticker) {

        //stickers color dialog
        stickersColorsDialog.setVisibility(View.VISIBLE);
        // Must run before the tab listener below is registered, since that listener indexes this
        // list.
        initColorMatrices();
        ColorSeekBar colorSeekBar = findViewById(R.id.colorSlider);
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.a() {
            @Override
            public void a(int colorBarPosition, int alphaBarPosition, int color) {
                // The slider, the picker and the tabs all call setColorFilter on the same
                // clipartImage, so whichever ran last sets the filter in effect.
                sticker.clipartImage.setColorFilter(color);
            }
        });

        // Chose color Button
        ImageView chooseColor = findViewById(R.id.setStickerColor);
        chooseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the color picker at the colorText resource color. OK tints the sticker
                // with the picked color, and cancel leaves the sticker unchanged.
                new yuku.ambilwarna.AmbilWarnaDialog(EditActivity.this, ContextCompat.getColor(EditActivity.this, R.color.colorText), false, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
                        sticker.clipartImage.setColorFilter(color);
                    }

                    @Override
                    public void onCancel(yuku.ambilwarna.AmbilWarnaDialog ambilWarnaDialog) {

                    }
                }).show();
            }
        });

        // Rotate X seekBar
        final SeekBar rotateX = findViewById(R.id.rotateX);
        rotateX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed straight through as degrees, so a bar at 30 tilts the image
                // 30 degrees about its horizontal axis. The bar's range, set in its layout, bounds
                // the reachable angles.
                sticker.clipartImage.setRotationX(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Rotate Y seekBar
        final SeekBar rotateY = findViewById(R.id.rotateY);
        rotateY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same as the X bar, turning about the vertical axis instead.
                sticker.clipartImage.setRotationY(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Visibility seekBar
        final SeekBar visibility = findViewById(R.id.visibility);
        visibility.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sticker.clipartImage.setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ((TabLayout) findViewById(R.id.tabs)).setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The value from tab.getPosition() indexes colorMatrices. The tabs must not outnumber its 16
                // entries, and their order must match the order of initColorMatrices.
                float[] matrix = colorMatrices.get(tab.getPosition());
                // A tab choice replaces whatever filter the slider or the picker set. Position 0
                // applies the first entry, the none() preset.
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                sticker.clipartImage.setColorFilter(filter);
            }
        });

    }

    /**
     * Points the text editor's shared widgets at textOverlay. It first marks the align icon that
     * matches the overlay's current gravity, then registers listeners on the sub-panel buttons,
     * bars and toggles. Each registration replaces the one from an earlier call, so all these
     * widgets act on the overlay passed last.
     */
    public void setupTextEditor(final TextClipartView textOverlay) {

        final ImageView alignLT = findViewById(R.id.align_tl);
        final ImageView alignCT = findViewById(R.id.align_tc);
        final ImageView alignRT = findViewById(R.id.align_tr);

        final ImageView alignLC = findViewById(R.id.align_cl);
        final ImageView alignCC = findViewById(R.id.align_center);
        final ImageView alignRC = findViewById(R.id.align_cr);

        final ImageView alignLB = findViewById(R.id.align_bl);
        final ImageView alignCB = findViewById(R.id.align_bc);
        final ImageView alignRB = findViewById(R.id.align_br);
        //sizeDialog
        final SeekBar textSizeSeekBar = findViewById(R.id.textSizeSeekBar);
        //shadow
        final SeekBar shadowSizeSeekBar = findViewById(R.id.shadowSizeSeekBar);
        //rotation
        final SeekBar rotateXSeekBar = findViewById(R.id.textRotateX);
        final SeekBar rotateYSeekBar = findViewById(R.id.textRotateY);
        final SeekBar visibilitySeekBar = findViewById(R.id.textvisibility);
        final ImageView italic = findViewById(R.id.italic);
        final ImageView bold = findViewById(R.id.bold);
        final ImageView underline = findViewById(R.id.underline);
        final ImageView setShadowColor = findViewById(R.id.setShadowColor);
        // Gravity is compared for exact equality with nine combinations: LEFT | TOP is 3 | 48,
        // which is 51, and CENTER is 17. A gravity built with START or END, or carrying any extra
        // bit, equals none of them. In that case no icon is changed and the marks stay as they
        // were.
        int textAlignment = textOverlay.textView.getGravity();
        if (textAlignment == (Gravity.LEFT | Gravity.TOP)) {
            alignLT.setImageResource(R.drawable.ic_align_tl_on);
            alignCT.setImageResource(R.drawable.ic_align_tc);
            alignRT.setImageResource(R.drawable.ic_align_tr);

            alignLC.setImageResource(R.drawable.ic_align_cl);
            alignCC.setImageResource(R.drawable.ic_align_center);
            alignRC.setImageResource(R.drawable.ic_align_cr);

            alignLB.setImageResource(R.drawable.ic_align_bl);
            alignCB.setImageResource(R.drawable.ic_align_bc);
            alignRB.setImageResource(R.drawable.ic_align_br);
        }
        // The nine values differ, so at most one of these blocks runs, and each block sets all
        // nine icons so that exactly one shows its _on drawable.
        if (textAlignment == (Gravity.CENTER_HORIZONTAL | Gravity.TOP)) {
            alignLT.setImageResource(R.drawable.ic_align_tl);
            alignCT.setImageResource(R.drawable.ic_align_tc_on);
            alignRT.setImageResource(R.drawable.ic_align_tr);
            alignLC.setImageResource(R.drawable.ic_align_cl);
            alignCC.setImageResource(R.drawable.ic_align_center);
            alignRC.setImageResource(R.drawable.ic_align_cr);
            alignLB.setImageResource(R.drawable.ic_align_bl);
            alignCB.setImageResource(R.drawable.ic_align_bc);
            alignRB.setImageResource(R.drawable.ic_align_br);
        }
        if (textAlignment == (Gravity.RIGHT | Gravity.TOP)) {
            alignLT.setImageResource(R.drawable.ic_align_tl);
            alignCT.setImageResource(R.drawable.ic_align_tc);
            alignRT.setImageResource(R.drawable.ic_align_tr_on);
            alignLC.setImageResource(R.drawable.ic_align_cl);
            alignCC.setImageResource(R.drawable.ic_align_center);
            alignRC.setImageResource(R.drawable.ic_align_cr);
            alignLB.setImageResource(R.drawable.ic_align_bl);
            alignCB.setImageResource(R.drawable.ic_align_bc);
            alignRB.setImageResource(R.drawable.ic_align_br);
        }
        if (textAlignment == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
            alignLT.setImageResource(R.drawable.ic_align_tl);
            alignCT.setImageResource(R.drawable.ic_align_tc);
            alignRT.setImageResource(R.drawable.ic_align_tr);
            alignLC.setImageResource(R.drawable.ic_align_cl_on);
            alignCC.setImageResource(R.drawable.ic_align_center);
            alignRC.setImageResource(R.drawable.ic_align_cr);
            alignLB.setImageResource(R.drawable.ic_align_bl);
            alignCB.setImageResource(R.drawable.ic_align_bc);
            alignRB.setImageResource(R.drawable.ic_align_br);
        }
        if (textAlignment == (Gravity.CENTER)) {
            alignLT.setImageResource(R.drawable.ic_align_tl);
            alignCT.setImageResource(R.drawable.ic_align_tc);
            alignRT.setImageResource(R.drawable.ic_align_tr);
            alignLC.setImageResource(R.drawable.ic_align_cl);
            alignCC.setImageResource(R.drawable.ic_align_center_on);
            alignRC.setImageResource(R.drawable.ic_align_cr);
            alignLB.setImageResource(R.drawable.ic_align_bl);
            alignCB.setImageResource(R.drawable.ic_align_bc);
            alignRB.setImageResource(R.drawable.ic_align_br);
        }
        if (textAlignment == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
            alignLT.setImageResource(R.drawable.ic_align_tl);
            alignCT.setImageResource(R.drawable.ic_align_tc);
            alignRT.setImageResource(R.drawable.ic_align_tr);
            alignLC.setImageResource(R.drawable.ic_align_cl);
            alignCC.setImageResource(R.drawable.ic_align_center);
            alignRC.setImageResource(R.drawable.ic_align_cr_on);
            alignLB.setImageResource(R.drawable.ic_align_bl);
            alignCB.setImageResource(R.drawable.ic_align_bc);
            alignRB.setImageResource(R.drawable.ic_align_br);
        }
        if (textAlignment == (Gravity.LEFT | Gravity.BOTTOM)) {
            alignLT.setImageResource(R.drawable.ic_align_tl);
            alignCT.setImageResource(R.drawable.ic_align_tc);
            alignRT.setImageResource(R.drawable.ic_align_tr);
            alignLC.setImageResource(R.drawable.ic_align_cl);
            alignCC.setImageResource(R.drawable.ic_align_center);
            alignRC.setImageResource(R.drawable.ic_align_cr);
            alignLB.setImageResource(R.drawable.ic_align_bl_on);
            alignCB.setImageResource(R.drawable.ic_align_bc);
            alignRB.setImageResource(R.drawable.ic_align_br);
        }
        if (textAlignment == (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)) {
            alignLT.setImageResource(R.drawable.ic_align_tl);
            alignCT.setImageResource(R.drawable.ic_align_tc);
            alignRT.setImageResource(R.drawable.ic_align_tr);
            alignLC.setImageResource(R.drawable.ic_align_cl);
            alignCC.setImageResource(R.drawable.ic_align_center);
            alignRC.setImageResource(R.drawable.ic_align_cr);
            alignLB.setImageResource(R.drawable.ic_align_bl);
            alignCB.setImageResource(R.drawable.ic_align_bc_on);
            alignRB.setImageResource(R.drawable.ic_align_br);
        }
        if (textAlignment == (Gravity.RIGHT | Gravity.BOTTOM)) {
            alignLT.setImageResource(R.drawable.ic_align_tl);
            alignCT.setImageResource(R.drawable.ic_align_tc);
            alignRT.setImageResource(R.drawable.ic_align_tr);
            alignLC.setImageResource(R.drawable.ic_align_cl);
            alignCC.setImageResource(R.drawable.ic_align_center);
            alignRC.setImageResource(R.drawable.ic_align_cr);
            alignLB.setImageResource(R.drawable.ic_align_bl);
            alignCB.setImageResource(R.drawable.ic_align_bc);
            alignRB.setImageResource(R.drawable.ic_align_br_on);
        }

        //size button
        sizeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each sub-panel button follows this pattern: close all text sub-panels,
                        // then animate its own one in.
                        hideTextPanels();
                        AnimationHelper.showView(sizeDialog);
                        // Seeds the bar with twice the current size in dip, as the bar's listener
                        // reads progress.
                        textSizeSeekBar.setProgress((int) (textOverlay.textView.getTextSize() / getResources().getDisplayMetrics().density * 2));

                    }
                }
        );

        //align button
        alignButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideTextPanels();
                        AnimationHelper.showView(alignDialog);
                    }
                }
        );

        //bold italic
        boldItalicButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideTextPanels();
                        AnimationHelper.showView(boldItalicDialog);
                    }
                }
        );

        //Shadow button
        shadowButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideTextPanels();
                        AnimationHelper.showView(shadowDialog);
                        // The radius is a float and the cast drops its fraction, so 4.7 seeds 4.
                        // When that differs from the bar's current value, the bar's listener runs
                        // and reapplies the shadow with the rounded radius.
                        shadowSizeSeekBar.setProgress((int) textOverlay.shadowRadius);
                    }
                }
        );

        //rotate button
        rotateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideTextPanels();
                        AnimationHelper.showView(rotationDialog);
                    }
                }
        );

        //color button
        colorButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideTextPanels();
                        AnimationHelper.showView(colorDialog);
                        // A second slider, separate from the sticker panel's colorSlider, so the
                        // sticker and text color panels never share a listener.
                        ColorSeekBar colorSeekBar = findViewById(R.id.colorSlider2);
                        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.a() {
                            @Override
                            public void a(int colorBarPosition, int alphaBarPosition, int color) {
                                // This listener is set again on every open of the color panel, so
                                // it always targets the current textOverlay.
                                textOverlay.textView.setTextColor(color);
                            }
                        });
                    }
                }
        );

        //text size
        textSizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // progress / 2 is integer division, so 41 and 40 both give 20 dip. With
                        // the seeding in the size button, a 20 dip text at density 2.0 is 40 px,
                        // which seeds 40 and maps back to 20.
                        textOverlay.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, progress / 2);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        // shadow size seekBar
        shadowSizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Stores the new radius on the overlay so the shadow color picker reuses
                        // it; the offsets and the color are read from the overlay. Paint removes
                        // the shadow layer when the radius is 0, so the bar's zero end turns the
                        // shadow off.
                        textOverlay.shadowRadius = progress;
                        textOverlay.textView.setShadowLayer(textOverlay.shadowRadius, textOverlay.shadowDx, textOverlay.shadowDy, textOverlay.accentColor);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        setShadowColor.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the color picker at the colorText resource color with its third
                        // argument true. OK applies the picked color to the shadow, and cancel
                        // changes nothing.
                        new yuku.ambilwarna.AmbilWarnaDialog(EditActivity.this, ContextCompat.getColor(EditActivity.this, R.color.colorText), true, new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {

                            @Override
                            public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
                                // The picked color is stored in textOverlay.accentColor, so the next
                                // move of the shadow size bar keeps it.
                                textOverlay.accentColor = color;
                                textOverlay.textView.setShadowLayer(textOverlay.shadowRadius, textOverlay.shadowDx, textOverlay.shadowDy, color);
                            }

                            @Override
                            public void onCancel(yuku.ambilwarna.AmbilWarnaDialog ambilWarnaDialog) {

                            }
                        }).show();
                    }
                }
        );

        //align Top left
        alignLT.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each of the nine align buttons sets its gravity and then sets all nine
                        // icons, so the tapped one alone shows its _on drawable. The combinations
                        // are the same nine checked when the editor opens, so reopening the editor
                        // shows the same mark.
                        textOverlay.textView.setGravity(Gravity.TOP | Gravity.LEFT);

                        alignLT.setImageResource(R.drawable.ic_align_tl_on);
                        alignCT.setImageResource(R.drawable.ic_align_tc);
                        alignRT.setImageResource(R.drawable.ic_align_tr);

                        alignLC.setImageResource(R.drawable.ic_align_cl);
                        alignCC.setImageResource(R.drawable.ic_align_center);
                        alignRC.setImageResource(R.drawable.ic_align_cr);

                        alignLB.setImageResource(R.drawable.ic_align_bl);
                        alignCB.setImageResource(R.drawable.ic_align_bc);
                        alignRB.setImageResource(R.drawable.ic_align_br);
                    }
                }
        );

        //align top center
        alignCT.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textOverlay.textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        alignLT.setImageResource(R.drawable.ic_align_tl);
                        alignCT.setImageResource(R.drawable.ic_align_tc_on);
                        alignRT.setImageResource(R.drawable.ic_align_tr);
                        alignLC.setImageResource(R.drawable.ic_align_cl);
                        alignCC.setImageResource(R.drawable.ic_align_center);
                        alignRC.setImageResource(R.drawable.ic_align_cr);
                        alignLB.setImageResource(R.drawable.ic_align_bl);
                        alignCB.setImageResource(R.drawable.ic_align_bc);
                        alignRB.setImageResource(R.drawable.ic_align_br);
                    }
                }
        );

        //align top right
        alignRT.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textOverlay.textView.setGravity(Gravity.RIGHT | Gravity.TOP);
                        alignLT.setImageResource(R.drawable.ic_align_tl);
                        alignCT.setImageResource(R.drawable.ic_align_tc);
                        alignRT.setImageResource(R.drawable.ic_align_tr_on);
                        alignLC.setImageResource(R.drawable.ic_align_cl);
                        alignCC.setImageResource(R.drawable.ic_align_center);
                        alignRC.setImageResource(R.drawable.ic_align_cr);
                        alignLB.setImageResource(R.drawable.ic_align_bl);
                        alignCB.setImageResource(R.drawable.ic_align_bc);
                        alignRB.setImageResource(R.drawable.ic_align_br);

                    }
                }
        );

        //align center left
        alignLC.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textOverlay.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        alignLT.setImageResource(R.drawable.ic_align_tl);
                        alignCT.setImageResource(R.drawable.ic_align_tc);
                        alignRT.setImageResource(R.drawable.ic_align_tr);

                        alignLC.setImageResource(R.drawable.ic_align_cl_on);
                        alignCC.setImageResource(R.drawable.ic_align_center);
                        alignRC.setImageResource(R.drawable.ic_align_cr);

                        alignLB.setImageResource(R.drawable.ic_align_bl);
                        alignCB.setImageResource(R.drawable.ic_align_bc);
                        alignRB.setImageResource(R.drawable.ic_align_br);
                    }
                }
        );

        //align center center
        alignCC.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Gravity.CENTER is 17, the same value as CENTER_HORIZONTAL |
                        // CENTER_VERTICAL, so it matches the center check when the editor opens.
                        textOverlay.textView.setGravity(Gravity.CENTER);

                        alignLT.setImageResource(R.drawable.ic_align_tl);
                        alignCT.setImageResource(R.drawable.ic_align_tc);
                        alignRT.setImageResource(R.drawable.ic_align_tr);

                        alignLC.setImageResource(R.drawable.ic_align_cl);
                        alignRC.setImageResource(R.drawable.ic_align_cr);

                        alignCC.setImageResource(R.drawable.ic_align_center_on);
                        alignLB.setImageResource(R.drawable.ic_align_bl);
                        alignCB.setImageResource(R.drawable.ic_align_bc);
                        alignRB.setImageResource(R.drawable.ic_align_br);
                    }
                }
        );

        //align center right
        alignRC.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textOverlay.textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        alignLT.setImageResource(R.drawable.ic_align_tl);
                        alignCT.setImageResource(R.drawable.ic_align_tc);
                        alignRT.setImageResource(R.drawable.ic_align_tr);
                        alignLC.setImageResource(R.drawable.ic_align_cl);
                        alignCC.setImageResource(R.drawable.ic_align_center);
                        alignRC.setImageResource(R.drawable.ic_align_cr_on);
                        alignLB.setImageResource(R.drawable.ic_align_bl);
                        alignCB.setImageResource(R.drawable.ic_align_bc);
                        alignRB.setImageResource(R.drawable.ic_align_br);
                    }
                }
        );

        //align bottom left
        alignLB.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textOverlay.textView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                        alignLT.setImageResource(R.drawable.ic_align_tl);
                        alignCT.setImageResource(R.drawable.ic_align_tc);
                        alignRT.setImageResource(R.drawable.ic_align_tr);
                        alignLC.setImageResource(R.drawable.ic_align_cl);
                        alignCC.setImageResource(R.drawable.ic_align_center);
                        alignRC.setImageResource(R.drawable.ic_align_cr);
                        alignLB.setImageResource(R.drawable.ic_align_bl_on);
                        alignCB.setImageResource(R.drawable.ic_align_bc);
                        alignRB.setImageResource(R.drawable.ic_align_br);
                    }
                }
        );

        //align bottom center
        alignCB.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textOverlay.textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                        alignLT.setImageResource(R.drawable.ic_align_tl);
                        alignCT.setImageResource(R.drawable.ic_align_tc);
                        alignRT.setImageResource(R.drawable.ic_align_tr);

                        alignLC.setImageResource(R.drawable.ic_align_cl);
                        alignCC.setImageResource(R.drawable.ic_align_center);
                        alignRC.setImageResource(R.drawable.ic_align_cr);

                        alignLB.setImageResource(R.drawable.ic_align_bl);
                        alignCB.setImageResource(R.drawable.ic_align_bc_on);
                        alignRB.setImageResource(R.drawable.ic_align_br);
                    }
                }
        );

        //align bottom right
        alignRB.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textOverlay.textView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

                        alignLT.setImageResource(R.drawable.ic_align_tl);
                        alignCT.setImageResource(R.drawable.ic_align_tc);
                        alignRT.setImageResource(R.drawable.ic_align_tr);

                        alignLC.setImageResource(R.drawable.ic_align_cl);
                        alignCC.setImageResource(R.drawable.ic_align_center);
                        alignRC.setImageResource(R.drawable.ic_align_cr);

                        alignLB.setImageResource(R.drawable.ic_align_bl);
                        alignCB.setImageResource(R.drawable.ic_align_bc);
                        alignRB.setImageResource(R.drawable.ic_align_br_on);
                    }
                }
        );

        //underline button
        underline.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles only the underline bit and keeps the others. UNDERLINE_TEXT_FLAG
                        // is 8, so flags 9 become 9 & ~8, which is 1, and flags 1 become 1 | 8,
                        // which is 9. No icon tracks this state.
                        if ((textOverlay.textView.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0)
                            textOverlay.textView.setPaintFlags(textOverlay.textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        else
                            textOverlay.textView.setPaintFlags(textOverlay.textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                }
        );

        //Bold button
        bold.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With the platform values NORMAL 0, BOLD 1, ITALIC 2 and BOLD_ITALIC 3,
                        // the branches flip the bold bit and keep italic. So 0 goes to 1, 3 to 2,
                        // 2 to 3, and the remaining value 1 goes to 0. Typeface.create builds the
                        // styled face from the current one.
                        if (textOverlay.textView.getTypeface().getStyle() == Typeface.NORMAL)
                            textOverlay.textView.setTypeface(Typeface.create(textOverlay.textView.getTypeface(), Typeface.BOLD));
                        else if (textOverlay.textView.getTypeface().getStyle() == Typeface.BOLD_ITALIC)
                            textOverlay.textView.setTypeface(Typeface.create(textOverlay.textView.getTypeface(), Typeface.ITALIC));
                        else if (textOverlay.textView.getTypeface().getStyle() == Typeface.ITALIC)
                            textOverlay.textView.setTypeface(Typeface.create(textOverlay.textView.getTypeface(), Typeface.BOLD_ITALIC));
                        else
                            textOverlay.textView.setTypeface(Typeface.create(textOverlay.textView.getTypeface(), Typeface.NORMAL));
                    }
                }
        );

        //Italic button
        italic.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same cycle on the italic bit: 0 goes to 2, 3 to 1, 1 to 3, and the
                        // remaining value 2 goes to 0.
                        if (textOverlay.textView.getTypeface().getStyle() == Typeface.NORMAL)
                            textOverlay.textView.setTypeface(Typeface.create(textOverlay.textView.getTypeface(), Typeface.ITALIC));
                        else if (textOverlay.textView.getTypeface().getStyle() == Typeface.BOLD_ITALIC)
                            textOverlay.textView.setTypeface(Typeface.create(textOverlay.textView.getTypeface(), Typeface.BOLD));
                        else if (textOverlay.textView.getTypeface().getStyle() == Typeface.BOLD)
                            textOverlay.textView.setTypeface(Typeface.create(textOverlay.textView.getTypeface(), Typeface.BOLD_ITALIC));
                        else
                            textOverlay.textView.setTypeface(Typeface.create(textOverlay.textView.getTypeface(), Typeface.NORMAL));

                    }
                }
        );

        // Rotate X seekBar
        rotateXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as degrees, as in the sticker rotation bars; the Y bar
                // below does the same about the other axis.
                textOverlay.textView.setRotationX(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Rotate Y seekBar
        rotateYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textOverlay.textView.setRotationY(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Visibility seekBar
        visibilitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // withAlpha sets the given alpha, 0 to 255, on every color of the text's color
                // list, so 128 draws the text about half see-through. A later pick on the color
                // slider sets a whole color with its own alpha and replaces this.
                textOverlay.textView.setTextColor(textOverlay.textView.getTextColors().withAlpha(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    /**
     * Shows the rating prompt only while the passed count is 0, and then only when the random draw
     * allows it. The parameter hides the field of the same name. Rate Now opens the store page and
     * stores 1, Never stores 1 without opening anything, and Later stores nothing, so the prompt
     * may come back on a later save.
     */
    public void showRateDialog(int rateCount) {
        Random rand = new Random();
        Random rand2 = new Random();
        Random rand3 = new Random();
        Random rand4 = new Random();
        Random rand5 = new Random();
        // nextInt(4) returns 0 to 3, so each draw is 1 to 4.
        int draw1 = rand.nextInt(4) + 1;
        int draw2 = rand2.nextInt(4) + 1;
        int draw3 = rand3.nextInt(4) + 1;
        int draw4 = rand4.nextInt(4) + 1;
        int draw5 = rand5.nextInt(4) + 1;

        // the first draw picks which of the other draws decides whether to ask
        int decidingDraw = 1;
        // draw1 is always 1 to 4, so exactly one branch runs; for example, draw1 = 3 makes draw4
        // the deciding draw.
        if (draw1 == 1) decidingDraw = draw2;
        else if (draw1 == 2) decidingDraw = draw3;
        else if (draw1 == 3) decidingDraw = draw4;
        else if (draw1 == 4) decidingDraw = draw5;

        if (rateCount == 0) {
            // decidingDraw is uniform over 1 to 4, so this shows the dialog on about half of the
            // calls made while rateCount is 0.
            if (decidingDraw == 1 || decidingDraw == 3) {
                // Built with the default cancelable setting, so closing the dialog by back or an
                // outside touch stores nothing, as Later does.
                new AlertDialog.Builder(this)
                        .setMessage("How was the app?")
                        .setTitle("Support us with 5 Stars")
                        .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + EditActivity.this.getPackageName()));
                                startActivity(intent);
                                // apply updates the in-memory preferences at once and writes them
                                // to disk in the background, so the next read through appPrefs
                                // already sees 1.
                                EditActivity.this.prefsEditor.putInt("rateCount", 1);
                                EditActivity.this.prefsEditor.apply();
                            }
                        })
                        .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNeutralButton("Never", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EditActivity.this.prefsEditor.putInt("rateCount", 1);
                                EditActivity.this.prefsEditor.apply();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Writes the bitmap as a quality-90 JPEG into the app-named folder under the public Pictures
     * directory, creating it if needed, then registers the file with the media store. The name is
     * IMG- plus a yyyyMMdd-HHmmss stamp and .jpg. exit set to 1 finishes the activity after
     * success; the one call in this class passes 0.
     */
    public void saveBitmapToGallery(Bitmap src, String title, int exit) {
        try {

            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            if (!directory.exists()) directory.mkdirs();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
            String timeStamp = simpleDateFormat.format(new Date());
            File imageFile = new File(directory.getAbsolutePath() + "/" + "IMG-" + timeStamp + ".jpg");

            // FileOutputStream truncates an existing file of the same name, so two saves within
            // one second share one stamp and the second overwrites the first file.
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            src.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            // DISPLAY_NAME is the bare stamp, without IMG- or the .jpg suffix, while TITLE comes
            // from the caller.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, timeStamp);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The bitmap is written as drawn, so the orientation is recorded as 0.
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            File parent = imageFile.getParentFile();
            String path = parent.toString().toLowerCase();
            String name = parent.getName().toLowerCase();
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            // Read after the stream is closed, so the size covers the whole written file.
            values.put(MediaStore.Images.Media.SIZE, imageFile.length());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put("_data", imageFile.getAbsolutePath());

            // Registers the written file with the media store. "_data" carries the file path below
            // Android 10; from 10 on the media store refuses it and picks the path itself.
            // BUCKET_ID is the hash of the lower-cased folder path, so every image saved here
            // groups under the one folder.
            EditActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Reached only when the file write and the insert both succeed. Any exception jumps to
            // the catch, which skips the rate dialog, the ad and finish, and says the save failed.
            rateCount = appPrefs.getInt("rateCount", 0);
            showRateDialog(rateCount);
            showInterstitialAd();
            e.a.a.e_2.j(getBaseContext(), "Image Saved Successfully.", Toast.LENGTH_SHORT, false).show();
            if (exit == 1) {
                finish();
            }
        } catch (Exception exception) {

            // Any exception in writing or registering lands here. A file already written stays on
            // disk even when the media store insert failed.
            exception.printStackTrace();
            e.a.a.e_2.i(getBaseContext(), "Image could not be saved.", Toast.LENGTH_SHORT, false).show();
        }
    }

    /**
     * Handles the two picker results from BasicActivity. Request code 4, started by the blend
     * button, adds the picked image as a movable overlay, and code 5, started from the effects
     * grid, replaces the background. Both need RESULT_OK and read the file path from the
     * extra_album_id extra; any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK) {
                    // A missing data Intent returns at once; nothing follows the switch, so this
                    // has the same effect as the break.
                    if (data == null) return;
                    String imagePath = data.getStringExtra("extra_album_id");
                    // Decodes the file at the given path. With no path in the extra, or one that
                    // does not decode, nothing on screen changes.
                    Drawable picked = Drawable.createFromPath(imagePath);
                    if (picked != null) {
                        //blend
                        blendButton.setImageResource(R.drawable.ic_picture_off);
                        // The cast only holds when the result is bitmap-backed.
                        Bitmap bitmap = ((BitmapDrawable) picked).getBitmap();
                        // The overlay gets the same tap handling as grid stickers, a single tap
                        // opening the sticker editor and a double tap closing it, and its double
                        // tap also resets the tool icons.
                        final ClipartView sticker = new ClipartView(EditActivity.this, bitmap);
                        rootLayout.addView(sticker);
                        // Gets base + 1, the same id as text overlays.
                        sticker.setId(overlayIdBase + 1);
                        sticker.setOnClickListener(
                                new DoubleClickListener() {

                                    @Override
                                    public void onSingleClick(View v) {
                                        showStickerEditor(sticker);
                                    }

                                    @Override
                                    public void onDoubleClick(View v) {
                                        deselectOverlays();
                                        hideStickerPanels();
                                        resetToolIcons();
                                        editMode = 0;

                                    }
                                }
                        );
                        resetToolIcons();
                        editMode = 0;
                        showStickerEditor(sticker);
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    if (data == null) return;
                    String imagePath = data.getStringExtra("extra_album_id");
                    Drawable picked = Drawable.createFromPath(imagePath);
                    if (picked != null) {
                        // Unlike code 4, this path leaves the icons and editMode as they are; only
                        // the background bitmap changes.
                        backgroundImage.setImageBitmap(((BitmapDrawable) picked).getBitmap());
                    }
                }
                break;
        }
    }

    /**
     * Sets up the screen in order: window features and layout, analytics, preferences, ads, view
     * lookups, the font list, the save folder or permission request, consent, then the click and
     * bar listeners. Views are looked up before any listener that uses them is registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content, as the
        // platform throws otherwise; the action bar is then hidden and the window made fullscreen.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        // Builds the analytics agent with logging on before any logEvent call in this class can
        // run, since those all sit in click handlers.
        com.flurry.android.FlurryAgent.Builder debugSettings = new com.flurry.android.FlurryAgent.Builder();
        debugSettings.withLogEnabled(true);
        debugSettings.build(this, "YOUR_ANALYTICS_API_KEY");

        prefsEditor = getSharedPreferences("appdata", MODE_PRIVATE).edit();
        appPrefs = getSharedPreferences("appdata", MODE_PRIVATE);

        // The callback passed to o.a logs each entry of the map it receives, then starts the
        // interstitial load, assigns adView and passes it a request from
        // AdApplication.buildAdRequest. Until this callback runs, adView and interstitialAd stay
        // null.
        o.a(this, new com.google.android.gms.ads.y.c_2() {
            @Override
            public void a(com.google.android.gms.ads.y.b_2 initializationStatus) {
                Map<String, com.google.android.gms.ads.y.a> statusMap = initializationStatus.a();
                for (String adapterClass : statusMap.keySet()) {
                    com.google.android.gms.ads.y.a status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.a(), status.b()));
                }
                EditActivity.this.loadInterstitialAd();
                adView = findViewById(R.id.edit_adView);
                adView.b(new AdApplication().buildAdRequest());
            }
        });

        e.a.a.e_2.a.b().a();
        topButtons = findViewById(R.id.top_buttons);

        backgroundImage = findViewById(R.id.image_background);
        framesImage = findViewById(R.id.image_frames);
        effectsImage = findViewById(R.id.image_effects);

        bodyLayout = findViewById(R.id.body);
        outputLayout = findViewById(R.id.outputLayout);
        rootLayout = findViewById(R.id.root);

        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.save);

        textDialog = findViewById(R.id.textDialog);
        stickersColorsDialog = findViewById(R.id.stickersColorsDialog);
        stickersDialog = findViewById(R.id.stickersDialog);
        stickersGrid = findViewById(R.id.stickersGridView);
        // The sticker grid scrolls horizontally as a single row.
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
        stickersGrid.setLayoutManager(horizontalLayout);

        seekBarLayout = findViewById(R.id.seekBarLayout);
        effectsSeekBar = findViewById(R.id.effectsSeekBar);
        framesSeekBar = findViewById(R.id.framesSeekBar);

        //text widgets
        typeButton = findViewById(R.id.type);
        colorButton = findViewById(R.id.color);
        sizeButton = findViewById(R.id.size);
        alignButton = findViewById(R.id.align);
        boldItalicButton = findViewById(R.id.boldItalic);
        shadowButton = findViewById(R.id.shadow);
        rotateButton = findViewById(R.id.rotate);
        typeDialog = findViewById(R.id.textTypeDialog);
        sizeDialog = findViewById(R.id.textSizeDialog);
        alignDialog = findViewById(R.id.textAlignDialog);
        boldItalicDialog = findViewById(R.id.textBoldItalicDialog);
        shadowDialog = findViewById(R.id.textShadowDialog);
        rotationDialog = findViewById(R.id.textRotationDialog);
        colorDialog = findViewById(R.id.textColorDialog);

        framesButton = findViewById(R.id.frames);
        effectsButton = findViewById(R.id.effects);
        rainbowButton = findViewById(R.id.rainbow);
        sparkleButton = findViewById(R.id.sparkle);
        stickersButton = findViewById(R.id.stickers);
        artworkButton = findViewById(R.id.artwork);
        textButton = findViewById(R.id.text);
        tabLayout = findViewById(R.id.tabs);
        blendButton = findViewById(R.id.blend);

        //font recyclerView
        fontsRecyclerView = findViewById(R.id.fontsRecyclerView);
        // The font strip is also a single horizontal row; its adapter is set per overlay in
        // addTextOverlay.
        fontsRecyclerView.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));

        // File names under the fonts asset folder, in the order the font strip shows them.
        // FontAdapter gives positions 0 to 8 a different sample string, and the first nine entries
        // are f0 to f8, so inserting a name before them moves that boundary onto another font.
        fontNames = new String[]{
                "f0.ttf",
                "f1.ttf",
                "f2.ttf",
                "f3.ttf",
                "f4.ttf",
                "f5.ttf",
                "f6.ttf",
                "f7.ttf",
                "f8.ttf",
                "AlexBrush-Regular-OTF.otf",
                "always forever.ttf",
                "AmaticSC-Regular.ttf",
                "Barrio-Regular.otf",
                "BEBAS.ttf",
                "BebasNeue Light.otf",
                "Blackout Sunrise.ttf",
                "Blackout Two AM.ttf",
                "Brain Flower.ttf",
                "Canter Bold 3D.otf",
                "Canter Bold Strips.otf",
                "Canter Light.otf",
                "Chunkfive.otf",
                "Comfortaa-Bold.ttf",
                "Comfortaa-Regular.ttf",
                "font1.ttf",
                "FontMain.ttf",
                "GeosansLight.ttf",
                "GreatVibes-Regular.otf",
                "Haymaker.ttf",
                "Homestead-Display.ttf",
                "Intro Inline.otf",
                "JennaSue.ttf",
                "Joyful Juliana.ttf",
                "JUICE Bold Italic.ttf",
                "Kautiva Pro Black Italic.otf",
                "knewave.otf",
                "Langdon.otf",
                "Lavanderia Delicate.otf",
                "Lavanderia Regular.otf",
                "Lavanderia Sturdy.otf",
                "LeagueGothic-Italic.otf",
                "LeagueGothic-Regular.otf",
                "LearningCurve_OT.otf",
                "Liberator.otf",
                "Lobster 1.4.otf",
                "Lumberjack_New_jane.otf",
                "Market_Deco.ttf",
                "Masana Grata.otf",
                "Masana Propia.otf",
                "Mathlete-Bulky.otf",
                "MavenProLight-100.otf",
                "Metropolis 1920.otf",
                "Mission-Script.otf",
                "Monoton-Regular.ttf",
                "Museo Slab.otf",
                "MuseoSans_300.otf",
                "NEORD.ttf",
                "Ostrich Bold.ttf",
                "Ostrich Rounded.ttf",
                "Pacifico.ttf",
                "provence.otf",
                "ProximaNova-Semibold.otf",
                "Quicksand_Dash.otf",
                "Quirky Nots.otf",
                "Ribbon_V2_2011.otf",
                "Roboto-Light.ttf",
                "Roboto-Thin.ttf",
                "Sequi_regular.otf",
                "TheanoDidot-Regular.ttf",
                "Trend Slab.otf",
                "True Lies.ttf",
                "True North Black.otf",
                "Vagabond_Revised.otf",
                "Venera-900.otf",
                "Vetka.otf",
                "Windsong.ttf",
                "Wisdom Script.otf"
        };


        //Create the save folder, or request storage permissions first
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Reached when write permission is already granted, so the save folder is made now.
            // saveBitmapToGallery also makes the folder, so a save does not depend on this branch
            // having run.
            File saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            if (!saveDirectory.exists()) saveDirectory.mkdirs();
        } else {
            // Requests camera, write and read permissions together with request code 0.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

        // Requests a consent status update for the publisher id from resources. Both listener
        // methods are empty, so the result changes nothing on this screen.
        ConsentInformation consentInformation = ConsentInformation.e(EditActivity.this);
        String[] publisherIds = {getString(R.string.pub_id)};
        consentInformation.m(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void a(String s) {

            }

            @Override
            public void b(ConsentStatus consentStatus) {

            }
        });

        // Stays null if the resource string is not a valid URL; the exception is only logged and
        // the value is passed on to the form builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The consent form is built only above API 22, so on older devices consentForm stays null.
        // The listener's c reads consentForm, which is assigned a few statements later from g(),
        // so c relies on g() having returned first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            ConsentForm.Builder consentFormBuilder = new ConsentForm.Builder(this, privacyUrl);
            consentFormBuilder.h(new ConsentFormListener() {
                @Override
                public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                }

                @Override
                public void b(String s) {

                }

                @Override
                public void c() {
                    consentForm.n();
                }

                @Override
                public void d() {

                }
            });
            consentFormBuilder.j();
            consentFormBuilder.i();
            consentForm = consentFormBuilder.g();
            consentForm.m();

        }

        // A tap on empty space in the body or in rootLayout closes the open tool and its panels
        // and deselects every overlay.
        bodyLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editMode = 0;
                        hideStickerPanels();
                        deselectOverlays();
                    }
                }
        );

        rootLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editMode = 0;
                        hideStickerPanels();
                        deselectOverlays();
                    }
                }
        );

        //type
        typeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The type panel holds the font strip, whose adapter is bound per overlay.
                        hideTextPanels();
                        AnimationHelper.showView(typeDialog);
                    }
                }
        );

        // frames button click
        framesButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the frames tool. On entering mode 1 it rebinds the frames bar,
                        // marks the icon, shows the bar row and the grid, swaps the effects bar
                        // for the frames bar and fills the grid from the frames folder in adapter
                        // mode 1. A second tap returns to mode 0, and overlays are deselected
                        // either way.
                        if (editMode != 1) {
                            editMode = 1;
                            framesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // ImageView.setAlpha(int) takes 0 to 255, so a bar at 128
                                    // shows the frame about half opaque.
                                    framesImage.setAlpha(progress);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });

                            // resetToolIcons comes before the frames icon is marked, so the mark
                            // is not undone.
                            resetToolIcons();
                            framesButton.setImageResource(R.drawable.ic_fram_off);
                            AnimationHelper.pulseView(framesButton);
                            // hideStickerPanels runs before the showView calls, since it hides
                            // stickersDialog too.
                            hideStickerPanels();
                            AnimationHelper.showView(seekBarLayout);
                            AnimationHelper.showView(stickersDialog);

                            // The effects bar is hidden and the frames bar shown, the reverse of
                            // what the effects tool does.
                            AnimationHelper.hideView(effectsSeekBar);
                            AnimationHelper.showView(framesSeekBar);

                            // Icon and asset arrays are the same here, so each cell shows the
                            // frame it loads.
                            String[] assets = listAssetPaths("frames");
                            stickersGrid.setAdapter(new StickerAdapter(EditActivity.this, assets, assets, 1));
                        } else {
                            editMode = 0;
                            resetToolIcons();
                            hideStickerPanels();
                        }
                        deselectOverlays();
                    }
                }
        );

        //effects button click
        effectsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the effects tool. On entering mode 2 it replaces the effects
                        // bar's listener, so from then on the bar drives backgroundImage's alpha
                        // instead of effectsImage's, and it fills the grid in adapter mode 2.
                        if (editMode != 2) {
                            editMode = 2;

                            effectsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // ImageView alpha from 0 to 255, as with the frames bar.
                                    backgroundImage.setAlpha(progress);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                            AnimationHelper.pulseView(effectsButton);
                            resetToolIcons();
                            effectsButton.setImageResource(R.drawable.ic_bg_off);
                            hideStickerPanels();
                            AnimationHelper.showView(seekBarLayout);
                            AnimationHelper.showView(stickersDialog);

                            AnimationHelper.hideView(framesSeekBar);
                            AnimationHelper.showView(effectsSeekBar);

                            // StickerAdapter loops over the thumbnail array and indexes the
                            // effects array with the same index, so the i-th thumbnail is paired
                            // with the i-th effect. The effects folder therefore needs at least as
                            // many entries as the thumbnail folder, in matching order.
                            String[] assets = listAssetPaths("effects");
                            String[] assetsThumbs = listAssetPaths("effet_thumb");
                            stickersGrid.setAdapter(new StickerAdapter(EditActivity.this, assetsThumbs, assets, 2));
                        } else {
                            editMode = 0;
                            resetToolIcons();
                            hideStickerPanels();
                        }
                        deselectOverlays();
                    }
                }
        );

        // Rainbows, sparkles, stickers and artwork share one pattern: toggle their own mode, hide
        // the bar row and fill the grid from their asset folder. All four pass adapter mode 3, so
        // a tap in the grid adds an overlay; the editMode number only decides the toggle.
        rainbowButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnimationHelper.pulseView(rainbowButton);
                        if (editMode != 3) {
                            editMode = 3;
                            resetToolIcons();
                            rainbowButton.setImageResource(R.drawable.ic_rainbow_off);
                            hideStickerPanels();
                            AnimationHelper.hideView(seekBarLayout);
                            AnimationHelper.showView(stickersDialog);
                            String[] assets = listAssetPaths("rainbows");
                            stickersGrid.setAdapter(new StickerAdapter(EditActivity.this, assets, assets, 3));
                        } else {
                            editMode = 0;
                            resetToolIcons();
                            hideStickerPanels();
                        }
                        deselectOverlays();
                    }
                }
        );

        sparkleButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnimationHelper.pulseView(sparkleButton);
                        // Mode 4 with the sparkles folder; the stickers tool uses mode 5 and the
                        // artwork tool mode 6 in the same way.
                        if (editMode != 4) {
                            editMode = 4;
                            resetToolIcons();
                            sparkleButton.setImageResource(R.drawable.ic_sparkles_off);
                            hideStickerPanels();
                            AnimationHelper.hideView(seekBarLayout);
                            AnimationHelper.showView(stickersDialog);
                            String[] assets = listAssetPaths("sparkles");
                            stickersGrid.setAdapter(new StickerAdapter(EditActivity.this, assets, assets, 3));
                        } else {
                            editMode = 0;
                            resetToolIcons();
                            hideStickerPanels();
                        }
                        deselectOverlays();
                    }
                }
        );

        stickersButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnimationHelper.pulseView(stickersButton);
                        if (editMode != 5) {
                            editMode = 5;
                            resetToolIcons();
                            stickersButton.setImageResource(R.drawable.ic_stickers_off);
                            hideStickerPanels();
                            AnimationHelper.hideView(seekBarLayout);
                            AnimationHelper.showView(stickersDialog);
                            String[] assets = listAssetPaths("stickers");
                            stickersGrid.setAdapter(new StickerAdapter(EditActivity.this, assets, assets, 3));
                        } else {
                            editMode = 0;
                            resetToolIcons();
                            hideStickerPanels();
                        }
                        deselectOverlays();
                    }
                }
        );

        artworkButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnimationHelper.pulseView(artworkButton);
                        if (editMode != 6) {
                            editMode = 6;
                            resetToolIcons();
                            artworkButton.setImageResource(R.drawable.ic_artwork_off);
                            hideStickerPanels();
                            AnimationHelper.hideView(seekBarLayout);
                            AnimationHelper.showView(stickersDialog);
                            String[] assets = listAssetPaths("texts");
                            stickersGrid.setAdapter(new StickerAdapter(EditActivity.this, assets, assets, 3));
                        } else {
                            editMode = 0;
                            resetToolIcons();
                            hideStickerPanels();
                        }
                        deselectOverlays();
                    }
                }
        );


        // Add text button click
        textButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text tool has no toggle: each tap sets mode 0, marks the text icon
                        // and adds a new text overlay with the starting text "Text Here".
                        AnimationHelper.pulseView(textButton);
                        editMode = 0;
                        resetToolIcons();
                        textButton.setImageResource(R.drawable.ic_add_text_off);
                        hideStickerPanels();
                        AnimationHelper.hideView(seekBarLayout);
                        AnimationHelper.showView(stickersDialog);
                        deselectOverlays();

                        addTextOverlay("Text Here");
                    }
                }
        );

        //blend button
        blendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnimationHelper.pulseView(blendButton);
                        blendButton.setImageResource(R.drawable.ic_picture_off);
                        hideStickerPanels();
                        deselectOverlays();
                        resetToolIcons();
                        // The effects grid sends the same extra id 3 for its background picker, so
                        // only the request code, 4 here and 5 there, tells the two results apart.
                        Intent intent = new Intent(EditActivity.this, BasicActivity.class);
                        intent.putExtra("id", 3);
                        startActivityForResult(intent, 4);

                    }
                }
        );

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showExitDialog();
                    }
                }
        );

        // SAVE button
        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a new full-screen save dialog on each tap, after closing the tool
                        // and deselecting overlays. The preview and the share buttons capture
                        // outputLayout, while the save button captures saveOutputLayout from the
                        // dialog's own layout.
                        editMode = 0;
                        resetToolIcons();
                        hideStickerPanels();
                        deselectOverlays();
                        saveDialog = new Dialog(EditActivity.this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                        saveDialog.setContentView(R.layout.dialog_save);
                        saveDialog.show();

                        ImageView shareGooglePlus = saveDialog.findViewById(R.id.shareGooglePlus);
                        // Found through the save dialog, so it belongs to the dialog's layout;
                        // this is what the save button captures.
                        final RelativeLayout saveOutputLayout = saveDialog.findViewById(R.id.saveOutputLayout);
                        ImageView shareMessenger = saveDialog.findViewById(R.id.shareMessenger);

                        //share
                        ImageView genShare = saveDialog.findViewById(R.id.shareGeneral);
                        genShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setAction(Intent.ACTION_SEND);
                                        share.setType("image/*");

                                        // Inserts a fresh capture into the shared image collection
                                        // with no title and shares the returned Uri through the
                                        // system chooser, so each tap adds one more image there.
                                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                        Bitmap mBitmap = captureLayout(outputLayout);
                                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), captureLayout(outputLayout), null, null);
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                                        startActivity(Intent.createChooser(share, "Share Via"));
                                    }
                                }
                        );

                        //Facebook
                        ImageView fbShare = saveDialog.findViewById(R.id.shareFacebook);
                        fbShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Each named-app button captures outputLayout and inserts
                                        // it through bitmapToUri before shareImageTo checks
                                        // whether that package is installed, so an image is added
                                        // to the gallery even when no share follows.
                                        shareImageTo("com.facebook.katana", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        //Twitter
                        ImageView twitterShare = saveDialog.findViewById(R.id.shareTwitter);
                        twitterShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.twitter.android", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        // Instagram
                        ImageView instagramShare = saveDialog.findViewById(R.id.shareInstagram);
                        instagramShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.instagram.android", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        // SnapChat
                        ImageView snapChatShare = saveDialog.findViewById(R.id.shareSnapchat);
                        snapChatShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.snapchat.android", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        // WhatsApp
                        ImageView whatsAppShare = saveDialog.findViewById(R.id.shareWhatsapp);
                        whatsAppShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.whatsapp", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        // VK
                        ImageView vkShare = saveDialog.findViewById(R.id.shareVk);
                        vkShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.vkontakte.android", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        // Tumblr
                        ImageView tumblrShare = saveDialog.findViewById(R.id.shareTumblr);
                        tumblrShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.tumblr", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        // Pinterest
                        ImageView pinterestShare = saveDialog.findViewById(R.id.sharePinterest);
                        pinterestShare.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.pinterest", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        // Messenger
                        shareMessenger.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.facebook.orca", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );

                        // GooglePlus
                        shareGooglePlus.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareImageTo("com.google.android.apps.plus", bitmapToUri(EditActivity.this, captureLayout(outputLayout)));
                                    }
                                }
                        );
                        // cancel
                        ImageView exit = saveDialog.findViewById(R.id.cancelSave);
                        exit.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        saveDialog.dismiss();
                                    }
                                }
                        );

                        //image for saving
                        ImageView imageSave = saveDialog.findViewById(R.id.image_save);
                        // The preview is filled once, when the dialog opens.
                        imageSave.setImageBitmap(captureLayout(outputLayout));

                        Button savePic = saveDialog.findViewById(R.id.savePic);
                        savePic.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        com.flurry.android.FlurryAgent.logEvent("Save_Image_Click");
                                        showInterstitialAd();
                                        // showInterstitialAd runs here before the save is
                                        // attempted, and saveBitmapToGallery also calls it after a
                                        // successful write.
                                        saveBitmapToGallery(captureLayout(saveOutputLayout), getString(R.string.app_name), 0);
                                    }
                                }
                        );

                        //rate
                        ImageView rate_app = saveDialog.findViewById(R.id.rateApp);
                        rate_app.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Looks the rate icon up again from the dialog for the
                                        // pulse; the store page is built from this app's package
                                        // name.
                                        ImageView rate = saveDialog.findViewById(R.id.rateApp);
                                        AnimationHelper.pulseView(rate);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                        startActivity(intent);
                                    }
                                }
                        );
                    }
                }
        );


        effectsSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        float opacity;
                        // 100 is caught first because "0." + 100 would read as 0.1.
                        if (progress == 100) {
                            opacity = 1;
                        } else {
                            // Builds the opacity from the digits of progress. 5 gives "0.05",
                            // which is 0.05, and 45 gives "0.45", which is 0.45. The value 100 is
                            // handled above as 1. For 0 to 99 this equals progress / 100. A value
                            // above 100 would read as a small fraction: 150 gives "0.150", which
                            // is 0.15. The bar's range is 0 to 255, but this listener is replaced
                            // before the bar is shown.
                            opacity = Float.parseFloat(progress < 10 ? "0.0" + progress : "0." + progress);
                        }
                        // effectsImage receives a float alpha here, 0 to 1, unlike the int alpha
                        // used by the frames bar and the effects tool's bar.
                        effectsImage.setAlpha(opacity);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );


    }


    /**
     * The back key is always consumed: with no tool open it shows the exit dialog, and otherwise
     * it closes the tool and its panels and deselects overlays. Other keys return false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode == 0) {
                showExitDialog();
            } else {
                editMode = 0;
                resetToolIcons();
                hideStickerPanels();
                deselectOverlays();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Skipped until the ads start-up callback in onCreate has assigned adView; c runs here
        // before super.onPause, and d runs in onResume after super.onResume.
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.d();
        }
    }

    // Adapters
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        /**
         * 1 makes taps set the frame, 2 the background, and any other value, 3 as passed, adds a
         * sticker overlay.
         */
        int mode;
        /**
         * One pair per grid cell: the icon path first and the asset path second.
         */
        ArrayList<StringPair> items = new ArrayList<StringPair>();

        /**
         * Builds one pair per icon path, taking the asset at the same index from the second array.
         */
        StickerAdapter(Context context, String[] imagePaths, String[] imageAssets, int mode) {
            this.mode = mode;
            for (int i = 0; i < imagePaths.length; i++) {
                items.add(new StringPair(imagePaths[i], imageAssets[i]));
            }
        }

        @Override
        public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one item_sticker cell; the holder looks up its round icon view once per
            // inflated cell.
            return new StickerAdapter.StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, final int position) {
            final StringPair stringPair = items.get(position);
            // The icon shows the first entry of the pair, and a tap loads the second. For the
            // effects grid, first holds the "effet_thumb" paths and second holds the "effects"
            // paths.
            holder.iconView.setImageBitmap(loadAssetBitmap(stringPair.first));
            holder.iconView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Position 0 of the frames grid removes the frame: the frame view is
                            // hidden and this cell's icon switches to a close drawable. Other
                            // positions show the frame view and load their asset into it.
                            if (mode == 1) {
                                if (position == 0) {
                                    framesImage.setVisibility(View.GONE);
                                    holder.iconView.setImageResource(R.drawable.ic_close);
                                } else {
                                    framesImage.setVisibility(View.VISIBLE);
                                    framesImage.setImageBitmap(loadAssetBitmap(stringPair.second));
                                }
                            } else if (mode == 2) {
                                // In the effects grid, position 0 makes the background invisible
                                // while it keeps its space in the layout. Position 1 opens the
                                // picker with request code 5 instead of loading its asset, and
                                // later positions load their effect image as the background.
                                if (position == 0) {
                                    backgroundImage.setVisibility(View.INVISIBLE);
                                } else {
                                    backgroundImage.setVisibility(View.VISIBLE);
                                    if (position != 1) {
                                        backgroundImage.setImageBitmap(loadAssetBitmap(stringPair.second));
                                    } else {
                                        Intent intent = new Intent(EditActivity.this, BasicActivity.class);
                                        intent.putExtra("id", 3);
                                        startActivityForResult(intent, 5);
                                    }
                                }

                            } else {
                                // Any other mode adds a new overlay from the asset on top of
                                // rootLayout, gives it id base + position and the position as its
                                // tag, and opens the sticker editor for it. Later, a single tap
                                // reopens the editor, and a double tap closes it and deselects
                                // overlays.
                                final ClipartView sticker = new ClipartView(EditActivity.this, loadAssetBitmap(stringPair.second));
                                rootLayout.addView(sticker);
                                sticker.setId(overlayIdBase + position);
                                sticker.setTag(position);
                                sticker.setOnClickListener(
                                        new DoubleClickListener() {

                                            @Override
                                            public void onSingleClick(View v) {
                                                showStickerEditor(sticker);
                                            }

                                            @Override
                                            public void onDoubleClick(View v) {
                                                deselectOverlays();
                                                hideStickerPanels();
                                                editMode = 0;

                                            }
                                        }
                                );
                                // editMode goes to 0 while the grid stays on screen, so the next
                                // tap on the tool that opened it starts that tool again instead of
                                // closing it.
                                editMode = 0;
                                showStickerEditor(sticker);
                                return;
                            }
                        }
                    }
            );
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Holds the round icon view of one grid cell.
         */
        public class StickerViewHolder extends RecyclerView.ViewHolder {

            public CircleImageView iconView;

            public StickerViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iconImage);
            }
        }

    }

    /**
     * Shows one cell per font name, each rendered in its own font, and applies a tapped font to
     * the one text overlay the adapter was built with.
     */
    class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        private String[] fontNames;
        private Context context;
        /**
         * The overlay that tapped fonts are applied to; fixed at construction, which is why
         * EditActivity builds a new adapter for each overlay it edits.
         */
        public TextClipartView textOverlay;

        public FontAdapter(Context context, String[] fontNames, final TextClipartView textOverlay) {
            this.fontNames = fontNames;
            this.textOverlay = textOverlay;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, final int position) {

            // Creates the typeface from the fonts asset folder each time a cell is bound; the
            // captured typeface is the one a tap applies.
            final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontNames[position]);
            holder.fontText.setTypeface(typeface);
            holder.fontText.setTag(position);
            // Positions 0 to 8 show the escaped sample string and the rest show "Abc", matching
            // the first nine entries of the font list.
            if (position < 9) {
                holder.fontText.setText("\u062e\u0637");
            } else {
                holder.fontText.setText("Abc");
            }
            holder.fontLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // setTypeface with the font alone replaces the current face, so a bold
                            // or italic style set earlier gives way to the font's own style.
                            textOverlay.textView.setTypeface(typeface);
                        }
                    }
            );
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false));
        }

        @Override
        public int getItemCount() {
            // One cell per name in the array given at construction.
            return fontNames.length;
        }


        public class FontViewHolder extends RecyclerView.ViewHolder {

            /**
             * The tap target is fontLayout, the whole cell, while fontText shows the sample.
             */
            public RelativeLayout fontLayout;
            public TextView fontText;

            public FontViewHolder(View itemView) {
                super(itemView);
                fontLayout = itemView.findViewById(R.id.fontLayout);
                fontText = itemView.findViewById(R.id.textFont);

            }


        }
    }
}
