// Stand-in for the ads SDK's entry point: initialization finishes at once, with no adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.y.b_2;
import com.google.android.gms.ads.y.c_2;

import java.util.Collections;

public class o {

    /**
     * Initializes. The listener gets an empty adapter map through the main looper, after this
     * call has returned.
     */
    public static void a(Context context, c_2 listener) {
        b_2 status = () -> Collections.emptyMap();
        new Handler(Looper.getMainLooper()).post(() -> listener.a(status));
    }
}
