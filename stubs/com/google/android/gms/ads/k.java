// Stand-in for the ads SDK's full-screen content callback. Subclasses override what they need.
package com.google.android.gms.ads;

public abstract class k {

    /**
     * The ad was dismissed.
     */
    public void a() {
    }

    /**
     * The ad failed to show.
     */
    public void b(a adError) {
    }

    /**
     * The ad was shown.
     */
    public void d() {
    }
}
