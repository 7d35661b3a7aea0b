// Stand-in for the ads SDK's adapter status.
package com.google.android.gms.ads.y;

public interface a {

    /**
     * Description.
     */
    String a();

    /**
     * Latency.
     */
    int b();
}
