/*
 * Tests the install-attribution path. Click records are saved in the install event table. A
 * PACKAGE_ADDED broadcast is then handed to the receivers the manifest declares for it. Each
 * matching record must be deleted, and an "Install Completed" event must reach AdServerStandIn's
 * /SEND_EVENTS only for a click made within 24 hours.
 */
package com.dorlebex.sdk.api.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.sdk.api.general.database.DatabaseHelper;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.structure.ClickEventData;
import com.dorlebex.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkReceiverTest {

    /**
     * One hour in milliseconds, as a long so the click-time arithmetic with currentTimeMillis
     * stays in long.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyAnInstallWithinADayOfTheClickIsReportedAndEachRecordIsDeleted() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        try {
            // 25 hours is past a 24-hour window and 23 hours is inside it, so only the fresh
            // package should be reported.
            store("com.example.stale", System.currentTimeMillis() - 25 * HOUR);
            store("com.example.fresh", System.currentTimeMillis() - 23 * HOUR);
            install("com.example.stale");
            install("com.example.fresh");

            // Both records must be gone, the stale one as well, even though only one install is
            // reported.
            Await.until("records deleted", () -> !stored("com.example.stale") && !stored("com.example.fresh"));
            Await.until("install event", () -> server.received("/SEND_EVENTS").toString().contains("Install Completed"));
            String sent = server.received("/SEND_EVENTS").toString();
            // The sent text is the failure message, so a failed assertion shows what the server
            // received.
            assertTrue(sent, sent.contains("com.example.fresh"));
            assertFalse(sent, sent.contains("com.example.stale"));
        } finally {
            server.stop();
        }
    }

    private void store(String packageName, long clickTime) {
        ClickEventData click = new ClickEventData();
        click.setPackageName(packageName);
        // The click time is stored as a decimal string of epoch milliseconds.
        click.setTimeStamp(String.valueOf(clickTime));
        DatabaseHelper.getInstance(context).getInstallEventTable().save(click);
    }

    /** The system's part: the manifest's PACKAGE_ADDED receivers get the broadcast. */
    private void install(String packageName) {
        // PACKAGE_ADDED carries the installed package in a "package:" data URI, which is how the
        // receiver learns its name.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Nothing broadcasts under Robolectric, so every receiver registered for this intent is
        // called directly, the way the system would deliver it.
        for (BroadcastReceiver receiver : shadowOf((Application) context).getReceiversForIntent(added)) {
            receiver.onReceive(context, added);
        }
    }

    private boolean stored(String packageName) {
        return DatabaseManager.getInstance(context).getIsEventTable().getRecord(packageName) != null;
    }
}
