/* Stand-in for the OMID measurement SDK: only the members the SDK calls. */
package com.iab.omid.library.kidoznet.adsession;

public enum CreativeType {
    DEFINED_BY_JAVASCRIPT
}
