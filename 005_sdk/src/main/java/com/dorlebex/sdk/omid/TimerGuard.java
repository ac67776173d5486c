/*
 * Delays work on the main thread until a lock deadline has passed. lock sets the deadline on the
 * elapsed-realtime clock, and postWhenReleased posts a runnable to the main looper after whatever
 * time remains.
 */
package com.dorlebex.sdk.omid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class TimerGuard {

    public static final String TAG = TimerGuard.class.getSimpleName();

    private long lockTill = 0;

    /**
     * Each call replaces the deadline rather than extending it. For example, lock(5000) at time
     * 1000 sets lockTill to 6000.
     */
    public void lock(long milis) {
        lockTill = SystemClock.elapsedRealtime() + milis;
        SDKLogger.printDebugLog(TAG, "TimerGuard: lock till: " + lockTill);
    }

    public void postWhenReleased(Runnable runnable) {
        long now = SystemClock.elapsedRealtime();
        // With lockTill at 6000, a call at 4500 waits 1500; a call at 7000 waits 0 and runs as
        // soon as the looper gets to it.
        long milisToWait = now < lockTill ? lockTill - now : 0;
        SDKLogger.printDebugLog(TAG, "TimerGuard: wait for: " + milisToWait);
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        handler.postDelayed(runnable, milisToWait);
    }
}
