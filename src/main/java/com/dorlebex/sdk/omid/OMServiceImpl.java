/*
 * Creates Open Measurement ad sessions for WebViews. It activates the OM SDK with the application
 * context, then builds an HTML session in which the page's JavaScript defines the creative type,
 * the impression type and event ownership. It registers the WebView as the ad view and wraps the
 * session in a state-guarding decorator. If activation fails or anything throws, it returns a
 * no-op adapter, so callers can call start and finish without checks.
 */
package com.dorlebex.sdk.omid;

import android.webkit.WebView;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;
import com.iab.omid.library.kidoznet.Omid;
import com.iab.omid.library.kidoznet.adsession.AdSession;
import com.iab.omid.library.kidoznet.adsession.AdSessionConfiguration;
import com.iab.omid.library.kidoznet.adsession.AdSessionContext;
import com.iab.omid.library.kidoznet.adsession.CreativeType;
import com.iab.omid.library.kidoznet.adsession.ImpressionType;
import com.iab.omid.library.kidoznet.adsession.Owner;
import com.iab.omid.library.kidoznet.adsession.Partner;

/**
 * Implementation of the {@link OMService} interface.
 */
public class OMServiceImpl implements OMService {

  public static final String TAG = "OMServiceImpl";

  /**
   * Shared singleton; the class keeps no per-session fields, so one instance serves every WebView.
   */
  public static final OMService instance = new OMServiceImpl();

  public static final String PARTNER_NAME = "kidoznet";

  @Override
  public OMSessionAdapter createSession(WebView webView) {
    try {

      // Uses the application context, which outlives any activity that holds the WebView.
      Omid.activate(webView.getContext().getApplicationContext());
      if (!Omid.isActive()) {
        DorlebexDebugSettings.logError(TAG, "Could not activate Omid SDK, silently ignoring further calls for this omid session");
        return new OMSessionAdapterNoopImpl();
      }

      String customReferenceData = "";

      // The two DEFINED_BY_JAVASCRIPT types and two JAVASCRIPT owners leave impression and media
      // events to the page script; false leaves verification scripts unisolated.
      AdSessionConfiguration adSessionConfiguration =
          AdSessionConfiguration.createAdSessionConfiguration(
              CreativeType.DEFINED_BY_JAVASCRIPT,
              ImpressionType.DEFINED_BY_JAVASCRIPT,
              Owner.JAVASCRIPT,
              Owner.JAVASCRIPT,
              false);

      // The null argument is the content URL; the partner name and version identify this
      // integration to OM.
      AdSessionContext adSessionContext =
          AdSessionContext.createHtmlAdSessionContext(
              Partner.createPartner(PARTNER_NAME, "8.9.9"), webView, null, customReferenceData);

      AdSession adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
      adSession.registerAdView(webView);

      OMSessionAdapter omSessionAdapter = new OMSessionAdapterImpl(adSession);
      // The real adapter is wrapped, so a second start, or a finish before start, is ignored
      // instead of reaching AdSession.
      OMSessionAdapter omSessionAdapterSafe = new OMSessionAdapterSafeStateDecorator(omSessionAdapter);
      return omSessionAdapterSafe;

    } catch (Throwable t) {
      DorlebexDebugSettings.logError(TAG, "OMService.createSession failed");
      t.printStackTrace();
      return new OMSessionAdapterNoopImpl();
    }

  }
}
