// Stand-in for the crop library's crop request (com.isseiaoki.simplecropview): made by
// CropImageView.H, it crops the loaded picture.
package com.isseiaoki.simplecropview;

import android.net.Uri;

public class CropRequest {

    private final CropImageView view;
    private final Uri sourceUri;

    CropRequest(CropImageView view, Uri sourceUri) {
        this.view = view;
        this.sourceUri = sourceUri;
    }

    /**
     * Starts the crop. The callback runs through the main looper, after this call has returned.
     */
    public void b(com.isseiaoki.simplecropview.f.b_2 callback) {
        view.crop(sourceUri, callback);
    }
}
