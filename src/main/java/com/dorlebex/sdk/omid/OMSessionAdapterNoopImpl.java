package com.dorlebex.sdk.omid;

import com.velvovik.adapters.dorlebex.DorlebexDebugSettings;

/**
 * OMSessionAdapterNoopImpl - java noop adapter for the OMsession.
 * Returned by the OMService if OMSDK init failed.
 *
 */
public class OMSessionAdapterNoopImpl implements OMSessionAdapter{

  public static final String TAG = "OMSessionAdapterNoopImpl";


  /**
   * Both methods only log, so code using OMSessionAdapter needs no failure checks.
   */
  @Override
  public void start() {
    DorlebexDebugSettings.logDebug(TAG, "OMSDK implementation: OMSessionAdapter.start(), ignored. Session init failed.");
  }

  @Override
  public void finish() {
    DorlebexDebugSettings.logDebug(TAG, "OMSDK implementation: OMSessionAdapter.finish(), ignored. Session init failed.");
  }
}
