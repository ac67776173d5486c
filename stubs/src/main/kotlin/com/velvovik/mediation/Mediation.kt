/*
 * Stand-in for the com.velvovik mediation platform (the host program that loads the Dorlebex
 * adapter; not served by any registry): only the members the adapter calls, plus what the host
 * sets (contextService, settings) and what it reads (the init result, the agents' events).
 * Kotlin, because the adapter's banner agent overrides `val view`.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.cleversolutions.ads.AdSize
import org.json.JSONObject

/** The host's context: the application's and the activity in front, if any. */
class ContextService(val context: Context, val activityOrNull: Activity?)

class MediationSettings(val debugMode: Boolean)

/** The network's settings as the host received them. */
class MediationInfo(private val settings: JSONObject) {
    fun readSettings(): JSONObject = settings
}

abstract class MediationAdapter(val net: String) {
    var appID = ""
    lateinit var contextService: ContextService
    var settings = MediationSettings(false)

    /** What the adapter reported to onInitialized: null while waiting, "" for success, else the error. */
    var initResult: String? = null
        private set

    open fun getVersionAndVerify(): String = ""
    open fun getRequiredVersion(): String = ""
    open fun getAdapterVersion(): String = ""
    open fun prepareSettings(info: MediationInfo) {}
    open fun getVerifyError(): String? = null
    abstract fun initMain()
    open fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        throw NotImplementedError("$net serves no banner of ${size.width}x${size.height}")
    abstract fun initInterstitial(info: MediationInfo): MediationAgent
    abstract fun initRewarded(info: MediationInfo): MediationAgent
    open fun onDebugModeChanged(debug: Boolean) {}

    fun onInitialized(error: String? = null) {
        initResult = error ?: ""
    }
}

abstract class MediationAgent(val placementId: String) {
    var showWithoutNetwork = true
    lateinit var contextService: ContextService
    val context: Context
        get() = contextService.context

    /** What the agent reported to the host, in order. */
    val events = ArrayList<String>()
    private var loaded = false

    abstract fun requestAd()
    open fun onRequestMainThread() {}
    open fun isAdCached(): Boolean = loaded
    open fun showAd(activity: Activity) {}
    open fun disposeAd() {}
    open fun onDestroyMainThread(target: Any) {}

    fun requestMainThread() = onMainThread { onRequestMainThread() }

    fun destroyMainThread(target: Any?) {
        if (target != null) onMainThread { onDestroyMainThread(target) }
    }

    fun findActivity(): Activity = contextService.activityOrNull ?: throw IllegalStateException("No activity")

    fun onAdLoaded() {
        loaded = true
        events.add("loaded")
    }

    fun onAdFailedToLoad(code: Int) = onAdFailedToLoad(null, code)

    fun onAdFailedToLoad(message: String?, code: Int, delayMillis: Long = -1) {
        loaded = false
        events.add("failed($message, $code, $delayMillis)")
    }

    fun onAdNotReadyToShow() {
        events.add("notReadyToShow")
    }

    fun showFailed(message: String) {
        events.add("showFailed($message)")
    }

    fun onAdShown() {
        loaded = false
        events.add("shown")
    }

    fun onAdCompleted() {
        events.add("completed")
    }

    fun onAdClosed() {
        events.add("closed")
    }

    fun warning(message: String) {
        events.add("warning($message)")
    }

    private fun onMainThread(work: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) work() else Handler(Looper.getMainLooper()).post(work)
    }
}

abstract class MediationBannerAgent(placementId: String) : MediationAgent(placementId) {
    abstract val view: View?
}
