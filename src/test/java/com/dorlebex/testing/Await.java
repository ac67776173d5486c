/*
 * Waits for SDK work done on other threads by alternating 20 ms of main looper time with 20 ms of
 * real sleep. It checks the condition after each looper step and throws an AssertionError naming
 * what was awaited once the step count passes the timeout.
 */
package com.dorlebex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorlebex.sdk.api.DorlebexSDK;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, its clock moving with real time, while the SDK's background requests
 * complete, until a condition holds.
 */
public final class Await {

    private static final int STEP_MILLIS = 20;

    private Await() {
    }

    public static void until(String what, BooleanSupplier condition) {
        until(what, 15000, condition);
    }

    public static void until(String what, long timeoutMillis, BooleanSupplier condition) {
        // waited counts steps, not elapsed time. With the default 15000 ms, the condition is
        // checked at waited 0, 20 and onwards, and the error is thrown at 15020 after 752 checks.
        // The condition is always checked at least once before a timeout.
        for (long waited = 0; ; waited += STEP_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            if (condition.getAsBoolean()) {
                return;
            }
            if (waited > timeoutMillis) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The real sleep gives background threads time to finish and post their results to
                // the looper.
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Initialises the SDK and waits for this init, not for the flag an earlier test left set. */
    public static void initialized(Activity activity) {
        ReflectionHelpers.setStaticField(DorlebexSDK.class, "initialised", false);
        DorlebexSDK.initialize(activity, "5", "token");
        until("init", DorlebexSDK::isInitialised);
    }
}
