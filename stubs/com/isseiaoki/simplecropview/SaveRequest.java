// Stand-in for the crop library's save request (com.isseiaoki.simplecropview): made by
// CropImageView.z0, it writes one bitmap as PNG.
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

public class SaveRequest {

    private final CropImageView view;
    private final Bitmap bitmap;

    SaveRequest(CropImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    /**
     * Starts the save to the uri. The callback runs through the main looper, after this call has
     * returned.
     */
    public void b(Uri outputUri, com.isseiaoki.simplecropview.f.d_2 callback) {
        view.save(bitmap, outputUri, callback);
    }
}
