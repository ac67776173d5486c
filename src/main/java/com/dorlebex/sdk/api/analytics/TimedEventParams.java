/*
 * Holds one event plus a start time. The caller sets both, then calls calculateAndAddEventDuration
 * when the view ends, which writes the elapsed milliseconds into the event.
 */
package com.dorlebex.sdk.api.analytics;

import com.dorlebex.events.Event;

/**
 * A timed view's event and the moment it started; its duration is added when the view ends.
 */
class TimedEventParams {

    private Event mDorlebexEvent;
    private long mEventStartTimeInMilliseconds;

    Event getDorlebexEvent() {
        return mDorlebexEvent;
    }

    void setDorlebexEvent(Event dorlebexEvent) {
        mDorlebexEvent = dorlebexEvent;
    }

    void setEventStartTimeInMilliseconds(long eventStartTimeInMilliseconds) {
        mEventStartTimeInMilliseconds = eventStartTimeInMilliseconds;
    }

    /** Milliseconds since the start, as text. */
    String getDuration() {
        // Example: started at 1000 and now 4500 gives "3500". With no start set, the field stays 0
        // and the result is milliseconds since the epoch.
        return String.valueOf(System.currentTimeMillis() - mEventStartTimeInMilliseconds);
    }

    /** Adds the duration so far to the event (LogParameters.DURATION). */
    void calculateAndAddEventDuration() {
        mDorlebexEvent.addParameterToJsonObject(LogParameters.DURATION, getDuration());
    }
}
