/* Stand-in for the AdMob mediation API (not served by Maven Central): only the members called. */
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {

    /**
     * AdMob's callback also has onInitializationFailed(String), which this stub lacks.
     */
    void onInitializationSucceeded();
}
