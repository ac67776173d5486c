/*
 * Builds an Open Measurement ad session around a WebView. It activates the OM SDK with the
 * application context and configures a session whose creative type, impression type and both
 * owners are all left to the page's JavaScript. It then registers the WebView as the ad view and
 * wraps the session in a decorator that guards its lifecycle. If activation does not take, or any
 * step throws, it returns a no-op adapter instead, so every path hands the caller a usable
 * adapter.
 */
package com.dorlebex.sdk.omid;

import android.webkit.WebView;

import com.iab.omid.library.kidoznet.Omid;
import com.iab.omid.library.kidoznet.adsession.AdSession;
import com.iab.omid.library.kidoznet.adsession.AdSessionConfiguration;
import com.iab.omid.library.kidoznet.adsession.AdSessionContext;
import com.iab.omid.library.kidoznet.adsession.CreativeType;
import com.iab.omid.library.kidoznet.adsession.ImpressionType;
import com.iab.omid.library.kidoznet.adsession.Owner;
import com.iab.omid.library.kidoznet.adsession.Partner;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class OMServiceImpl implements OMService {
    public static final String TAG = OMServiceImpl.class.getSimpleName();
    /**
     * Shared instance; the class has no per-call fields, so one object can serve every WebView.
     */
    public static final OMService instance = new OMServiceImpl();
    public static final String PARTNER_NAME = "kidoznet";

    @Override
    public OMSessionAdapter createSession(WebView webView) {
        try {
            Omid.activate(webView.getContext().getApplicationContext());

            // activate can return without the SDK becoming active, so this check sends that case
            // to the no-op adapter before any session objects are built.
            if (!Omid.isActive()) {
                SDKLogger.printErrorLog(TAG, "Could not activate Omid SDK, silently ignoring further calls for this omid session");
                return new OMSessionAdapterNoopImpl();
            }

             final String customReferenceData = "";

            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration
                    .createAdSessionConfiguration(CreativeType.DEFINED_BY_JAVASCRIPT, ImpressionType.DEFINED_BY_JAVASCRIPT,
                            Owner.JAVASCRIPT, Owner.JAVASCRIPT, false);

            Partner partner = Partner.createPartner(PARTNER_NAME, "8.9.3");

            // The HTML context ties measurement to this WebView; the null argument passes no
            // content URL.
            AdSessionContext adSessionContext = AdSessionContext
                    .createHtmlAdSessionContext(partner, webView, null, customReferenceData);

            AdSession adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

            // The WebView is registered as the view whose visibility the session measures.
            adSession.registerAdView(webView);
            return new OMSessionAdapterSafeStateDecorator(new OMSessionAdapterImpl(adSession));
        } catch (Throwable t) {
            SDKLogger.printErrorLog(TAG, "OMService.createSession failed");
            t.printStackTrace();
            return new OMSessionAdapterNoopImpl();
        }
    }
}
