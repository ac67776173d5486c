/* Stand-in for the AdMob mediation API (not served by Maven Central): the type only. */
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
