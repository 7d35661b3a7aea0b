// Stand-in for the ads SDK's AdMob mediation adapter. It is only used as the key for request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
