// Stand-in for the ads SDK's ad request: it only carries the network extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class f_2 {
    private final Map<Class<?>, Bundle> networkExtras;

    private f_2(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /**
     * Builder for the request.
     */
    public static class a {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        /**
         * Adds the extras for one adapter class. A second call for the same class replaces them.
         */
        public a b(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        public f_2 c() {
            return new f_2(new HashMap<>(networkExtras));
        }
    }
}
