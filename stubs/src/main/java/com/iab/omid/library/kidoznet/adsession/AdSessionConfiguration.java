/* Stand-in for the OMID measurement SDK: only the members the SDK calls. */
package com.iab.omid.library.kidoznet.adsession;

public final class AdSessionConfiguration {

    private AdSessionConfiguration() {
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        // All arguments are ignored here, while OMID validates them.
        return new AdSessionConfiguration();
    }
}
