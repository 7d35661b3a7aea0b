/*
 * Gates the fragment's pick and crop actions behind storage permissions using
 * PermissionsDispatcher utilities. If the permission is held, it calls pickImage or cropImage at
 * once. If a rationale is due, it shows the fragment's dialog with a callback that re-requests.
 * Otherwise it requests directly. Request code 0 means read and 1 means write, and
 * onPermissionResult, fed from the fragment, resumes the matching action only when
 * verifyPermissions accepts the results.
 */
package com.pellerel.blender.cropeui;

import android.Manifest;

import java.lang.ref.WeakReference;

final class PermissionHelper {

    private static final String[] readPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    static void requestReadPermission(CropFragment fragment) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), readPermissions)) {

            fragment.pickImage();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, readPermissions)) {

            fragment.showPickRationale(new ReadPermissionCallback(fragment));
        } else {

            // Code 0 must match the read case in onPermissionResult and
            // ReadPermissionCallback.proceed.
            fragment.requestPermissions(readPermissions, 0);
        }
    }

    private static final String[] writePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestWritePermission(CropFragment fragment) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), writePermissions)) {

            fragment.cropImage();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, writePermissions)) {

            fragment.showCropRationale(new WritePermissionCallback(fragment));
        } else {

            // Code 1 must match the write case in onPermissionResult and
            // WritePermissionCallback.proceed.
            fragment.requestPermissions(writePermissions, 1);
        }
    }

    static void onPermissionResult(CropFragment fragment, int requestCode, int[] grantResults) {
        // Other codes fall through. A refusal also does nothing, so the user has to press the
        // button again.
        switch (requestCode) {
            case 0:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.pickImage();
                }
                break;
            case 1:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.cropImage();
                }
                break;
        }
    }

    /**
     * Holds the fragment weakly so a pending rationale dialog does not keep it alive. proceed does
     * nothing if it has been collected, and cancel ignores the refusal.
     */
    private static final class ReadPermissionCallback implements permissions.dispatcher.PermissionRequest {

        private final WeakReference<CropFragment> fragmentRef;

        private ReadPermissionCallback(CropFragment fragment) {
            this.fragmentRef = new WeakReference<CropFragment>(fragment);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void proceed() {
            CropFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(readPermissions, 0);
        }
    }

    private static final class WritePermissionCallback implements permissions.dispatcher.PermissionRequest {

        private final WeakReference<CropFragment> fragmentRef;

        private WritePermissionCallback(CropFragment fragment) {
            this.fragmentRef = new WeakReference<CropFragment>(fragment);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void proceed() {
            CropFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.requestPermissions(writePermissions, 1);
        }
    }
}
