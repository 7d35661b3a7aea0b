// Stand-in for the consent SDK's consent form: it shows no form of its own, and closing leaves
// the status UNKNOWN.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    /**
     * Load. The listener hears that the form loaded, through the main looper.
     */
    public void m() {
        mainHandler.post(() -> listener.c());
    }

    /**
     * Show. The listener hears that the form opened and then closed with UNKNOWN, through the
     * main looper.
     */
    public void n() {
        mainHandler.post(() -> {
            listener.d();
            listener.a(ConsentStatus.UNKNOWN, false);
        });
    }

    public static class Builder {
        private ConsentFormListener listener;

        /**
         * There is no form page to open, so neither the context nor the privacy URL is kept.
         */
        public Builder(Context context, URL privacyUrl) {
        }

        /**
         * Sets the listener.
         */
        public Builder h(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Adds the personalized option. No form is shown, so it changes nothing.
         */
        public Builder j() {
            return this;
        }

        /**
         * Adds the non-personalized option. No form is shown, so it changes nothing.
         */
        public Builder i() {
            return this;
        }

        public ConsentForm g() {
            return new ConsentForm(listener);
        }
    }
}
