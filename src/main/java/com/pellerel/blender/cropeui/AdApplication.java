/*
 * Assembles AdMob network extras that cap the ad content rating at G and mark the app as designed
 * for families. It passes them to the builder under the AdMobAdapter class and returns the result
 * of the builder's c().
 */
package com.pellerel.blender.cropeui;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdApplication extends Application {
    private  boolean nonPersonalizedAds = false;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    public com.google.android.gms.ads.f_2 buildAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        extras.putBoolean("is_designed_for_families", true);

        // The field starts false and nothing in this class assigns it, so as written only "0" is
        // logged and the npa extra is never added.
        if (nonPersonalizedAds) {
            Log.d("npa", "1");
            extras.putString("npa", "1");
        } else {
            Log.d("npa", "0");
        }

        com.google.android.gms.ads.f_2.a builder = new com.google.android.gms.ads.f_2.a();
        builder.b(AdMobAdapter.class, extras);
        return builder.c();
    }
}
