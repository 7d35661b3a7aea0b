// Stand-in for the ads SDK's interstitial ad: it serves no ad, so every load ends in "no fill".
package com.google.android.gms.ads.z;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;

public abstract class a {

    /**
     * Load. The callback's failure method runs through the main looper, after this call has
     * returned.
     */
    public static void a(Context context, String adUnitId, f_2 request, b_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(new l(3, "No fill.")));
    }

    /**
     * Sets the full-screen content callback.
     */
    public abstract void b(k callback);

    /**
     * Shows the ad.
     */
    public abstract void d(Activity activity);
}
