/*
 * Runs a shape-cropping screen. onViewCreated wires a CropImageView, two seek bars for point count
 * and corner radius, a horizontal list of asset images, ad setup, and one shared click listener
 * that switches crop modes. Picking and saving go through PermissionHelper, which calls back into
 * pickImage or cropImage once the read or write permission is held. The picker's result comes back
 * in onActivityResult, which stores sourceUri and hands it to the crop view. cropImage shows a
 * progress dialog, then cropCallback and saveCallback write a cache file and return its path to
 * the activity before it finishes.
 */
package com.pellerel.blender.cropeui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.o;
import com.isseiaoki.simplecropview.CropImageView;
import com.pellerel.blender.EditActivity;
import com.pellerel.blender.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class CropFragment extends Fragment {

    /**
     * Each picker intent gets its own request code so onActivityResult knows how to read the
     * returned Uri: the older one reads the data Uri directly, the KitKat one goes through the
     * library helper.
     */
    private static final int REQUEST_SELECT_IMAGE_IN_ALBUM = 10011;
    private static final int REQUEST_SELECT_IMAGE_IN_ALBUM_KITKAT = 10012;

    /**
     * The count bar's maximum depends on the mode: 100 for star and 12 for polygon. The corner
     * bar's maximum is 100 in both.
     */
    SeekBar starNumberSeekBar , cornerRadiusSeekBar ;

    RecyclerView shapeRecyclerView;
    /**
     * Backed by shapeFiles by reference, so the click handlers refill that list in place and then
     * call notifyDataSetChanged.
     */
    ClipartView shapeAdapter;
    /**
     * Holds the two seek bars. It is shown only for the star and polygon modes and hidden by the
     * other mode buttons.
     */
    LinearLayout sideLayout;
    /**
     * Null until loadInterstitialAd's success callback stores one. It goes back to null when a
     * load fails or when either of the registered k callbacks a or b fires.
     */
    private com.google.android.gms.ads.z.a interstitialAd;



    private CropImageView cropImageView;

    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Crop rectangle restored from saved state. onActivityResult resets it to null so a newly
     * picked image does not reuse the old rectangle.
     */
    private RectF frameRect = null;
    /**
     * Null until an image is picked or restored. The Done button checks it to choose between
     * cropping and simply finishing the activity.
     */
    private Uri sourceUri = null;
    /**
     * Holds asset paths such as "shapes/p0.png". The adapter reads this same list instance.
     */
    private ArrayList<String> shapeFiles = new ArrayList<>();


    /**
     * Uses an empty arguments bundle; no parameters are passed to the fragment.
     */
    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These two keys are read back in onViewCreated, so renaming one side breaks restoration.
        outState.putParcelable("FrameRect", cropImageView.getActualCropRect());
        outState.putParcelable("SourceUri", cropImageView.getSourceUri());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because it assigns cropImageView, which the listeners and load calls
        // below dereference.
        bindButtons(view);
        initAds(view, getActivity());

        sideLayout = view.findViewById(R.id.side_layout);
        final TextView starNumberText = view.findViewById(R.id.txt_star_numbre);
        final TextView cornerRadiusText = view.findViewById(R.id.txt_corner_raduis);
        starNumberSeekBar = view.findViewById(R.id.star_numbre);
        cornerRadiusSeekBar = view.findViewById(R.id.corner_raduis);

        starNumberSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values 0 and 1 are ignored so the count never drops below 2. Dragging down to 1
                // leaves both the label and the view at the last value of 2 or more.
                if (progress> 1) {
                    starNumberText.setText("" + progress);
                    cropImageView.setStar_numbre(progress);
                    // Forces a redraw so the new point count shows at once.
                    cropImageView.invalidate();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });


        cornerRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the count bar, every value including 0 is applied.
                cornerRadiusText.setText("" + progress);
                cropImageView.setCorner_raduis(progress);
                cropImageView.invalidate();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });



        shapeRecyclerView = view.findViewById(R.id.shape_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        shapeRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with the empty list and is filled when the Shapes or Text button
        // loads an asset folder.
        shapeAdapter = new ClipartView(getContext(), shapeFiles);
        shapeRecyclerView.setAdapter(shapeAdapter);



        // When a list item reports a mode, it is applied to this view and to the static
        // CropImageView.w0, and the view is redrawn.
        shapeAdapter.setOnPortraitModeListener(new OnPortraitModeListener() {
            @Override
            public void onPortraitModeChanged(int portraitMode) {
                cropImageView.setPortetMode(portraitMode);
                CropImageView.w0=portraitMode;
                cropImageView.invalidate();
            }
        });

        // set debug mode
        cropImageView.setDebug(true);

        // Bundle values override the fields only when the fragment is recreated. With
        // setRetainInstance, the fields may already hold values from before.
        if (null != savedInstanceState) {
            frameRect = savedInstanceState.getParcelable("FrameRect");
            sourceUri = savedInstanceState.getParcelable("SourceUri");

        }
        if (null == sourceUri) {
            // Starts the pick flow right away: the picker if read permission is already held,
            // otherwise a rationale dialog or a system permission request.
            PermissionHelper.requestReadPermission(this);
            Log.e("jdoe", "mSourceUri = " + sourceUri);
        }

        // Runs even when sourceUri is still null. The pick result arrives later in
        // onActivityResult, which repeats these three calls with the chosen Uri: frameRect first,
        // then true, then loadCallback last.
        com.isseiaoki.simplecropview.b_2 loadRequest =cropImageView.j0(sourceUri);
        loadRequest.b(frameRect);
        loadRequest.c(true);
        loadRequest.a(loadCallback);
    }

    /**
     * Every button shares one listener that switches on the view id. cropImageView is found here
     * as well, so this must run before anything touches it.
     */
    private void bindButtons(View view) {
        cropImageView = view.findViewById(R.id.cropImageView);
        view.findViewById(R.id.buttonDone).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.button_heart).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.button_star).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.button_polygone).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.buttonFree).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.buttonPickImage).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.buttonRotateLeft).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.buttonRotateRight).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.buttonCircle).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.buttonBlurCircle).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.buttonText).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.buttonShapes).setOnClickListener(buttonClickListener);

    }

    // Handle button event //
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.buttonDone:
                    AnimationHelper.pulseView(v);

                  // With an image, d is called on any loaded interstitial, then the
                  // write-permission flow leads to cropImage. Without an image, the activity
                  // finishes and no result is set.
                  if(sourceUri!=null){

                      if (interstitialAd != null) {
                          interstitialAd.d(getActivity());
                      }

                      PermissionHelper.requestWritePermission(CropFragment.this);

                  }else
                      getActivity().finish();

                    break;
                // Switches to free cropping and hides the side panel, but leaves the shape list as
                // it is.
                case R.id.buttonFree:
                    AnimationHelper.pulseView(v);
                    AnimationHelper.hideView(sideLayout);
                    cropImageView.setCropMode(CropImageView.h.FREE);
                    break;
                case R.id.button_star :
                    AnimationHelper.pulseView(v);
                    cropImageView.setCropMode(CropImageView.h.STAR);
                    // Star and polygon share the side panel and differ only in the count maximum:
                    // 100 here, 12 for polygon.
                    starNumberSeekBar.setMax(100);
                    cornerRadiusSeekBar.setMax(100);
                    AnimationHelper.showView(sideLayout);
                    AnimationHelper.hideView(shapeRecyclerView);
                    break;
                case R.id.button_heart :
                    AnimationHelper.pulseView(v);
                    AnimationHelper.hideView(sideLayout);
                    AnimationHelper.hideView(shapeRecyclerView);
                    cropImageView.setCropMode(CropImageView.h.HEART);
                    break;
                case R.id.button_polygone:
                    AnimationHelper.pulseView(v);
                    cropImageView.setCropMode(CropImageView.h.POLYGONE);
                    starNumberSeekBar.setMax(12);
                    cornerRadiusSeekBar.setMax(100);
                    AnimationHelper.showView(sideLayout);
                    AnimationHelper.hideView(shapeRecyclerView);
                    break;
                case R.id.buttonPickImage:
                    AnimationHelper.pulseView(v);
                    AnimationHelper.hideView(sideLayout);
                    AnimationHelper.hideView(shapeRecyclerView);
                    PermissionHelper.requestReadPermission(CropFragment.this);
                    break;
                case R.id.buttonShapes:
                    AnimationHelper.pulseView(v);
                    // The list is cleared and refilled from the "shapes" asset folder. The Text
                    // button does the same with the "aphabet" folder, so the adapter always shows
                    // one folder at a time.
                    shapeFiles.clear();
                    loadShapeAssets("shapes");
                    shapeAdapter.notifyDataSetChanged();
                    cropImageView.setCropMode(CropImageView.h.SHAPES);
                    AnimationHelper.hideView(sideLayout);
                    AnimationHelper.showView(shapeRecyclerView);
                    break;
                case R.id.buttonText:
                    AnimationHelper.pulseView(v);
                    shapeFiles.clear();
                    loadShapeAssets("aphabet");
                    shapeAdapter.notifyDataSetChanged();
                    cropImageView.setCropMode(CropImageView.h.TEXT);
                    AnimationHelper.hideView(sideLayout);
                    AnimationHelper.showView(shapeRecyclerView);
                    break;

                // Unlike the other mode buttons, this case neither pulses the button nor hides the
                // shape list.
                case R.id.buttonCircle:
                    cropImageView.setCropMode(CropImageView.h.CIRCLE);
                    AnimationHelper.hideView(sideLayout);
                    break;
                case R.id.buttonBlurCircle:
                    AnimationHelper.pulseView(v);
                    cropImageView.setCropMode(CropImageView.h.BLUR_CIRCLE);
                    AnimationHelper.hideView(sideLayout);
                    AnimationHelper.hideView(shapeRecyclerView);
                    AnimationHelper.hideView(shapeRecyclerView);
                    break;
                case R.id.buttonRotateLeft:
                    AnimationHelper.pulseView(v);
                    // Rotation goes through x0 with the ROTATE_M90D constant here and ROTATE_90D
                    // for the right button. The crop mode is left unchanged.
                    cropImageView.x0(CropImageView.i.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    AnimationHelper.pulseView(v);
                    cropImageView.x0(CropImageView.i.ROTATE_90D);
                    break;
                default:
                    break;
            }
        }
    };

    public void dismissProgress() {
        // Returns early when the fragment is detached or has no manager, so the callbacks can call
        // this at any time.
        if (!isAdded()) return;
        final FragmentManager fm = getFragmentManager();
        if (null == fm) return;
        // Finds the dialog by the same "ProgressDialog" tag that showProgress adds it under. If
        // none is present, nothing happens.
        ProgressDialogFragment fragment = (ProgressDialogFragment) fm.findFragmentByTag("ProgressDialog");
        if (null != fragment) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(fragment);
            // commitAllowingStateLoss lets the removal run even after the state has been saved,
            // where a plain commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

    /* =========================================================================
     * Intent
     * ========================================================================= */

    public void pickImage() {
        Intent intent;
        int requestCode;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            requestCode = REQUEST_SELECT_IMAGE_IN_ALBUM;
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            requestCode = REQUEST_SELECT_IMAGE_IN_ALBUM_KITKAT;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the dialog without a container under the tag that dismissProgress searches for.
     * Committing with state loss avoids an exception if this runs after onSaveInstanceState.
     */
    public void showProgress() {
        final ProgressDialogFragment fragment = ProgressDialogFragment.newInstance();
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(fragment, "ProgressDialog");
        ft.commitAllowingStateLoss();
    }

    public void cropImage() {
        // The crop error callback and both save callbacks dismiss this dialog.
        showProgress();
        // Reached only through PermissionHelper once write permission is held. Crop success
        // continues in cropCallback.
        cropImageView.H(sourceUri).b(cropCallback);
    }


    /* =========================================================================
     * Permission check
     * ========================================================================= */

    public void showCropRationale(permissions.dispatcher.PermissionRequest callback) {
        showPermissionRationale(R.string.permission_crop_rationale, callback);
    }


    public void showPickRationale(permissions.dispatcher.PermissionRequest callback) {
        showPermissionRationale(R.string.permission_pick_rationale, callback);
    }



    /**
     * The dialog cannot be dismissed by touch or back, so the user must choose. Allow calls
     * proceed, which re-requests the permission. Deny calls cancel, which does nothing further in
     * PermissionHelper's callbacks.
     */
    private void showPermissionRationale(int messageResourceId, final permissions.dispatcher.PermissionRequest callback) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
            }
        });
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        });
        builder.setCancelable(false);
        builder.setMessage(messageResourceId);
        builder.show();
    }

    /* =========================================================================
     * Load callback
     * ========================================================================= */

    private final com.isseiaoki.simplecropview.f.c_2 loadCallback = new com.isseiaoki.simplecropview.f.c_2() {
        // Both outcomes are left empty, so neither a finished load nor a failure changes this
        // fragment's state.
        @Override public void b() {
        }

        @Override public void c(Throwable e) {
        }
    };

    /* =========================================================================
     * Crop & save callback
     * ========================================================================= */

    private final com.isseiaoki.simplecropview.f.b_2 cropCallback = new com.isseiaoki.simplecropview.f.b_2() {
        @Override public void a(Bitmap cropped) {
            // Passes the cropped bitmap on through z0, with the fixed cache Uri and saveCallback,
            // so the chain continues in saveCallback.
            cropImageView.z0(cropped).b(getCacheUri(getContext()), saveCallback);
        }

        @Override public void c(Throwable e) {
            // The dialog is dismissed on a crop error too; otherwise it would stay up, since it
            // cannot be cancelled.
            dismissProgress();
        }
    };

    private final com.isseiaoki.simplecropview.f.d_2 saveCallback = new com.isseiaoki.simplecropview.f.d_2() {
        @Override public void c(Throwable e) {
            dismissProgress();
        }

        @Override public void d(Uri outputUri) {
            // getCacheUri builds a file Uri, so getPath yields the cache file's path on disk, for
            // example the "cropped" file inside the app's cache dir.
            dismissProgress();
            returnResult(outputUri.getPath());
        }
    };

    private void returnResult(String imagePath) {
        // This intent is never started. It only carries the path under "extra_album_id" back to
        // the caller through setResult, after which the activity finishes.
        final Intent intent = new Intent(getActivity(), EditActivity.class);
        intent.putExtra("extra_album_id", imagePath);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();


       }

    public static Uri getCacheUri(Context context) {

        // The file name is fixed, so each save overwrites the previous cropped image.
        return Uri.fromFile(new File(context.getCacheDir(), "cropped"));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the codes to PermissionHelper, which resumes picking for code 0 or cropping for
        // code 1.
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent and not attached; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.fragment_basic, null, false);
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as sourceUri and the
        // adapter list survive along with the saved-state bundle.
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled or failed results are ignored, so the current image stays. An unknown request
        // code returns before anything is loaded.
        if (resultCode == Activity.RESULT_OK) {
            frameRect = null;
            switch (requestCode) {
                case REQUEST_SELECT_IMAGE_IN_ALBUM:
                    sourceUri = result.getData();
                    break;
                case REQUEST_SELECT_IMAGE_IN_ALBUM_KITKAT:
                    // The KitKat picker's result goes through the library helper e with the whole
                    // intent rather than being read from getData.
                    sourceUri = com.isseiaoki.simplecropview.g.b_2.e(getContext(), result);
                    break;
                default:
                    return;
            }

            com.isseiaoki.simplecropview.b_2 loadRequest =cropImageView.j0(sourceUri);
            loadRequest.b(frameRect);
            loadRequest.c(true);
            loadRequest.a(loadCallback);
        }
    }


    //----------------------------------- manage shapes
    private void loadShapeAssets(String directoryName) {

        try {
           // Only the count of listed files is used. Three files in "shapes" give "shapes/p0.png",
           // "shapes/p1.png" and "shapes/p2.png", whatever the real names are.
           String[] fileNames = getActivity().getAssets().list(directoryName);
            for (int i = 0; i < fileNames.length; i++) {
                String url = directoryName + "/p" + i + ".png";
                shapeFiles.add(url);

            }
        } catch (IOException e) {
            // On failure the list stays as the caller cleared it, so the adapter shows nothing.
            e.printStackTrace();
        }
    }



    //----------------------------------- ADS
    private void initAds(View view, Context context) {
        // Everything inside this callback waits until o.a calls back. It logs each adapter's a()
        // and b(), then loads the banner and the first interstitial.
        o.a(getActivity(), new com.google.android.gms.ads.y.c_2() {
            @Override
            public void a(com.google.android.gms.ads.y.b_2 initializationStatus) {
                Map<String, com.google.android.gms.ads.y.a> statusMap = initializationStatus.a();
                for (String adapterClass : statusMap.keySet()) {
                    com.google.android.gms.ads.y.a status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.a(),
                            status.b()));
                }
                // Start loading ads here...

                //-------ADS
                AdView mAdView = view.findViewById(R.id.adViewcrop);
                // A new AdApplication object is made here just to call buildAdRequest, so its flag
                // is the fresh default false.
                com.google.android.gms.ads.f_2 adRequest = new AdApplication().buildAdRequest();
                mAdView.b(adRequest);

                loadInterstitialAd();
            }
        });
    }

    public void loadInterstitialAd() {
        // Unlike the banner, this request carries no extras.
        com.google.android.gms.ads.f_2 adRequest = new com.google.android.gms.ads.f_2.a().c();

        com.google.android.gms.ads.z.a.a(getActivity(), getString(R.string.interstitial_ad_unit_id),
                adRequest, new com.google.android.gms.ads.z.b_2() {

                    @Override
                    public void a(l loadAdError) {

                        interstitialAd = null;
                    }

                    @Override
                    public void b(com.google.android.gms.ads.z.a interstitialAd) {
                        // The parameter has the same name as the field, so CropFragment.this is
                        // needed to store it.
                        CropFragment.this.interstitialAd = interstitialAd;
                        interstitialAd.b(new k() {
                            @Override
                            public void a() {
                                // Clears the used ad and loads a replacement, so a later Done
                                // press can use a fresh one.
                                CropFragment.this.interstitialAd = null;

                                // load another ad for next time
                                loadInterstitialAd();
                            }

                            @Override
                            public void b(com.google.android.gms.ads.a adError) {

                                // Clears the ad without reloading, so no interstitial is used
                                // until another load succeeds.
                                CropFragment.this.interstitialAd = null;
                            }

                            @Override
                            public void d() {

                            }



                        });
                    }


                });
    }



}
