// Stand-in for the crop library's save callback (com.isseiaoki.simplecropview.f).
package com.isseiaoki.simplecropview.f;

import android.net.Uri;

public interface d_2 {

    /**
     * The picture could not be saved.
     */
    void c(Throwable e);

    /**
     * The picture is saved at the given uri.
     */
    void d(Uri outputUri);
}
