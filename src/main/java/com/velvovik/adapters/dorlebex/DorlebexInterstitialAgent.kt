/*
 * Loads and shows one DorlebexInterstitial, either interstitial or rewarded video depending on the
 * type the adapter passes in. The instance is kept between requests. A ready one is reported as
 * loaded, and an unready one is reloaded through createWebView. SDK callbacks map onto the
 * mediation lifecycle: ready to loaded, opened to shown, reward to completed, closed to closed.
 * Two load failures in a row destroy the instance, so the next request builds a new one.
 */
package com.velvovik.adapters.dorlebex

import android.app.Activity

import com.velvovik.mediation.MediationAgent
import com.dorlebex.sdk.api.DorlebexInterstitial
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial

internal class DorlebexInterstitialAgent(private val adType: DorlebexInterstitial.AD_TYPE) : MediationAgent(""),
    BaseInterstitial.IOnInterstitialEventListener,
    BaseInterstitial.IOnInterstitialRewardedEventListener {

    private var interstitialAd: DorlebexInterstitial? = null
    private var loadPending = false
    private var errorCount = 0

    init {
        showWithoutNetwork = false
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // Set on both the reuse and the create paths, so failure callbacks from either path are
        // reported.
        loadPending = true
        val ad = interstitialAd
        if (ad != null) {
            if (ad.isReady()) {
                onAdLoaded()
            } else {
                // A reused instance gets the agent context cast to Activity, or null if it is not
                // one. A new instance gets findActivity() instead.
                ad.setActivity(context as? Activity)
                ad.createWebView()
            }
            return
        }

        val newAd = DorlebexInterstitial(findActivity(), adType)
        newAd.setEventListener(this)
        // Only rewarded instances register the reward listener.
        if (adType === DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO)
            newAd.setRewardedEventListener(this)
        interstitialAd = newAd
        newAd.createWebView()
    }

    override fun isAdCached(): Boolean {
        // Both the base cache state and the SDK's isReady must hold.
        return super.isAdCached() && interstitialAd?.isReady() == true
    }

    override fun showAd(activity: Activity) {
        val ad = interstitialAd
        if (ad == null) {
            onAdNotReadyToShow()
        } else {
            ad.setActivity(activity)
            // An ad that is already on screen is not shown again; the call is reported through
            // showFailed.
            if (ad.isShowing()) {
                showFailed("Already presented")
            } else {
                ad.show()
            }
        }
    }

    override fun onReady() {
        errorCount = 0
        loadPending = false
        onAdLoaded()
    }

    override fun onNoOffers() {
        if (loadPending) {
            loadPending = false
            onAdFailedToLoad(3)
        }
    }

    override fun onLoadFailed() {
        if (loadPending) {
            loadPending = false
            errorCount++
            // A second failure in a row drops the ad instance
            if (errorCount >= 2) {
                interstitialAd?.destroy()
                interstitialAd = null
                errorCount = 0
                // With interstitialAd now null, the next onRequestMainThread builds a new instance
                // instead of reusing this one.
                onAdFailedToLoad("Session ignored", 0, 560000)
                return
            }
            onAdFailedToLoad("Load Failed", 0)
        }
    }

    override fun onOpened() {
        onAdShown()
    }

    override fun onRewardedStarted() {
    }

    override fun onRewardReceived() {
        onAdCompleted()
    }

    override fun onClosed() {
        onAdClosed()
    }
}
