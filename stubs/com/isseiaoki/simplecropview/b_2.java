// Stand-in for the crop library's load request (com.isseiaoki.simplecropview): made by
// CropImageView.j0, it loads one picture into the view.
package com.isseiaoki.simplecropview;

import android.graphics.RectF;
import android.net.Uri;

public class b_2 {

    private final CropImageView view;
    private final Uri uri;
    private RectF initialFrame;
    private boolean useThumbnail;

    b_2(CropImageView view, Uri uri) {
        this.view = view;
        this.uri = uri;
    }

    /**
     * The frame to start with, in picture coordinates. Null gives the crop mode's default frame.
     */
    public b_2 b(RectF frame) {
        initialFrame = frame;
        return this;
    }

    /**
     * True lets a large picture be scaled down as it loads.
     */
    public b_2 c(boolean useThumbnail) {
        this.useThumbnail = useThumbnail;
        return this;
    }

    /**
     * Starts the load. The callback runs through the main looper, after this call has returned.
     */
    public void a(com.isseiaoki.simplecropview.f.c_2 callback) {
        view.load(uri, initialFrame, useThumbnail, callback);
    }
}
