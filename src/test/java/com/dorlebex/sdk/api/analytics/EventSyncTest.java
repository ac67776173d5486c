/*
 * Tests the path of analytics events from DorlebexEventManager.logEvent into local storage and up
 * to the server through SyncEventService, and the alarms that start syncing. stored() counts what
 * getNextBulk would send. sync() calls the service's onHandleIntent directly on the test thread
 * with a null intent, so each sync is one synchronous attempt. Events are stored asynchronously,
 * so each test waits for storage before syncing or counting.
 */
package com.dorlebex.sdk.api.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorlebex.adserver.AdServerStandIn;
import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventSyncTest {

    /**
     * One application context is used for logging, storage, the service and the alarm manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedEventsGoUpAsOneBulkAndAreClearedOnlyAfterAGoodAnswer() throws Exception {
        for (String action : new String[] {"Open", "Play", "Close"}) {
            Event event = new Event();
            event.addParameterToJsonObject(LogParameters.ACTION, action);
            DorlebexEventManager.logEvent(context, event);
        }
        // Storage happens off the calling thread, hence the wait for all three events.
        Await.until("events stored", () -> stored() == 3);

        sync(); // the server is down: the bulk stays
        assertEquals(3, stored());

        AdServerStandIn server = AdServerStandIn.start();
        try {
            // With the server up, the same three events go out in one bulk.
            sync();
            List<AdServerStandIn.Received> bulks = server.received("/SEND_EVENTS");
            assertEquals(1, bulks.size());
            String bulk = bulks.get(0).params.get("events");
            // The bulk itself is the failure message, so a mismatch shows what was sent; each bulk
            // carries a "DeviceParams" entry alongside the events.
            assertTrue(bulk, bulk.contains("\"DeviceParams\"") && bulk.contains("\"Open\"") && bulk.contains("\"Play\"") && bulk.contains("\"Close\""));
            // Storage is emptied only after the successful send; the earlier failed attempt left
            // it untouched.
            assertEquals(0, stored());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aStopRequestSendsNothingAndKeepsTheStoredEvents() throws Exception {
        Event event = new Event();
        event.addParameterToJsonObject(LogParameters.ACTION, "Open");
        DorlebexEventManager.logEvent(context, event);
        Await.until("event stored", () -> stored() > 0);
        // The count is snapshotted so the final check compares against what was actually stored,
        // not a fixed number.
        int stored = stored();

        AdServerStandIn server = AdServerStandIn.start();
        try {
            Robolectric.buildService(SyncEventService.class).create().get()
                    .onHandleIntent(new Intent(context, SyncEventService.class).putExtra(DorlebexEventManager.STOP_SERVICE_EXTRA, true));
            assertTrue(server.received("/SEND_EVENTS").isEmpty());
            assertEquals(stored, stored());
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachSyncAlarmStartsTheSyncServiceAndIsSetAgain() {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Two managers each set one sync alarm, and both point at SyncEventService.
        EventManager.getInstance(context).setSyncAlarm(context);
        DorlebexEventManager.setSyncAlarm(context);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        // Idling lets the work queued by the fired alarms record their service starts.
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 2; i++) {
            // Two service starts, one for each alarm.
            assertEquals(SyncEventService.class.getName(), shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
        }
        // And no third one.
        assertNull(shadowOf((Application) context).getNextStartedService());
        // The count stays at two after both alarms fired, matching one alarm set again for each
        // manager.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    private int stored() {
        // Reading the next bulk does not clear storage, which is why a failed sync leaves the
        // count unchanged.
        return DorlebexEventManager.getNextBulk(context).getEventArrayList().size();
    }

    private void sync() {
        // A null intent is treated as an ordinary sync request.
        Robolectric.buildService(SyncEventService.class).create().get().onHandleIntent(null);
    }
}
