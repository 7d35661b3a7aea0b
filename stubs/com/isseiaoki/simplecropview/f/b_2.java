// Stand-in for the crop library's crop callback (com.isseiaoki.simplecropview.f).
package com.isseiaoki.simplecropview.f;

import android.graphics.Bitmap;

public interface b_2 {

    /**
     * The cropped picture, transparent outside the shape.
     */
    void a(Bitmap cropped);

    /**
     * The picture could not be cropped.
     */
    void c(Throwable e);
}
