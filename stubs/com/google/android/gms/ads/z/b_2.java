// Stand-in for the ads SDK's interstitial load callback. Subclasses override what they need.
package com.google.android.gms.ads.z;

import com.google.android.gms.ads.l;

public abstract class b_2 {

    /**
     * The load failed.
     */
    public void a(l loadAdError) {
    }

    /**
     * The ad loaded.
     */
    public void b(a ad) {
    }
}
