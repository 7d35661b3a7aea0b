// Stand-in for the consent SDK's consent form listener.
package com.google.ads.consent;

public interface ConsentFormListener {

    /**
     * The form was closed.
     */
    void a(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    /**
     * The form failed.
     */
    void b(String reason);

    /**
     * The form loaded.
     */
    void c();

    /**
     * The form opened.
     */
    void d();
}
