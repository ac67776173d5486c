package com.dorlebex.sdk.omid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

/**
 * Utility to ensure a certain amount of duration elapsed before
 * a runnable can take place.
 *
 */
public class TimerGuard {

  public static final String TAG = "TimerGuard";

  /**
   * 0 means unlocked: elapsedRealtime is never below it, so posts run without delay.
   */
  private long lockTill = 0;

  /**
   * Locks the timer guard with a delta in millis from now.
   * @param lockFromNowInMillis duration to lock from now.
   */
  public void lock(long lockFromNowInMillis) {
    // elapsedRealtime is unaffected by wall-clock changes; a new lock replaces the old one rather
    // than extending it. Example: lock(2000) at 10000 sets lockTill to 12000.
    lockTill = SystemClock.elapsedRealtime() + lockFromNowInMillis;
    DorlebexDebugSettings.logDebug(TAG, "TimerGuard: lock till: " + lockTill);
  }

  /**
   * Delegate to a handler postDelayed method, with the delay adjusted to the locked duration.
   * @param runnable the runnable to be delegating the method of.
   */
  public void postWhenReleased(Runnable runnable) {
    long timeNow = SystemClock.elapsedRealtime();
    long timeRemaining = 0;
    // Once the lock has passed the delay stays 0. Example: lockTill 12000 at time 11500 waits 500
    // ms.
    if (timeNow < lockTill) {
      timeRemaining = lockTill - timeNow;
    }
    DorlebexDebugSettings.logDebug(TAG, "TimerGuard: wait for: " + timeRemaining);
    // Always posted to the main looper whatever the calling thread; a lock set after posting does
    // not delay this runnable.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(runnable, timeRemaining);
  }
}
