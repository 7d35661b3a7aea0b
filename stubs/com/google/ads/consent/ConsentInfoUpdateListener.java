// Stand-in for the consent SDK's listener for consent info updates.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    /**
     * The update failed.
     */
    void a(String reason);

    /**
     * The update finished with this status.
     */
    void b(ConsentStatus consentStatus);
}
