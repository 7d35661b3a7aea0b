// Stand-in for the ads SDK's initialization status.
package com.google.android.gms.ads.y;

import java.util.Map;

public interface b_2 {

    /**
     * Adapter class name to its status.
     */
    Map<String, a> a();
}
