/*
 * An abstract AdMob mediation adapter that reports initialization success straight away and turns
 * the dotted version strings of the adapter and the Dorlebex SDK into VersionInfo. Subclasses
 * supply the log tag through getTag, and initialize stores it in a field that the version warnings
 * use. Both version methods keep the first three dot-separated parts and return 0.0.0 when there
 * are fewer.
 */
package com.dorlebex.mediation.admob.adapters;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.dorlebex.mediation.admob.AdapterVersion;
import com.dorlebex.sdk.api.DorlebexSDK;

import java.util.List;

public abstract class DorlebexAdMobAdapter extends Adapter {

    /**
     * Holds the getTag result stored by initialize; the version methods log with whatever value it
     * holds when they are called.
     */
    private String tag;

    protected abstract String getTag();

    /**
     * Error code 0 and domain "Dorlebex", for subclasses reporting Dorlebex SDK init failures.
     */
    protected static AdError getDorlebexSDKInitError(String msg) {
        return new AdError(0, msg, "Dorlebex");
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback callback, @NonNull List<MediationConfiguration> mediationConfigurations) {
        tag = getTag();
        Log.d(tag, "initialized");
        // Success is reported at once; context and mediationConfigurations are never read, so no
        // SDK setup happens here.
        callback.onInitializationSucceeded();
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        String version = AdapterVersion.getVersion();
        String[] split = (version == null) ? new String[0] : version.split("\\.");
        if (split.length >= 3) {
            // A non-numeric part makes parseInt throw NumberFormatException instead of reaching
            // the 0.0.0 fallback.
            int major = Integer.parseInt(split[0]);
            int minor = Integer.parseInt(split[1]);
            int micro = Integer.parseInt(split[2]);
            return new VersionInfo(major, minor, micro);
        } else {
            String adapterVersionLog = String.format("Unexpected adapter version format: %s." +
                    "Returning 0.0.0 for adapter version.", version);
            Log.w(tag, adapterVersionLog);
            return new VersionInfo(0, 0, 0);
        }
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        String sdkVersion = DorlebexSDK.getSDKVersion();
        // Same three-part rule as getVersionInfo; for example, "5.2" has only two parts and gives
        // 0.0.0.
        String[] split = sdkVersion.split("\\.");
        if (split.length >= 3) {
            int major = Integer.parseInt(split[0]);
            int minor = Integer.parseInt(split[1]);
            int micro = Integer.parseInt(split[2]);

            return new VersionInfo(major, minor, micro);
        } else {
            String sdkVersionLog = String.format("Unexpected SDK version format: %s." +
                    "Returning 0.0.0 for SDK version.", sdkVersion);
            Log.w(tag, sdkVersionLog);
            return new VersionInfo(0, 0, 0);
        }
    }
}
