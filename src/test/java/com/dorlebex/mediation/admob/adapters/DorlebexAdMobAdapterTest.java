/*
 * Checks the AdMob mediation adapter from the host's side. initialize must report success once
 * through its callback, and getVersionInfo and getSDKVersionInfo must turn dotted version strings
 * into VersionInfo parts. The second test swaps AdapterVersion.getVersion for a shadow that
 * returns a chosen string, so the adapter's parsing can be fed a malformed version.
 */
package com.dorlebex.mediation.admob.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlebex.mediation.admob.AdapterVersion;
import com.google.android.gms.ads.mediation.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorlebexAdMobAdapterTest {

    @Test
    public void hostInitializesTheAdapterAndReadsBothVersions() {
        DorlebexMediationAdapter adapter = new DorlebexMediationAdapter();
        List<String> heard = new ArrayList<String>();
        // The lambda records every call, and the string check on the next line requires exactly
        // one.
        adapter.initialize(RuntimeEnvironment.getApplication(), () -> heard.add("succeeded"), Collections.emptyList());
        assertEquals("[succeeded]", heard.toString());
        assertEquals("1.8.1", text(adapter.getVersionInfo()));
        assertEquals("8.9.9", text(adapter.getSDKVersionInfo()));
    }

    @Test
    @Config(shadows = ShadowAdapterVersion.class, instrumentedPackages = "com.dorlebex.mediation.admob")
    public void aVersionOfFewerThanThreePartsReadsAsZero() {
        // "1.8" has only two parts, so the adapter must report 0.0.0 rather than a partial
        // version.
        ShadowAdapterVersion.version = "1.8";
        assertEquals("0.0.0", text(new DorlebexMediationAdapter().getVersionInfo()));
    }

    /**
     * Joins major, minor and micro with dots so a whole version compares as one string, e.g. 1, 8,
     * 1 gives "1.8.1".
     */
    private static String text(VersionInfo version) {
        return version.getMajorVersion() + "." + version.getMinorVersion() + "." + version.getMicroVersion();
    }

    @Implements(AdapterVersion.class)
    public static class ShadowAdapterVersion {
        static String version;

        @Implementation
        public static String getVersion() {
            return version;
        }
    }
}
