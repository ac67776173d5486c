/*
 * A single callback with no arguments, called once the interstitial closes.
 */
package com.dorlebex.sdk.api.general.UniquePlacement;

/**
 * Told by PlacementEventRouter when the interstitial of its placement has closed.
 */
public interface UniqueInterstitialListener {

    void onInterstitialClose();
}
