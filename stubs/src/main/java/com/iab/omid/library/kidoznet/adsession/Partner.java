/* Stand-in for the OMID measurement SDK: only the members the SDK calls. */
package com.iab.omid.library.kidoznet.adsession;

public final class Partner {

    final String name;
    final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        // Unlike OMID, blank names and versions pass here.
        return new Partner(name, version);
    }
}
