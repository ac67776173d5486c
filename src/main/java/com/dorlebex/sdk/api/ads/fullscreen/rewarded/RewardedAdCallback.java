/*
 * Joins the ad callback with the rewarded listener, which is what lets the base manager cast it
 * for reward events.
 */
package com.dorlebex.sdk.api.ads.fullscreen.rewarded;

import com.dorlebex.sdk.api.ads.AdCallback;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

public interface RewardedAdCallback extends AdCallback<RewardedAd>, BaseInterstitial.IOnInterstitialRewardedEventListener {

}
