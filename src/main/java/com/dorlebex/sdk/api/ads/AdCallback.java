package com.dorlebex.sdk.api.ads;

import com.dorlebex.sdk.api.general.DorlebexError;

/**
 * Lifecycle callbacks for an ad of type T; failures carry a DorlebexError.
 */
public interface AdCallback<T> {

    void onAdLoaded(T ad);

    void onAdFailedToLoad(DorlebexError error);

    void onAdShown(T ad);

    void onAdFailedToShow(DorlebexError error);

    void onAdImpression();

    void onAdClosed(T ad);
}
