package com.dorlebex.sdk.omid;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

/**
 * OMSessionAdapterSafeStateDecorator - to decorate the OMSessionAdapterImpl with
 * a safety of session state, and to ensure that further calls are ignored if the session is in wrong state.
 *
 */
public class OMSessionAdapterSafeStateDecorator implements OMSessionAdapter {

  public static final String TAG = "OMSessionAdapterSafeStateDecorator";

  private OMSessionAdapter adSession;

  OMSessionAdapterSafeStateDecorator(OMSessionAdapter adSession) {
    this.adSession = adSession;
  }

  /**
   * Represents the OMsession state
   */
  private enum SessionState {
    notStarted,
    started,
    finished
  }

  /**
   * State only moves forward, notStarted to started to finished; a finished session is never
   * restarted.
   */
  private SessionState sessionState = SessionState.notStarted;

  /**
   * Start creating OMSDK objects related to this class
   */
  @Override
  public void start() {
    // Start runs once; any later call, even after finish, is logged and ignored.
    if (sessionState == SessionState.notStarted) {
      DorlebexDebugSettings.logDebug(TAG, "OMSDK implementation: OMSessionAdapter.start() invoked");
      adSession.start();
      DorlebexDebugSettings.logDebug(TAG, "OMSDK implementation: OMSessionAdapter.start() complete");
      // State is set only after start returns, so if the delegate throws the decorator stays
      // notStarted and a retry is allowed.
      sessionState = SessionState.started;
    }
    else{
      DorlebexDebugSettings.logWarning(TAG, "OMSDK implementation: OMSessionAdapter.start() is called, while session state is " + sessionState.name() + ", ignoring");
    }
  }

  /**
   * Destroy this objects related session.
   */
  @Override
  public void finish() {
    // Finish without a prior start is ignored, so a session that never started is never finished.
    if (sessionState == SessionState.started) {
      DorlebexDebugSettings.logDebug(TAG, "OMSDK implementation: OMSessionAdapter.finish() invoked");
      adSession.finish();
      DorlebexDebugSettings.logDebug(TAG, "OMSDK implementation: OMSessionAdapter.finish() complete");
      sessionState = SessionState.finished;
    }
    else{
      DorlebexDebugSettings.logDebug(TAG, "OMSDK implementation: OMSessionAdapter.finish() is called, while session state is " + sessionState.name() + ", ignoring");
    }
  }
}
