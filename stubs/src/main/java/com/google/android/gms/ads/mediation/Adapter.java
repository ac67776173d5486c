/*
 * Stand-in for the AdMob mediation API (not served by Maven Central): the base class of the
 * adapters the AdMob host creates; only the members called.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

public abstract class Adapter {

    public abstract void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> mediationConfigurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();
}
