// Stand-in for the consent SDK's consent information: it asks no server, and the status stays
// UNKNOWN.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    /**
     * The one instance. It keeps nothing from the context.
     */
    public static synchronized ConsentInformation e(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * Requests an update. The listener gets UNKNOWN through the main looper, after this call has
     * returned.
     */
    public void m(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.b(ConsentStatus.UNKNOWN));
    }
}
