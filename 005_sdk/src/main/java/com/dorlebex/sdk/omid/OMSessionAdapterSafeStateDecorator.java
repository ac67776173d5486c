/*
 * Wraps another session adapter and enforces a one-way lifecycle of notStarted, then started, then
 * finished. start is forwarded only from notStarted, and finish only from started. Repeated or
 * out-of-order calls are logged and dropped rather than forwarded, so the wrapped session receives
 * at most one start, followed by at most one finish.
 */
package com.dorlebex.sdk.omid;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class OMSessionAdapterSafeStateDecorator implements OMSessionAdapter {

    public static final String TAG = OMSessionAdapterSafeStateDecorator.class.getSimpleName();

    private enum SessionState { notStarted, started, finished }

    /**
     * The state advances only after the wrapped call returns. If start or finish throws, the state
     * stays put and a later call will try again.
     */
    private SessionState sessionState = SessionState.notStarted;

    private OMSessionAdapter adSession;

    OMSessionAdapterSafeStateDecorator(OMSessionAdapter adSession) {
        this.adSession = adSession;
    }

    @Override
    public void start() {
        if(sessionState == SessionState.notStarted) {
            SDKLogger.printDebugLog(TAG, "OMSDK implementation: OMSessionAdapter.start() invoked");
            adSession.start();
            SDKLogger.printDebugLog(TAG, "OMSDK implementation: OMSessionAdapter.start() complete");
            sessionState = SessionState.started;
        } else {
            SDKLogger.printWarningLog(TAG, "OMSDK implementation: OMSessionAdapter.start() is called, while session state is " + sessionState.name() + ", ignoring");
        }
    }

    @Override
    public void finish() {
        // A finish that arrives before any start is ignored and leaves the state at notStarted, so
        // a later start is still forwarded.
        if(sessionState == SessionState.started) {
            SDKLogger.printDebugLog(TAG, "OMSDK implementation: OMSessionAdapter.finish() invoked");
            adSession.finish();
            SDKLogger.printDebugLog(TAG, "OMSDK implementation: OMSessionAdapter.finish() complete");
            sessionState = SessionState.finished;
        } else {
            SDKLogger.printDebugLog(TAG, "OMSDK implementation: OMSessionAdapter.finish() is called, while session state is " + sessionState.name() + ", ignoring");
        }
    }
}
