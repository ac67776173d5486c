/*
 * Fixes the ad type of AdCallback to InterstitialAd for interstitial loads.
 */
package com.dorlebex.sdk.api.ads.fullscreen.interstitial;

import com.dorlebex.sdk.api.ads.AdCallback;

public interface InterstitialAdCallback extends AdCallback<InterstitialAd> {
}
