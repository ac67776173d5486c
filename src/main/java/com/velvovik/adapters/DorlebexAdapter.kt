/*
 * Connects the Dorlebex SDK to the mediation framework: it reads an app ID and token from
 * mediation settings, checks them, starts the SDK and hands out banner, interstitial and rewarded
 * agents. initMain registers this object on the default EventBus before starting the SDK. The
 * INIT_SDK result events then reach onHandleEvent, which turns them into onInitSuccess or
 * onInitError, and both end in onInitialized. If the SDK is already initialised, success is
 * reported at once. The debug flag is copied into the SDK settings, SDK logging and the shared
 * DorlebexDebugSettings object.
 */
package com.velvovik.adapters

import androidx.annotation.Keep

import com.velvovik.adapters.dorlebex.DorlebexBannerAgent
import com.velvovik.adapters.dorlebex.DorlebexDebugSettings
import com.velvovik.adapters.dorlebex.DorlebexInterstitialAgent
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.MediationInfo
import com.cleversolutions.ads.AdSize
import com.dorlebex.sdk.api.DorlebexInterstitial
import com.dorlebex.sdk.api.DorlebexSDK
import com.dorlebex.sdk.api.general.EventMessage
import com.dorlebex.sdk.api.interfaces.SDKEventListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DorlebexAdapter : MediationAdapter("Dorlebex"), SDKEventListener {

    /**
     * Filled in by prepareSettings from the "Token" key. An empty value fails getVerifyError.
     */
    private var appToken = ""

    override fun getVersionAndVerify(): String = DorlebexSDK.getSDKVersion()

    override fun getRequiredVersion() = DorlebexSDK.getSDKVersion()

    override fun getAdapterVersion() = "8.9.9.1"

    override fun prepareSettings(info: MediationInfo) {
        // Settings are read only while at least one value is still empty. optString falls back to
        // the current value when a key is absent, so with "AppID" present but no "Token" the ID is
        // set and the token stays empty.
        if (appID.isEmpty() || appToken.isEmpty()) {
            val settings = info.readSettings()
            appID = settings.optString("AppID", appID)
            appToken = settings.optString("Token", appToken)
        }
    }

    override fun getVerifyError(): String? {
        if (appID.isEmpty())
            return "App Id is empty"
        // The token must have 1 to 48 characters. A 49-character token is rejected here, before
        // the app ID is parsed.
        if (appToken.isEmpty() || appToken.length > 48)
            return "App Token must have 1-48 size"
        // The app ID must parse as a Long, so "123" passes and "12a" or "1.5" fails.
        if (appID.toLongOrNull() == null)
            return "App Id must be an integer"
        return null
    }

    override fun initMain() {
        val context = contextService.context
        onDebugModeChanged(settings.debugMode)
        // Registration comes before initialize so the result event posted during start-up can
        // reach onHandleEvent.
        EventBus.getDefault().register(this)
        // An SDK that is already running reports success directly instead of waiting for an event.
        if (DorlebexSDK.isInitialised()) {
            onInitSuccess()
        } else {
            DorlebexSDK.initialize(context.applicationContext, appID, appToken)
        }
    }

    // SDK initialization results are delivered through EventBus
    @Subscribe
    @Keep
    fun onHandleEvent(event: EventMessage) {
        // Only these three event types affect initialization; every other type is ignored.
        when (event.type) {
            EventMessage.MessageType.INIT_SDK -> onInitSuccess()
            EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT -> onInitError("No server result")
            EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION -> onInitError("Validation exception")
            else -> {}
        }
    }

    override fun onInitError(error: String) {
        onInitialized(error)
    }

    override fun onInitSuccess() {
        onInitialized()
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // Requested sizes of at least 320x50 get a Dorlebex banner; smaller sizes fall back to the
        // base implementation.
        return if (size.height >= 50 && size.width >= 320) {
            DorlebexBannerAgent()
        } else super.initBanner(info, size)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Interstitial and rewarded share one agent class, told apart only by the ad type passed
        // in.
        return DorlebexInterstitialAgent(DorlebexInterstitial.AD_TYPE.INTERSTITIAL)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return DorlebexInterstitialAgent(DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO)
    }

    /**
     * One flag drives both DorlebexDebugSettings and SDK logging.
     */
    override fun onDebugModeChanged(debug: Boolean) {
        // The flag also goes to SdkSettings, not only to the two places named above.
        com.dorlebex.sdk.api.general.utils.SdkSettings.setDebugEnabled(debug)
        DorlebexDebugSettings.debug = debug
        DorlebexSDK.setLoggingEnabled(debug)
    }
}
