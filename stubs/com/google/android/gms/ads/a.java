// Stand-in for the ads SDK's ad error: a code and a message.
package com.google.android.gms.ads;

public class a {
    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
