/*
 * Runs one Dorlebex banner view for a mediation banner slot. Each request, on the main thread,
 * destroys the previous view, builds a new one anchored bottom-center with this agent as its
 * listener, and loads it. The listener callbacks become onAdLoaded or onAdFailedToLoad.
 * loadPending makes sure the no-offer and error callbacks report at most once per request.
 * errorCount counts errors in a row, and a ready callback resets it.
 */
package com.velvovik.adapters.dorlebex

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.velvovik.mediation.MediationBannerAgent
import com.cleversolutions.ads.AdSize
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION

internal class DorlebexBannerAgent : MediationBannerAgent("0"),
    DorlebexBannerListener {

    var bannerView: com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView? = null
    /**
     * True from a request until the first ready, no-offer or error callback. Later no-offer or
     * error callbacks are ignored.
     */
    private var loadPending = false
    /**
     * Counts consecutive errors. It is reset to zero on a ready banner and after the view is
     * dropped.
     */
    private var errorCount = 0

    override val view: View?
        get() = bannerView

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // Any previous view is handed to destroyMainThread first, so each request starts with a
        // fresh view.
        destroyMainThread(bannerView)
        val context = context
        val view = com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView(context)
        view.setFocusActivity(contextService.activityOrNull)
        view.setBannerPosition(BANNER_POSITION.BOTTOM_CENTER)
        view.setDorlebexBannerListener(this)
        view.markLayoutDirty()
        bannerView = view
        loadPending = true

        // A view that is already showing is reported as loaded without calling loadBanner, and
        // loadPending then stays true.
        if (view.isShowing()) {
            onAdLoaded()
        } else {
            view.loadBanner()
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        // bannerView is cleared so a later onBannerReady reports a failure instead of showing a
        // disposed view.
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView) {
            // The listener is removed before destroy so the destroyed view no longer calls back
            // into this agent.
            target.setDorlebexBannerListener(null)
            target.destroy()
        }
    }

    override fun onBannerReady() {
        errorCount = 0
        loadPending = false
        val view = bannerView
        // The view is null only if disposeAd ran while the load was in flight.
        if (view != null) {
            val context = context
            view.setFocusActivity(contextService.activityOrNull)
            val params = view.layoutParams ?: ViewGroup.LayoutParams(0, 0)
            // The view is always sized as AdSize.BANNER. For example, a 728x90 request, which the
            // adapter routes here, still gets banner-size pixels.
            params.width = AdSize.BANNER.widthPixels(context)
            params.height = AdSize.BANNER.heightPixels(context)
            view.layoutParams = params
            view.setBackgroundColor(Color.TRANSPARENT)
            view.showBanner()
            onAdLoaded()
        } else onAdFailedToLoad("Ad loaded but view is null", 0, 120000)
    }

    override fun onBannerNoOffers() {
        if (loadPending) {
            loadPending = false
            // A no-offer result does not touch errorCount, so it neither resets nor advances the
            // error streak.
            onAdFailedToLoad(3)
        }
    }

    override fun onBannerError(error: String?) {
        if (loadPending) {
            loadPending = false
            errorCount++
            // A second error in a row drops the banner view
            if (errorCount >= 2) {
                disposeAd()
                errorCount = 0
                // Trace: the first error raises errorCount to 1 and reports the SDK message. A
                // second error without a ready banner in between reaches 2, drops the view and
                // resets the count.
                onAdFailedToLoad("Session ignored", 0, 560000)
                return
            }
            onAdFailedToLoad(error, 0)
        }
    }

    override fun onBannerClose() {
        warning("Banner closed callback")
    }

    override fun onBannerViewAdded() {
    }
}
