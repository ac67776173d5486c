/* Stand-in for the Adobe AIR runtime's extension context (com.adobe.fre.FREContext, shipped with the AIR SDK, not by a registry): only the members called. It keeps the status events dispatched to ActionScript. */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

    /** Each dispatchStatusEventAsync call as "code(level)", in order. */
    public final List<String> dispatchedEvents = new ArrayList<>();

    private Activity activity;

    /** The native functions ActionScript can call on this context, by name. */
    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** The activity the AIR application runs in. */
    public Activity getActivity() {
        return activity;
    }

    /** The runtime's part: the activity it hands the context. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Sends a StatusEvent to the ActionScript side (kept here). */
    public void dispatchStatusEventAsync(String code, String level) {
        // Only records the call; nothing reaches ActionScript, where the AIR runtime delivers a
        // StatusEvent to the extension's ActionScript context.
        dispatchedEvents.add(code + "(" + level + ")");
    }
}
