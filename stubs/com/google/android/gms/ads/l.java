// Stand-in for the ads SDK's load error, which is an ad error raised while loading.
package com.google.android.gms.ads;

public class l extends a {

    public l(int code, String message) {
        super(code, message);
    }
}
