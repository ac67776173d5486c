/*
 * Callback contract for an ad view, reporting load, show, impression and close outcomes.
 */
package com.dorlebex.sdk.api.ads;

import com.dorlebex.sdk.api.general.DorlebexError;

public interface AdViewCallback {

    void onAdLoaded();

    void onAdFailedToLoad(DorlebexError error);

    void onAdShown();

    void onAdFailedToShow(DorlebexError error);

    void onAdImpression();

    void onAdClosed();

}
