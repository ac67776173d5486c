/* Stand-in for the OMID measurement SDK: only the members the SDK calls. */
package com.iab.omid.library.kidoznet.adsession;

import android.webkit.WebView;

public final class AdSessionContext {

    final Partner partner;

    private AdSessionContext(Partner partner) {
        this.partner = partner;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        // Only partner is kept, and OMID rejects a null WebView.
        return new AdSessionContext(partner);
    }
}
