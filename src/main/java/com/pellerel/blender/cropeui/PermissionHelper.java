package com.pellerel.blender.cropeui;

import android.Manifest;

import java.lang.ref.WeakReference;

/**
 * Request code 0 means read and leads to pickImage. Code 1 means write and leads to cropImage. The
 * same codes must be used in onPermissionResult.
 */
final class PermissionHelper {

    private static final String[] readPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * If the first check passes, the picker opens at once. If the second passes, the rationale
     * dialog comes first. Otherwise code 0 is requested directly.
     */
    static void requestReadPermission(CropFragment fragment) {
        if (f.a.b_2.c(fragment.i(), readPermissions)) {

            fragment.pickImage();
        } else if (f.a.b_2.e(fragment, readPermissions)) {

            fragment.showPickRationale(new ReadPermissionCallback(fragment));
        } else {

            fragment.l1(readPermissions, 0);
        }
    }

    private static final String[] writePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestWritePermission(CropFragment fragment) {
        if (f.a.b_2.c(fragment.i(), writePermissions)) {

            fragment.cropImage();
        } else if (f.a.b_2.e(fragment, writePermissions)) {

            fragment.showCropRationale(new WritePermissionCallback(fragment));
        } else {

            fragment.l1(writePermissions, 1);
        }
    }

    /**
     * Denied results and unknown codes do nothing.
     */
    static void onPermissionResult(CropFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (f.a.b_2.f(grantResults)) {
                    fragment.pickImage();
                }
                break;
            case 1:
                if (f.a.b_2.f(grantResults)) {
                    fragment.cropImage();
                }
                break;
        }
    }

    private static final class ReadPermissionCallback implements f.a.a {

        /**
         * The weak reference keeps a pending dialog callback from holding the fragment. If the
         * fragment has been collected, Allow does nothing.
         */
        private final WeakReference<CropFragment> fragmentRef;

        private ReadPermissionCallback(CropFragment fragment) {
            this.fragmentRef = new WeakReference<CropFragment>(fragment);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void a() {
            CropFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.l1(readPermissions, 0);
        }
    }

    private static final class WritePermissionCallback implements f.a.a {

        private final WeakReference<CropFragment> fragmentRef;

        private WritePermissionCallback(CropFragment fragment) {
            this.fragmentRef = new WeakReference<CropFragment>(fragment);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void a() {
            CropFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.l1(writePermissions, 1);
        }
    }
}
